/*
 * Immutable value describing where a preview image is drawn, as a left and top offset plus a width
 * and height, with value equality, hashing and a readable toString over all four ints.
 */
package app.ui.callbacks;

import dfu.util.DfuUtils;

public final class PreviewDrawLayout {
    public final int imageDrawHeight;
    public final int imageDrawLeft;
    public final int imageDrawTop;
    public final int imageDrawWidth;

    public PreviewDrawLayout(int imageDrawLeft, int imageDrawTop, int imageDrawWidth, int imageDrawHeight) {
        this.imageDrawLeft = imageDrawLeft;
        this.imageDrawTop = imageDrawTop;
        this.imageDrawWidth = imageDrawWidth;
        this.imageDrawHeight = imageDrawHeight;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PreviewDrawLayout)) {
            return false;
        }
        PreviewDrawLayout previewDrawLayout = (PreviewDrawLayout) obj;
        // Equal only when all four coordinates match; an object of any other class, including
        // null, is unequal.
        return this.imageDrawLeft == previewDrawLayout.imageDrawLeft && this.imageDrawTop == previewDrawLayout.imageDrawTop && this.imageDrawWidth == previewDrawLayout.imageDrawWidth && this.imageDrawHeight == previewDrawLayout.imageDrawHeight;
    }

    @Override
    public final int hashCode() {
        // Folds left, top and width through DfuUtils.hashCombineInt with multiplier 31 and adds
        // height last; it reads exactly the four fields equals compares, which keeps equal layouts
        // hashing alike.
        return Integer.hashCode(this.imageDrawHeight) + DfuUtils.hashCombineInt(this.imageDrawWidth, DfuUtils.hashCombineInt(this.imageDrawTop, Integer.hashCode(this.imageDrawLeft) * 31, 31), 31);
    }

    @Override
    public final String toString() {
        // Field names and values are appended in declaration order, and the last field together
        // with the closing ")" is passed to DfuUtils.appendStringInt to finish the text.
        return DfuUtils.appendStringInt(new StringBuilder("PreviewDrawLayout(imageDrawLeft=").append(this.imageDrawLeft).append(", imageDrawTop=").append(this.imageDrawTop).append(", imageDrawWidth=").append(this.imageDrawWidth).append(", imageDrawHeight="), ")", this.imageDrawHeight);
    }
}
