/*
 * Converts the progress of one unit of a video save into overall progress for
 * FilterPreviewViewModel, in effect treating offset as the count of completed units and divisor as
 * the total, and logs each update.
 */
package app.ui.callbacks;

import com.melravel.reefcolor.ui.reef.FilterPreviewViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import app.logging.RenderRegistry;

public final class VideoProgressListener implements Function2 {
    public final int offset;
    public final int divisor;
    public final FilterPreviewViewModel viewModel;
    public final String filterName;

    public VideoProgressListener(int offset, int divisor, FilterPreviewViewModel viewModel, String filterName) {
        this.offset = offset;
        this.divisor = divisor;
        this.viewModel = viewModel;
        this.filterName = filterName;
    }

    @Override
    public final Object invoke(Object msg, Object rawProgress) {
        String msgStr = (String) msg;
        float raw = ((Float) rawProgress).floatValue();
        float clamped = kotlin.ranges.RangesKt.coerceIn(raw, 0.0f, 1.0f);
        int i = this.offset;
        int i2 = this.divisor;
        // For example offset 1, divisor 3 and raw 0.5 give (0.5 + 1) / 3 = 0.5; the float sum
        // makes this a float division, and the final clamp keeps the result within 0 to 1.
        float normalized = kotlin.ranges.RangesKt.coerceIn((clamped + i) / i2, 0.0f, 1.0f);
        this.viewModel.setProgress(normalized);
        RenderRegistry.helper.debug("saving video progress: filter=" + filterName + ", normalized=" + normalized + ", raw=" + raw + ", msg=" + msgStr);
        return Unit.INSTANCE;
    }
}
