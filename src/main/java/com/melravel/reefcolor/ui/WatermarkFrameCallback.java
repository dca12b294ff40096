package com.melravel.reefcolor.ui;

import com.melravel.reefcolor.model.watermark.WatermarkFrameStyle;
import com.melravel.reefcolor.model.watermark.WatermarkParameter;

/**
 * Click action forwarding a frame style to a five-argument handler.
 */
public final class WatermarkFrameCallback implements d3.a_2 {
    public final d3.h handler;
    public final int firstIndex;
    public final int secondIndex;
    public final WatermarkFrameStyle style;

    public WatermarkFrameCallback(d3.h handler, int i, int i2, WatermarkFrameStyle watermarkFrameStyle) {
        this.handler = handler;
        this.firstIndex = i;
        this.secondIndex = i2;
        this.style = watermarkFrameStyle;
    }

    @Override // d3.a_2
    public final Object invoke() {
        d3.h handler = this.handler;
        int i = this.firstIndex;
        int i2 = this.secondIndex;
        WatermarkFrameStyle watermarkFrameStyle = this.style;
        // Parameter and URLs are read from style when the action runs, not when it is built.
        WatermarkParameter parameter = watermarkFrameStyle.getParameter();
        // Order is fixed: firstIndex, secondIndex, parameter, sample image URL, then thumbnail
        // URL.
        handler.invoke(Integer.valueOf(i), Integer.valueOf(i2), parameter, watermarkFrameStyle.getSampleImageUrl(), watermarkFrameStyle.getThumbnailUrl());
        return N2.o_2.a;
    }
}
