/*
 * Line-geometry helpers: getLine builds the slope-intercept form y = kx + b through two points,
 * and getLinePoint uses it to find a point a given fraction along a segment.
 */
package com.dalrira.android.widget.drawble;

public class QkMath {

    public static Line getLine(float startX, float startY, float endX, float endY) {
        Line line = new Line();
        line.k = (endY - startY) / (endX - startX);
        // For (0,0) to (2,4), k is 2 and b is 0.
        line.b = endY - line.k * endX;
        return line;
    }

    public static QkPoint getLinePoint(float startX, float startY, float endX, float endY,
            float rate, boolean inCrease) {
        QkPoint p = new QkPoint();
        Line line = getLine(startX, startY, endX, endY);
        float xSpace = Math.abs(endX - startX);
        // Moves rate times the horizontal span from startX, forward or back per inCrease; with
        // (0,0) to (2,4) and rate 0.5, pX is 1 and pY is 2.
        float pX = inCrease ? (startX + xSpace * rate) : (startX - xSpace * rate);
        // When both x values match, y is interpolated directly instead of through the line.
        float pY = startX == endX ? startY + (endY - startY) * rate : line.k * pX + line.b;
        p.set(pX, pY);
        return p;
    }

    public static class Line {
        public float k;
        public float b;
    }

}
