/*
 * Removes the color filter from a ShapeableImageView once the animation it listens to finishes;
 * the start, repeat and cancel callbacks do nothing.
 */
package com.melravel.reefcolor;

import android.animation.Animator;

import com.google.android.material.imageview.ShapeableImageView;

public final class ColorFilterClearListener implements Animator.AnimatorListener {
    public final ShapeableImageView imageView;

    public ColorFilterClearListener(ShapeableImageView shapeableImageView) {
        this.imageView = shapeableImageView;
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationCancel(Animator animator) {

    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {

        // An Android Animator also calls onAnimationEnd after onAnimationCancel, so a cancelled
        // animation still ends with the filter cleared.
        this.imageView.clearColorFilter();
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationRepeat(Animator animator) {

    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {

    }
}
