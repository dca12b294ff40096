/*
 * Forwards Animatable2 start and end events to two optional Kotlin no-argument functions. A null
 * function means that event is ignored, and the drawable is never passed on.
 */
package gif;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

public final class AnimationCallbackAdapter extends Animatable2.AnimationCallback {
    public final kotlin.jvm.functions.Function0 startAction;
    public final kotlin.jvm.functions.Function0 endAction;

    /**
     * The first function runs on animation start, the second on animation end.
     */
    public AnimationCallbackAdapter(kotlin.jvm.functions.Function0 action, kotlin.jvm.functions.Function0 action2) {
        this.startAction = action;
        this.endAction = action2;
    }

    @Override
    public final void onAnimationEnd(Drawable drawable) {
        kotlin.jvm.functions.Function0 action = this.endAction;
        if (action != null) {
            action.invoke();
        }
    }

    @Override
    public final void onAnimationStart(Drawable drawable) {
        kotlin.jvm.functions.Function0 action = this.startAction;
        if (action != null) {
            action.invoke();
        }
    }
}
