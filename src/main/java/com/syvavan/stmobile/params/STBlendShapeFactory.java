/*
 * Holds blend shape coefficients together with their count and the detected region, filled either
 * through the three-argument constructor or through the setters.
 */
package com.syvavan.stmobile.params;

import java.util.Arrays;

public class STBlendShapeFactory {
    public STBlendShapeFactory() {
    }

    /**
     * Stores the array reference as given. count is not checked against blendShapes.length, so
     * callers must keep the two in step.
     */
    public STBlendShapeFactory(float[] blendShapes, int count, int region) {
        this.blendShapes = blendShapes;
        this.count = count;
        this.region = region;
    }

    /**
     * @brief BlendShape 系数数组
     */
    private float[] blendShapes;

    /**
     * @brief BlendShape 系数个数
     */
    private int count;

    /**
     * @brief 当前检测到的一个区域
     */
    private int region;

    public float[] getBlendShapes() {
        return blendShapes;
    }

    public int getCount() {
        return count;
    }

    public int getRegion() {
        return region;
    }

    public void setBlendShapes(float[] blendShapes) {
        this.blendShapes = blendShapes;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setRegion(int region) {
        this.region = region;
    }

    /**
     * Arrays.toString prints every coefficient, or null when no array is set, whatever count says.
     */
    @Override
    public String toString() {
        return "STBlendShapeFactory{" +
                "blendShapes=" + Arrays.toString(blendShapes) +
                ", count=" + count +
                ", region=" + region +
                '}';
    }
}
