/*
 * Click action that reports a watermark frame choice by forwarding two stored indices plus the
 * style's parameter, sample image URL and thumbnail URL to a five-argument handler.
 */
package com.melravel.reefcolor.ui;

import com.melravel.reefcolor.model.watermark.WatermarkFrameStyle;
import com.melravel.reefcolor.model.watermark.WatermarkParameter;

public final class WatermarkFrameCallback implements kotlin.jvm.functions.Function0 {
    public final kotlin.jvm.functions.Function5 handler;
    public final int firstIndex;
    public final int secondIndex;
    public final WatermarkFrameStyle style;

    public WatermarkFrameCallback(kotlin.jvm.functions.Function5 handler, int i, int i2, WatermarkFrameStyle watermarkFrameStyle) {
        this.handler = handler;
        this.firstIndex = i;
        this.secondIndex = i2;
        this.style = watermarkFrameStyle;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        kotlin.jvm.functions.Function5 handler = this.handler;
        int i = this.firstIndex;
        int i2 = this.secondIndex;
        WatermarkFrameStyle watermarkFrameStyle = this.style;
        // The style getters are read at invoke time, so the handler sees the style's values as
        // they are when the action runs, not when the callback was built.
        WatermarkParameter parameter = watermarkFrameStyle.getParameter();
        handler.invoke(Integer.valueOf(i), Integer.valueOf(i2), parameter, watermarkFrameStyle.getSampleImageUrl(), watermarkFrameStyle.getThumbnailUrl());
        return kotlin.Unit.INSTANCE;
    }
}
