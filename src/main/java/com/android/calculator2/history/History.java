package com.android.calculator2.history;

import android.text.SpannableString;
import android.widget.BaseAdapter;

import com.android.calculator2.CharSequenceFactory;
import com.android.calculator2.HistoryDisplay;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The calculator's history. mEntries always holds at least one entry: its last one is the
 * expression being edited, and every entry before it is a finished expression, oldest first.
 */
public class History {
    public Vector<HistoryEntry> mEntries = new Vector<HistoryEntry>();

    public History() {
        mEntries.add(new HistoryEntry("", 0));
    }

    /** The version write() puts first and the stream constructor accepts. */
    private static final int VERSION_1 = 1;

    /**
     * AsxCalculator's history: the styled lines of its history display, oldest first; the last
     * one is the line being edited until its result is shown.
     */
    private Vector<SpannableString> mLines = new Vector<SpannableString>();
    private BaseAdapter mObserver;

    /**
     * Reads what write() wrote after its version number, which the caller has read already.
     */
    public History(int version, DataInputStream in) throws IOException {
        if (version != VERSION_1) {
            throw new IOException("invalid version " + version);
        }
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String base = in.readUTF();
            int mode = in.readInt();
            String transCN = in.readBoolean() ? in.readUTF() : null;
            mEntries.add(new HistoryEntry(base, mode, transCN));
        }
        size = in.readInt();
        for (int i = 0; i < size; i++) {
            // Styled again as the history display showed it: coloured operators and result, at
            // the history size.
            mLines.add(CharSequenceFactory.textStyleBuild(in.readUTF(), HistoryDisplay.HISTORY_TEXT_SIZE));
        }
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeInt(VERSION_1);
        out.writeInt(mEntries.size());
        for (HistoryEntry entry : mEntries) {
            out.writeUTF(entry.getBase());
            out.writeInt(entry.getmRadOrDegMode());
            out.writeBoolean(entry.getmTransCN() != null);
            if (entry.getmTransCN() != null) {
                out.writeUTF(entry.getmTransCN());
            }
        }
        out.writeInt(mLines.size());
        for (SpannableString line : mLines) {
            out.writeUTF(line.toString());
        }
    }

    /**
     * The adapter is told of every change made through this class.
     */
    public void setObserver(BaseAdapter observer) {
        mObserver = observer;
    }

    public void notifyChanged() {
        if (mObserver != null) {
            mObserver.notifyDataSetChanged();
        }
    }

    /** Starts a new line. */
    public void add(SpannableString line) {
        mLines.add(line);
        notifyChanged();
    }

    /** Replaces the last line, or starts the first one. */
    public void update(SpannableString line) {
        if (mLines.isEmpty()) {
            mLines.add(line);
        } else {
            mLines.set(mLines.size() - 1, line);
        }
        notifyChanged();
    }

    /** Forgets every line and entry, leaving one empty entry to edit. */
    public void cleanAll() {
        mLines.clear();
        mEntries.clear();
        mEntries.add(new HistoryEntry("", 0));
        notifyChanged();
    }

    public int getSize() {
        return mLines.size();
    }

    public SpannableString getHistory(int index) {
        return mLines.get(index);
    }

    /**
     * The entry being edited.
     */
    public HistoryEntry current() {
        return mEntries.lastElement();
    }

    /**
     * Keeps a finished expression, evaluated in the given mode, in front of the entry being
     * edited, and returns it.
     */
    public HistoryEntry enter(String base, int radOrDegMode) {
        HistoryEntry entry = new HistoryEntry(base, radOrDegMode);
        mEntries.insertElementAt(entry, mEntries.size() - 1);
        return entry;
    }
}
