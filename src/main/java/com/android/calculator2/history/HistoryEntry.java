package com.android.calculator2.history;

/**
 * One expression of the calculator's history with the angle mode it was evaluated in and the
 * Chinese money text the user asked for on its number (null when none was asked).
 */
public class HistoryEntry {
    private String mBase;
    private int mRadOrDegMode;
    private String mTransCN;

    public HistoryEntry(String base, int radOrDegMode) {
        mBase = base;
        mRadOrDegMode = radOrDegMode;
    }

    public HistoryEntry(String base, int radOrDegMode, String transCN) {
        this(base, radOrDegMode);
        mTransCN = transCN;
    }

    public String getBase() {
        return mBase;
    }

    public void setBase(String base) {
        mBase = base;
    }

    public int getmRadOrDegMode() {
        return mRadOrDegMode;
    }

    public void setmRadOrDegMode(int radOrDegMode) {
        mRadOrDegMode = radOrDegMode;
    }

    public String getmTransCN() {
        return mTransCN;
    }

    public void setmTransCN(String transCN) {
        mTransCN = transCN;
    }
}
