/*
 * Wraps one of three deferred actions in a single Function0, picked by the int given at
 * construction. Kind 0 binds an AlertPop's popup view and returns the binding, kind 1 runs a
 * MainActionLambda, and any other kind records stage timings on a CameraRenderHolder.
 */
package com.melravel.reefcolor;

import app.render.CameraRenderHolder;
import kotlin.Unit;
import com.melravel.reefcolor.databinding.PopAlertBinding;

public final class AlertPopupTask implements kotlin.jvm.functions.Function0 {
    public final int kind;
    /**
     * invoke() casts this to the type that kind selects, so a mismatched pair throws
     * ClassCastException.
     */
    public final Object target;

    public AlertPopupTask(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return PopAlertBinding.bind(((AlertPop) this.target).getPopupImplView());
            case 1:
                ((MainActionLambda) this.target).invoke();
                return Unit.INSTANCE;
            default:
                ((CameraRenderHolder) this.target).beginStage("after executePhotoCapture");

                ((CameraRenderHolder) this.target).logStageTimings("MainActivity");
                return Unit.INSTANCE;
        }
    }
}
