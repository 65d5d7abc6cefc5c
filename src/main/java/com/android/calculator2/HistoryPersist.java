/*
 * Loads and saves the History kept in the app's private file: load reads a leading version number
 * and hands the rest of the stream to History, and save lets History write itself. I/O errors are
 * logged, not rethrown, so a failed load leaves the current history, at first an empty one, in
 * place.
 */
package com.android.calculator2;

import android.content.Context;

import com.android.calculator2.history.History;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A helper class for loading/saving the history of calculations and results.
 */
class HistoryPersist {
    private static final String FILE_NAME = "calculator.data";

    History history = new History();
    private Context mContext;

    HistoryPersist(Context c){
		mContext=c;
	}
    
    public void load() {
        DataInputStream in = null;
        try {
            in = new DataInputStream(
                    new BufferedInputStream(mContext.openFileInput(FILE_NAME),
                    		8192));
            int version = in.readInt();
            history = new History(version,in);
        } catch (IOException ex) {
        	AsxCalculator.log(""+ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    public void save() {
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(
                    new BufferedOutputStream(mContext.openFileOutput(FILE_NAME, 0), 8192));
            history.write(out);
        } catch (IOException ex) {
        	AsxCalculator.log(""+ex);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                	AsxCalculator.log(""+ex);
                }
            }
        }
    }
}
