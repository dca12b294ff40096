package app.ui.callbacks;

import android.net.Uri;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.melravel.reefcolor.ui.reef.FilterPreviewUiKt;
import com.melravel.reefcolor.ui.reef.FilterPreviewViewModel;

import functions.Action;
import functions.SuspendAction;
import functions.ValueCallback;

import common.Unit;

/**
 * Re-invokes FilterPreviewScreen with the arguments captured at construction. It is used as the
 * restart lambda for that screen.
 */
public final class FilterPreviewComposable implements SuspendAction {
    public final FilterPreviewViewModel viewModel;
    public final Uri uri;
    public final String path;
    public final long durationMs;
    public final SuspendAction contentLambda;
    public final Action onLoad;
    public final Action onCancel;
    public final ValueCallback onResult;
    public final int changedFlags;

    public FilterPreviewComposable(FilterPreviewViewModel viewModel, Uri uri, String path, long durationMs, SuspendAction contentLambda, Action onLoad, Action onCancel, ValueCallback onResult, int changedFlags) {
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
        // The passed-in mask is ignored. The stored changedFlags is sent with bit 0 set, so the
        // screen is forced to run instead of being skipped for unchanged arguments.
        FilterPreviewUiKt.FilterPreviewScreen(this.viewModel, this.uri, this.path, this.durationMs, this.contentLambda, this.onLoad, this.onCancel, this.onResult, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
        return Unit.INSTANCE;
    }
}
