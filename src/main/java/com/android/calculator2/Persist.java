/*
 * Loads and saves Calculator's history and delete mode in one private file: the history as
 * History.write() puts it (its version first), then the delete mode.
 */
package com.android.calculator2;

import android.content.Context;

import com.android.calculator2.history.History;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class Persist {
    private static final String FILE_NAME = "calculator_classic.data";

    /** An empty history until load() reads a stored one. */
    History history = new History();
    private int mDeleteMode = Logic.DELETE_MODE_BACKSPACE;
    private Context mContext;

    Persist(Context context) {
        mContext = context;
    }

    int getDeleteMode() {
        return mDeleteMode;
    }

    void setDeleteMode(int mode) {
        mDeleteMode = mode;
    }

    /**
     * A missing or unreadable file leaves the empty history and the backspace mode.
     */
    public void load() {
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(
                    mContext.openFileInput(FILE_NAME), 8192));
            int version = in.readInt();
            History loaded = new History(version, in);
            mDeleteMode = in.readInt();
            history = loaded;
        } catch (IOException ex) {
            Calculator.log("" + ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    Calculator.log("" + ex);
                }
            }
        }
    }

    public void save() {
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new BufferedOutputStream(
                    mContext.openFileOutput(FILE_NAME, 0), 8192));
            history.write(out);
            out.writeInt(mDeleteMode);
        } catch (IOException ex) {
            Calculator.log("" + ex);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    Calculator.log("" + ex);
                }
            }
        }
    }
}
