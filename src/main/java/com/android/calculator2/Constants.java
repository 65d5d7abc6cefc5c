/*
 * Fixed text sizes for the calculator's edit field and history rows, plus one shared instance that
 * holds formula-length thresholds set at run time. The history adapter compares a formula's length
 * against the large and middle thresholds to choose between the big, middle and small row sizes.
 */
package com.android.calculator2;

public class Constants {


    public static final int EDIT_BIG_TEXTSIZE = 38;
    public static final int EDIT_MIDDLE_TEXTSIZE = 35;
    public static final int EDIT_SMALL_TEXTSIZE = 30;

    public static final int BIG_TEXTSIZE=28;
    public static final int MIDDLE_TEXTSIZE=25;
    public static final int SMALL_TEXTSIZE=20;




    /**
     * Created eagerly, and the constructor is private, so getConstants returns this same object
     * every time and a threshold stored by one caller is seen by all others.
     */
    private static Constants instance = new Constants();
    /**
     * Each threshold stays 0 until its setter runs, so until then only formulas of length 0 or
     * less get the big history size.
     */
    int largeTextLength;
    int middleTextLength;
    int smallTextLength;
    int landTextLength;

    private Constants(){

    }

    public static Constants getConstants(){
        return instance;
    }

    public int getLargeTextLength() {
        return largeTextLength;
    }

    public void setLargeTextLength(int largeTextLength) {
        this.largeTextLength = largeTextLength;
    }

    public int getMiddleTextLength() {
        return middleTextLength;
    }

    public void setMiddleTextLength(int middleTextLength) {
        this.middleTextLength = middleTextLength;
    }

    public int getSmallTextLength() {
        return smallTextLength;
    }

    public void setSmallTextLength(int smallTextLength) {
        this.smallTextLength = smallTextLength;
    }

    public int getLandTextLength() {
        return landTextLength;
    }

    public void setLandTextLength(int landTextLength) {
        this.landTextLength = landTextLength;
    }
}
