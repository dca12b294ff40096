/*
 * Holds a 3D pose as a float matrix plus an int of extra bits. The setter stores the array
 * reference as given, and toString prints every matrix element.
 */
package com.syvavan.stmobile.params;

import java.util.Arrays;

public class ST3DPose {

    /**
     * 3d 姿态矩阵
     */
    private float[] mat;

    private int extraBits;
    public int getExtraBits() {
        return  extraBits;
    }

    public float[] getMat() {
        return mat;
    }

    public void setExtraBits(int extraBits) {
        this.extraBits = extraBits;
    }

    public void setMat(float[] mat) {
        this.mat = mat;
    }

    @Override
    public String toString() {
        return "ST3DPose{" +
                "mat=" + Arrays.toString(mat) +
                ", extraBits=" + extraBits  +
                '}';
    }
}
