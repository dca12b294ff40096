package gif;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

/**
 * Either action may be null, which makes the matching callback do nothing. The drawable argument
 * is never used.
 */
public final class AnimationCallbackAdapter extends Animatable2.AnimationCallback {
    public final d3.a_2 startAction;
    public final d3.a_2 endAction;

    public AnimationCallbackAdapter(d3.a_2 action, d3.a_2 action2) {
        this.startAction = action;
        this.endAction = action2;
    }

    @Override
    public final void onAnimationEnd(Drawable drawable) {
        d3.a_2 action = this.endAction;
        if (action != null) {
            action.invoke();
        }
    }

    @Override
    public final void onAnimationStart(Drawable drawable) {
        d3.a_2 action = this.startAction;
        if (action != null) {
            action.invoke();
        }
    }
}
