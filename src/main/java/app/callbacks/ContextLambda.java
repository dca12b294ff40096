/*
 * Runs one of four context-bound actions picked by the index given at construction, returning a
 * value whose type depends on that index: Unit after trying to open a web page, a drawable
 * resource, or a new ImageView.
 */
package app.callbacks;

import kotlin.Unit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.melravel.reefcolor.R;
import com.melravel.reefcolor.ui.about.AboutActivity;
import com.melravel.reefcolor.widget.BlurBackgroundView;
import com.melravel.reefcolor.widget.ImageComparisonView;

import kotlin.jvm.functions.Function0;

public final class ContextLambda implements Function0 {
    public final int index;
    public final Context context;

    public ContextLambda(Context context, int index) {
        this.index = index;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        Context context = this.context;
        switch (this.index) {
            case 0:
                int initialCount = AboutActivity.INITIAL_COUNT;
                try {
                    // Fires an ACTION_VIEW intent for a fixed web address; any exception from
                    // startActivity, such as no app able to handle it, is printed and swallowed,
                    // and Unit is returned either way.
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.vendor.example")));
                    return Unit.INSTANCE;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return Unit.INSTANCE;
            case 1:
                int blurStable = BlurBackgroundView.$stable;
                // Callers receive the drawable as a plain Object and must cast it.
                return ContextCompat.getDrawable(context, R.drawable.default_forehead);
            case 2:
                int comparisonStable = ImageComparisonView.$stable;
                // Index 2 and every other index build the same view: centre-cropped and sized to
                // fill its FrameLayout parent, since -1 is MATCH_PARENT for width and height.
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                return imageView;
            default:
                int defaultStable = ImageComparisonView.$stable;
                ImageView imageView2 = new ImageView(context);
                imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView2.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                return imageView2;
        }
    }
}
