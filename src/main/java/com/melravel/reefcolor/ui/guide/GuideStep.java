/*
 * Holds an immutable set of resource and view IDs plus two position values that describe one step
 * of a guide overlay, with value semantics over those fields. Equality and hashing cover the seven
 * stored fields. toString and hashCode also mix in the POLYLINE line style, which equals can skip
 * because that value is the same for every instance.
 */
package com.melravel.reefcolor.ui.guide;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * 引导步骤数据类
 * 描述每个引导步骤的UI配置
 */
public final class GuideStep {

    /** 标题资源ID */
    @StringRes
    public final int titleRes;

    /** 描述资源ID */
    @StringRes
    public final int descriptionRes;

    /** 目标视图ID */
    @IdRes
    public final int targetViewId;

    /** 卡片位置 */
    @NonNull
    public final CardPosition cardPosition;

    /** 引导图片资源ID */
    @DrawableRes
    public final int imageRes;

    /** 是否显示模式切换图标 */
    public final boolean showCameraIcons;

    /** 卡片连接点位置 */
    @NonNull
    public final GuideCardView.ConnectionPosition cardConnectionPosition;

    /**
     * 构造函数
     */
    public GuideStep(int titleRes, int descriptionRes, int targetViewId, CardPosition cardPosition, int imageRes, boolean showCameraIcons, @NonNull GuideCardView.ConnectionPosition cardConnectionPosition) {
        // Fields are assigned without checks, so a null cardPosition is stored as given and only
        // fails later, when hashCode calls cardPosition.hashCode().
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.targetViewId = targetViewId;
        this.cardPosition = cardPosition;
        this.imageRes = imageRes;
        this.showCameraIcons = showCameraIcons;
        this.cardConnectionPosition = cardConnectionPosition;
    }

    @NonNull
    @Override
    public final String toString() {
        return "GuideStep(titleRes=" + titleRes + ", descriptionRes=" + descriptionRes + ", targetViewId=" + targetViewId + ", cardPosition=" + cardPosition + ", imageRes=" + imageRes + ", showCameraIcons=" + showCameraIcons + ", lineStyle=" + GuideLineView.LineStyle.POLYLINE + ", cardConnectionPosition=" + cardConnectionPosition + ")";
    }

    @Override
    public final int hashCode() {
        // Folds each field into h with the usual multiply-by-31 scheme; for example titleRes 1 and
        // descriptionRes 2 give 1*31+2 = 33 before targetViewId is added. Int overflow wraps
        // silently, which is harmless for a hash.
        int h = Integer.hashCode(titleRes);
        h = h * 31 + Integer.hashCode(descriptionRes);
        h = h * 31 + Integer.hashCode(targetViewId);
        h = h * 31 + cardPosition.hashCode();
        h = h * 31 + Integer.hashCode(imageRes);
        h = h * 31 + Boolean.hashCode(showCameraIcons);
        // 连线样式固定为 POLYLINE
        h = h * 31 + GuideLineView.LineStyle.POLYLINE.hashCode();
        h = h * 31 + cardConnectionPosition.hashCode();
        return h;
    }

    @Override
    public final boolean equals(@Nullable Object that) {
        if (this == that) return true;
        if (!(that instanceof GuideStep)) return false;
        GuideStep other = (GuideStep) that;
        if (titleRes != other.titleRes) return false;
        if (descriptionRes != other.descriptionRes) return false;
        if (targetViewId != other.targetViewId) return false;
        // Both position values are compared with != so two steps are equal only when they hold the
        // same position instances.
        if (cardPosition != other.cardPosition) return false;
        if (imageRes != other.imageRes) return false;
        if (showCameraIcons != other.showCameraIcons) return false;
        if (cardConnectionPosition != other.cardConnectionPosition) return false;
        return true;
    }
}
