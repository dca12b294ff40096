/*
 * Supplies on demand the left or right arrow drawable for an image comparison view by looking up a
 * mipmap resource by name: kind 0 gives the left arrow and any other kind the right. When no
 * resource has that name, it returns null.
 */
package app.imagecompare;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.melravel.reefcolor.widget.ImageComparisonView;

import kotlin.jvm.functions.Function0;

public final class ArrowDrawableProvider implements Function0 {

    public final ImageComparisonView view;
    public final Context context;
    public final int kind;

    public ArrowDrawableProvider(ImageComparisonView view, Context context, int k) {
        kind = k;
        this.view = view;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        Drawable dr = null;
        switch (kind) {
            case 0:
                // The view's Resources are searched under the context's package name.
                // getIdentifier returns 0 when no match exists, and in that case getDrawable is
                // never called.
                int resourceId = view.getResources().getIdentifier("ic_arrow_left", "mipmap", context.getPackageName());
                return resourceId != 0 ? ContextCompat.getDrawable(context, resourceId) : dr;
            default:
                resourceId = view.getResources().getIdentifier("ic_arrow_right", "mipmap", context.getPackageName());
                return resourceId != 0 ? ContextCompat.getDrawable(context, resourceId) : dr;
        }
    }
}
