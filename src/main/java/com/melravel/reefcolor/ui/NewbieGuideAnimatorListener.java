/*
 * Listens for the end of a newbie guide animation. Mode 0 advances the guide one step, fades the
 * guide card in over 200 ms and shows the new step. Any other mode finishes the guide: it sets the
 * view's visibility, clears the guide line and highlight, stores false under the first-launch key,
 * and calls the finish callback.
 */
package com.melravel.reefcolor.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;

import com.melravel.reefcolor.databinding.ViewNewbieGuideBinding;
import com.melravel.reefcolor.ui.guide.GuideLineView;
import com.melravel.reefcolor.ui.guide.HighlightMaskView;

import kotlin.jvm.functions.Function0;
import app.device.MmkvHolder;

public final class NewbieGuideAnimatorListener implements Animator.AnimatorListener {
    public final int mode;
    public final NewbieGuideView guideView;

    public NewbieGuideAnimatorListener(NewbieGuideView guideView, int mode) {
        this.mode = mode;
        this.guideView = guideView;
    }

    /**
     * Only the end event does anything; cancel, repeat and start are left empty.
     */
    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationCancel(Animator animator) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        NewbieGuideView guideView = this.guideView;
        switch (this.mode) {
            case 0:
                // The step advances before the card fades back in and the next step is shown.
                guideView.currentStep++;
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(guideView.binding.guideCardView, "alpha", new float[]{0.0F, 1.0F});
                fadeIn.setDuration(200L);
                fadeIn.start();
                guideView.showCurrentStep();
                return;
            default:
                guideView.setVisibility(8);
                ViewNewbieGuideBinding binding = guideView.binding;
                GuideLineView guideLineView = binding.guideLineView;
                // The endpoints and highlight rect are set to null and then invalidated, so the
                // line and mask redraw with nothing highlighted.
                guideLineView.setStartPoint(null);
                guideLineView.setEndPoint(null);
                guideLineView.invalidate();
                HighlightMaskView viewMask = binding.viewMask;
                viewMask.setHighlightRect(null);
                viewMask.invalidate();
                // Written before onFinished runs, so the flag is stored even if the callback
                // throws.
                MmkvHolder.mmkvStore.encode("key_first_launch_main", false);
                Function0 onFinished = guideView.onFinished;
                // onFinished is optional; when it is null, the callback is simply skipped.
                if (onFinished != null) {
                    onFinished.invoke();
                }
                return;
        }
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
    }
}
