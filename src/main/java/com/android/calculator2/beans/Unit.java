/*
 * Data holder for one unit: its description, its symbol and whether it is selected, all set
 * together by the constructor.
 */
package com.android.calculator2.beans;

public class Unit {
    private String unitDesc;
    private String unit;
    /**
     * The constructor always overwrites this initial false.
     */
    private boolean isSelected=false;

    public Unit(String unitDesc, String unit,boolean isSelected) {
        this.unitDesc = unitDesc;
        this.unit = unit;
        this.isSelected=isSelected;
    }

    public String getUnitDesc() {
        return unitDesc;
    }

    public void setUnitDesc(String unitDesc) {
        this.unitDesc = unitDesc;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public boolean getSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
