/*
 * Plain data holder for one unit-conversion record: the source text, the entered value, three unit
 * item ids, the selected item, and a flag marking the first insert. It has no logic beyond getters
 * and setters, so callers must set every field themselves.
 */
package com.android.calculator2.beans;

public class ConvertUnitBean {
    private String src;
    private String value;
    /**
     * The three unit item ids stay 0 until their setters run.
     */
    private int unit1_itemId;
    private int unit2_itemId;
    private int unit3_itemId;
    /**
     * Selected item, stored as an int and left at 0 unless set.
     */
    private int selected_item;
    /**
     * Starts false and changes only through setFistTimeInsert.
     */
    private boolean isFistTimeInsert = false;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getUnit1_itemId() {
        return unit1_itemId;
    }

    public void setUnit1_itemId(int unit1_itemId) {
        this.unit1_itemId = unit1_itemId;
    }

    public int getUnit2_itemId() {
        return unit2_itemId;
    }

    public void setUnit2_itemId(int unit2_itemId) {
        this.unit2_itemId = unit2_itemId;
    }

    public int getUnit3_itemId() {
        return unit3_itemId;
    }

    public void setUnit3_itemId(int unit3_itemId) {
        this.unit3_itemId = unit3_itemId;
    }

    public int getSelected_item() {
        return selected_item;
    }

    public void setSelected_item(int selected_item) {
        this.selected_item = selected_item;
    }

    public boolean isFistTimeInsert() {
        return isFistTimeInsert;
    }

    public void setFistTimeInsert(boolean fistTimeInsert) {
        isFistTimeInsert = fistTimeInsert;
    }
}
