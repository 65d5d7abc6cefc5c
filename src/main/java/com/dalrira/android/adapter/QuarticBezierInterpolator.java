/*
 * Turns a Bézier path from (0,0) to (1,1) into an easing function by way of a lookup table.
 * setParams builds one cubic segment and setQuarticParams chains two. Both sample points at fixed
 * arc-length steps into mX and mY. getInterpolation then binary-searches mX and interpolates
 * linearly between neighbouring samples, so one setup method must succeed before getInterpolation
 * is first called.
 */
package com.dalrira.android.adapter;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Interpolator;

public class QuarticBezierInterpolator implements Interpolator {

    private static final float DISTANCE = 0.0001f;

    private Path mPath = new Path();
    private PathMeasure mPathMeasure = new PathMeasure();

    private float mPositions[];
    private float mX[];
    private float mY[];

    public boolean setParams(float controlX1, float controlY1, float controlX2, float controlY2) {
        mPath.reset();

        mPath.moveTo(0.0f, 0.0f);
        mPath.cubicTo(controlX1, controlY1, controlX2, controlY2, 1.0f, 1.0f);

        mPathMeasure.setPath(mPath, false);
        // The truncated length is at least 1, because a path from (0,0) to (1,1) is at least about
        // 1.414 long. For length 1, count is 10000.5 truncated to 10000, plus 1, which gives 10001
        // samples.
        int length = (int) mPathMeasure.getLength();

        int count = (int) ((length / DISTANCE) + 0.5f) + 1;
        mPositions = new float[count * 2];

        float distance = 0.0f;
        float pos[] = new float[2];
        for (int i = 0; i < count; i++) {
            // A failed sample returns false, and mX and mY keep the arrays from any earlier
            // successful call.
            if (!mPathMeasure.getPosTan(distance, pos, null)) {
                return false;
            }
            mPositions[i * 2] = pos[0];
            mPositions[i * 2 + 1] = pos[1];
            distance += 0.0002f;
        }

        mX = new float[count];
        mY = new float[count];
        int i = 0;
        // Splits the interleaved x,y pairs into separate arrays; j advances two entries per
        // sample.
        for (int j = 0; i < count; i++) {
            mX[i] = mPositions[j];
            mY[i] = mPositions[j + 1];
            j += 2;
        }
        return true;
    }

    public boolean setQuarticParams(float controlX1, float controlY1,
                                    float controlX2, float controlY2,
                                    float controlX3, float controlY3,
                                    float controlX4, float controlY4,
                                    float controlX5, float controlY5) {
        mPath.reset();

        mPath.moveTo(0.0f, 0.0f);
        // The first segment ends at (controlX3, controlY3), which is where the second segment
        // starts.
        mPath.cubicTo(controlX1, controlY1, controlX2, controlY2, controlX3, controlY3);
        mPath.cubicTo(controlX4, controlY4, controlX5, controlY5, 1.0f, 1.0f);

        mPathMeasure.setPath(mPath, false);
        int length = (int) mPathMeasure.getLength();

        int count = (int) ((length / DISTANCE) + 0.5f) + 1;
        mPositions = new float[count * 2];

        float distance = 0.0f;
        float pos[] = new float[2];
        for (int i = 0; i < count; i++) {
            if (!mPathMeasure.getPosTan(distance, pos, null)) {
                return false;
            }
            mPositions[i * 2] = pos[0];
            mPositions[i * 2 + 1] = pos[1];
            distance += 0.0002f;
        }

        mX = new float[count];
        mY = new float[count];
        int i = 0;
        for (int j = 0; i < count; i++) {
            mX[i] = mPositions[j];
            mY[i] = mPositions[j + 1];
            j += 2;
        }
        return true;
    }

    @Override
    public float getInterpolation(float value) {
        int start = 0;
        int end = mX.length - 1;
        int mid;
        // Narrows the search to two adjacent samples with mX[start] <= value < mX[end]. For mX {0,
        // 0.5, 1}, mY {0, 0.8, 1} and value 0.75, this gives start 1, end 2, v 0.5 and a result of
        // 0.9.
        while (end - start > 1) {
            mid = (start + end) / 2;
            if (value < mX[mid]) {
                end = mid;
            } else {
                start = mid;
            }
        }

        // Two samples with equal x would divide by zero, so the start y is returned.
        if ((mX[end] - mX[start]) == 0) {
            return mY[start];
        } else {
            float v = (value - mX[start]) / (mX[end] - mX[start]);
            return mY[start] + (mY[end] - mY[start]) * v;
        }

    }

}
