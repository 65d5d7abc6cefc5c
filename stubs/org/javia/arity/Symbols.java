/*
 * Stands in for org.javia.arity.Symbols of the arity expression library, which no Maven registry
 * serves. Only eval(String) is here; the arithmetic is done by net.objecthunter:exp4j.
 */
package org.javia.arity;

import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.function.Function;
import net.objecthunter.exp4j.operator.Operator;

/**
 * Reads what the app's screens build: + - * / and their display signs × ÷ − (U+2212), ^, ( ),
 * a prefix √, postfix ! (factorial) and % (hundredth), the constants π, pi and e, numbers with an
 * e/E exponent, implicit multiplication (2π, 2(3), (1)(2)), the functions sin cos tan asin acos
 * atan (radians), sqrt, abs, exp, ln (natural) and log (base 10). Open brackets left at the end
 * are closed. Division follows double arithmetic: 1÷0 gives Infinity, 0÷0 NaN.
 */
public class Symbols {

    /** exp4j allows only a few operator characters, so √ is handed over as this one. */
    private static final String SQRT_OPERATOR = "~";

    private static final Operator DIVIDE = new Operator("/", 2, true, Operator.PRECEDENCE_DIVISION) {
        @Override
        public double apply(double... args) {
            return args[0] / args[1];
        }
    };

    private static final Operator PERCENT = new Operator("%", 1, true, Operator.PRECEDENCE_POWER + 1) {
        @Override
        public double apply(double... args) {
            return args[0] / 100;
        }
    };

    private static final Operator FACTORIAL = new Operator("!", 1, true, Operator.PRECEDENCE_POWER + 1) {
        @Override
        public double apply(double... args) {
            return factorial(args[0]);
        }
    };

    private static final Operator SQRT = new Operator(SQRT_OPERATOR, 1, false, Operator.PRECEDENCE_UNARY_MINUS) {
        @Override
        public double apply(double... args) {
            return Math.sqrt(args[0]);
        }
    };

    private static final Function LN = new Function("ln", 1) {
        @Override
        public double apply(double... args) {
            return Math.log(args[0]);
        }
    };

    private static final Function LOG = new Function("log", 1) {
        @Override
        public double apply(double... args) {
            return Math.log10(args[0]);
        }
    };

    public Symbols() {
    }

    public double eval(String expression) throws SyntaxException {
        if (expression == null) {
            throw new SyntaxException("no expression", null);
        }
        String in = normalize(expression);
        try {
            return new ExpressionBuilder(in)
                    .operator(DIVIDE, PERCENT, FACTORIAL, SQRT)
                    .functions(LN, LOG)
                    .build()
                    .evaluate();
        } catch (RuntimeException e) {
            throw new SyntaxException(e.getMessage() + " in \"" + expression + "\"", e);
        }
    }

    private static String normalize(String expression) {
        String in = expression.replace('\u00d7', '*')
                .replace('\u00f7', '/')
                .replace('\u2212', '-');
        // "2√9" means 2×√9, as with 2π.
        in = in.replaceAll("(?<=[0-9.)!%\u03c0e])\u221a", "*\u221a");
        in = in.replace("\u221a", SQRT_OPERATOR);
        int open = 0;
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
            if (c == '(') {
                open++;
            } else if (c == ')') {
                open--;
            }
        }
        StringBuilder sb = new StringBuilder(in);
        for (; open > 0; open--) {
            sb.append(')');
        }
        return sb.toString();
    }

    /**
     * n! for whole n from 0 up, Γ(x + 1) for other x, NaN for negative whole numbers.
     */
    static double factorial(double x) {
        if (x == Math.rint(x)) {
            if (x < 0) {
                return Double.NaN;
            }
            double result = 1;
            for (int i = 2; i <= x && !Double.isInfinite(result); i++) {
                result *= i;
            }
            return result;
        }
        return gamma(x + 1);
    }

    /** Lanczos approximation (g = 7, n = 9), with the reflection formula below 1/2. */
    private static final double[] LANCZOS = {
            0.99999999999980993, 676.5203681218851, -1259.1392167224028,
            771.32342877765313, -176.61502916214059, 12.507343278686905,
            -0.13857109526572012, 9.9843695780195716e-6, 1.5056327351493116e-7
    };

    private static double gamma(double x) {
        if (x < 0.5) {
            return Math.PI / (Math.sin(Math.PI * x) * gamma(1 - x));
        }
        x -= 1;
        double a = LANCZOS[0];
        double t = x + 7.5;
        for (int i = 1; i < LANCZOS.length; i++) {
            a += LANCZOS[i] / (x + i);
        }
        return Math.sqrt(2 * Math.PI) * Math.pow(t, x + 0.5) * Math.exp(-t) * a;
    }
}
