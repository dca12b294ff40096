/*
 * Function2 that holds all arguments for FilterPanelItem and draws one option item when invoked
 * with a Composer. The captured code, label, two flags, two click callbacks and selected state are
 * forwarded in the item's parameter order.
 */
package app.ui.callbacks;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.melravel.reefcolor.ui.reef.FilterPreviewUiKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlin.Unit;

public final class OptionComposable implements Function2 {
    public final int code;
    public final String label;
    public final boolean flag1;
    public final boolean flag2;
    public final Function0 onClick1;
    public final Function0 onClick2;
    public final boolean selected;
    public final int changedFlags;
    /**
     * Unlike changedFlags, this second mask is forwarded exactly as given, without a bit set or
     * updateChangedFlags.
     */
    public final int changedFlags2;

    public OptionComposable(int code, String label, boolean flag1, boolean flag2, Function0 onClick1, Function0 onClick2, boolean selected, int changedFlags, int changedFlags2) {
        this.code = code;
        this.label = label;
        this.flag1 = flag1;
        this.flag2 = flag2;
        this.onClick1 = onClick1;
        this.onClick2 = onClick2;
        this.selected = selected;
        this.changedFlags = changedFlags;
        this.changedFlags2 = changedFlags2;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        // Only the first mask has its lowest bit set and passes through updateChangedFlags. The
        // second goes in untouched.
        FilterPreviewUiKt.FilterPanelItem(this.code, this.label, this.flag1, this.flag2, this.onClick1, this.onClick2, this.selected, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1), this.changedFlags2);
        return Unit.INSTANCE;
    }
}
