/*
 * Data holder for one flag choice: a drawable resource id, its label, a country string and whether
 * it is selected.
 */
package com.android.calculator2.beans;

public class FlagBean {
    private int flagSrcID;
    private String flagText;
    /**
     * Defaults to false; it is read and written through getIsSelected and setIsSelected.
     */
    private boolean isSelected;
    private String country;

    public int getFlagSrcID() {
        return flagSrcID;
    }

    public void setFlagSrcID(int flagSrcID) {
        this.flagSrcID = flagSrcID;
    }

    public String getFlagText() {
        return flagText;
    }

    public void setFlagText(String flagText) {
        this.flagText = flagText;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
