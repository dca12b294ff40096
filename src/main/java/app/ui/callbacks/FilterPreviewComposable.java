/*
 * Function2 that holds every argument for FilterPreviewScreen so the screen can be drawn later
 * with only a Composer and a changed value. invoke forwards the stored view model, source,
 * duration, content lambda and callbacks, in the screen's parameter order.
 */
package app.ui.callbacks;

import android.net.Uri;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.melravel.reefcolor.ui.reef.FilterPreviewUiKt;
import com.melravel.reefcolor.ui.reef.FilterPreviewViewModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public final class FilterPreviewComposable implements Function2 {
    /**
     * Values given at construction are forwarded unchanged on every invoke, so the same instance
     * always draws the same screen inputs.
     */
    public final FilterPreviewViewModel viewModel;
    public final Uri uri;
    public final String path;
    public final long durationMs;
    public final Function2 contentLambda;
    public final Function0 onLoad;
    public final Function0 onCancel;
    public final Function1 onResult;
    public final int changedFlags;

    public FilterPreviewComposable(FilterPreviewViewModel viewModel, Uri uri, String path, long durationMs, Function2 contentLambda, Function0 onLoad, Function0 onCancel, Function1 onResult, int changedFlags) {
        this.viewModel = viewModel;
        this.uri = uri;
        this.path = path;
        this.durationMs = durationMs;
        this.contentLambda = contentLambda;
        this.onLoad = onLoad;
        this.onCancel = onCancel;
        this.onResult = onResult;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        // The stored changedFlags with its lowest bit set goes through updateChangedFlags to form
        // the first mask. The final argument passes 0 as the second value.
        FilterPreviewUiKt.FilterPreviewScreen(this.viewModel, this.uri, this.path, this.durationMs, this.contentLambda, this.onLoad, this.onCancel, this.onResult, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1), 0);
        return Unit.INSTANCE;
    }
}
