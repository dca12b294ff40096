/*
 * Maps raw live-photo save progress, reported through a two-argument callback with a message and a
 * Float, onto one slice of the overall bar in FilterPreviewViewModel and logs every update.
 */
package app.ui.callbacks;

import com.melravel.reefcolor.ui.reef.FilterPreviewViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import app.logging.RenderRegistry;

public final class LivePhotoProgressListener implements Function2 {
    public final float offset;
    public final int scale;
    public final FilterPreviewViewModel viewModel;
    public final String filterName;

    public LivePhotoProgressListener(float offset, int scale, FilterPreviewViewModel viewModel, String filterName) {
        this.offset = offset;
        this.scale = scale;
        this.viewModel = viewModel;
        this.filterName = filterName;
    }

    @Override
    public final Object invoke(Object msg, Object rawProgress) {
        String msgStr = (String) msg;
        float raw = ((Float) rawProgress).floatValue();
        float clamped = kotlin.ranges.RangesKt.coerceIn(raw, 0.0f, 1.0f);
        // Each call spans 0.8 divided by scale of the bar, starting at offset; for example offset
        // 0.2, scale 2 and raw 0.5 give 0.5 * 0.4 + 0.2 = 0.4. The inner clamp keeps raw values
        // outside 0 to 1 from overshooting, and the outer clamp caps the sum at 1.
        float normalized = kotlin.ranges.RangesKt.coerceIn((clamped * (0.8f / scale)) + offset, 0.0f, 1.0f);
        viewModel.setProgress(normalized);
        RenderRegistry.helper.debug("saving live photo progress: filter=" + filterName + ", normalized=" + normalized + ", raw=" + raw + ", msg=" + msgStr);
        return Unit.INSTANCE;
    }
}
