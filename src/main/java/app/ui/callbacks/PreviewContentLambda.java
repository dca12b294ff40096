/*
 * Function3 that captures 34 values of the preview screen and, when invoked with padding, a
 * Composer and a changed value, forwards all of them plus the padding to
 * FilterPreviewScreenContent. The captured values are view model, callbacks, states, flags, sizes,
 * item list, context and watermark settings. The call passes four change masks: the first three
 * are 0, and the fourth carries the padding's bits taken from the lambda's own changed value.
 * Nothing is computed here; the class only routes values.
 */
package app.ui.callbacks;

import android.content.Context;

import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import com.melravel.reefcolor.ui.reef.FilterPreviewUiKt;
import com.melravel.reefcolor.ui.reef.FilterPreviewViewModel;
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;

import java.util.List;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

public final class PreviewContentLambda implements Function3 {
    public final CoroutineScope scope;
    public final boolean flag1;
    public final MutableState state1;
    public final String text;
    public final MutableState state2;
    public final boolean enabled;
    public final Function2 contentLambda;
    public final MutableState state3;
    public final MutableState state4;
    public final MutableState state5;
    public final Function1 onFilterSelected;
    public final float offset;
    public final MutableState state6;
    public final boolean flag2;
    public final List items;
    public final Function0 action1;
    public final Function0 onBack;
    public final boolean flag3;
    public final Function0 action2;
    public final Function0 onDone;
    public final MutableState state7;
    public final float size1;
    public final float size2;
    public final Context context;
    public final WatermarkSettingsManager watermarkConfig;
    public final Function0 action3;
    public final MutableState state8;
    public final MutableState state9;
    public final MutableState state10;
    public final MutableState state11;
    public final MutableState state12;
    public final MutableState state13;
    public final boolean flag4;
    public final FilterPreviewViewModel viewModel;

    /**
     * The constructor's parameter order follows the argument order of the forwarding call, not the
     * order in which the fields are declared. When a value is added or moved, the constructor, the
     * fields and the call must all change together.
     */
    public PreviewContentLambda(FilterPreviewViewModel viewModel, Function1 onFilterSelected, Function0 onBack, Context context, boolean enabled, Function0 onDone, boolean flag1, boolean flag2, CoroutineScope scope, boolean flag3, MutableState state1, String text, MutableState state2, Function2 contentLambda, MutableState state3, MutableState state4, MutableState state5, float offset, MutableState state6, List items, Function0 action1, boolean flag4, Function0 action2, MutableState state7, float size1, float size2, WatermarkSettingsManager watermarkConfig, Function0 action3, MutableState state8, MutableState state9, MutableState state10, MutableState state11, MutableState state12, MutableState state13) {
        this.viewModel = viewModel;
        this.onFilterSelected = onFilterSelected;
        this.onBack = onBack;
        this.context = context;
        this.enabled = enabled;
        this.onDone = onDone;
        this.flag1 = flag1;
        this.flag2 = flag2;
        this.scope = scope;
        this.flag3 = flag3;
        this.state1 = state1;
        this.text = text;
        this.state2 = state2;
        this.contentLambda = contentLambda;
        this.state3 = state3;
        this.state4 = state4;
        this.state5 = state5;
        this.offset = offset;
        this.state6 = state6;
        this.items = items;
        this.action1 = action1;
        this.flag4 = flag4;
        this.action2 = action2;
        this.state7 = state7;
        this.size1 = size1;
        this.size2 = size2;
        this.watermarkConfig = watermarkConfig;
        this.action3 = action3;
        this.state8 = state8;
        this.state9 = state9;
        this.state10 = state10;
        this.state11 = state11;
        this.state12 = state12;
        this.state13 = state13;
    }

    @Override
    public final Object invoke(Object padding, Object composerArg, Object changedArg) {
        PaddingValues paddingValues = (PaddingValues) padding;
        Composer composer = (Composer) composerArg;
        // The changed value must be a non-null Integer, or unboxing throws.
        int changed = (Integer) changedArg;
        // These locals are plain copies of fields read once per invoke. The other fields are
        // passed directly.
        MutableState state1 = this.state1;
        MutableState state2 = this.state2;
        MutableState state3 = this.state3;
        MutableState state6 = this.state6;
        MutableState state12 = this.state12;
        MutableState state13 = this.state13;
        // Argument order must match FilterPreviewContent's parameter list exactly. Many
        // neighbouring parameters share a type (MutableState, boolean, float, Action), so a swap
        // still compiles but silently passes the wrong value.
        // The 35 parameters take four changed masks; the padding's bits go to its slot in the fourth.
        FilterPreviewUiKt.FilterPreviewScreenContent(this.viewModel, this.onFilterSelected, this.onBack, this.context, this.enabled, this.onDone, this.flag1, this.flag2, this.scope, this.flag3, state1, this.text, state2, this.contentLambda, state3, this.state4, this.state5, this.offset, state6, this.items, this.action1, this.flag4, this.action2, this.state7, this.size1, this.size2, this.watermarkConfig, this.action3, this.state8, this.state9, this.state10, this.state11, state12, state13, paddingValues, composer, 0, 0, 0, (changed & 14) << 12);
        return Unit.INSTANCE;
    }
}
