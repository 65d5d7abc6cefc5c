/*
 * Stands in for org.javia.arity.SyntaxException of the arity expression library, which no Maven
 * registry serves. Thrown by Symbols.eval for an expression it can't read.
 */
package org.javia.arity;

public class SyntaxException extends Exception {

    public SyntaxException(String message, Throwable cause) {
        super(message, cause);
    }
}
