/*
 * Function2 that draws one of six small composables, chosen by mode, from a title, a visible flag,
 * a click callback and a changed mask. The composables are two editor chips or tabs, a profile
 * header, a pattern icon card, an option item and a sub-tab chip. Each branch sets the lowest bit
 * of changedFlags, passes it through updateChangedFlags, and calls its target with the three
 * values in that target's own parameter order.
 */
package app.ui.callbacks;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.melravel.reefcolor.ui.MineComponentsKt;
import com.melravel.reefcolor.ui.ReefComposablesKt;
import com.melravel.reefcolor.ui.reef.FilterPreviewUiKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlin.Unit;

public final class ToolbarComposable implements Function2 {
    public final int mode;
    public final String title;
    public final boolean visible;
    public final Function0 onClick;
    public final int changedFlags;

    /**
     * The first constructor takes the title first and the mode last, so any mode can be given
     * here, 2 included.
     */
    public ToolbarComposable(String title, boolean visible, Function0 onClick, int changedFlags, int mode) {
        this.mode = mode;
        this.title = title;
        this.visible = visible;
        this.onClick = onClick;
        this.changedFlags = changedFlags;
    }

    /**
     * This overload always selects mode 2, ProfileHeader.
     */
    public ToolbarComposable(boolean visible, String title, Function0 onClick, int changedFlags) {
        this.mode = 2;
        this.visible = visible;
        this.title = title;
        this.onClick = onClick;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int mode = this.mode;
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        switch (mode) {
            case 0:
                // EditorCategoryChip and EditorPrimaryTab take title, visible, onClick.
                // ProfileHeader takes visible first. The ReefComposablesKt targets take onClick
                // first.
                FilterPreviewUiKt.EditorCategoryChip(this.title, this.visible, this.onClick, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 1:
                FilterPreviewUiKt.EditorPrimaryTab(this.title, this.visible, this.onClick, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 2:
                MineComponentsKt.ProfileHeader(this.visible, this.title, this.onClick, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 3:
                ReefComposablesKt.patternIconCard(this.onClick, this.title, this.visible, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 4:
                ReefComposablesKt.optionItem(this.onClick, this.title, this.visible, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            // Any mode above 4 falls through to SubTabChip.
            default:
                ReefComposablesKt.SubTabChip(this.onClick, this.title, this.visible, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
        }
    }
}
