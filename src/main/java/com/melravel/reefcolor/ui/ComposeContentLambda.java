/*
 * Composable lambda that holds a flag, two untyped slots and saved changed bits, and dispatches on
 * kind to one of five composables. Kind 0 calls customSwitch, 1 calls SelectionItemRow, 2 calls
 * layoutOptionsRow, 3 calls SegmentedSwitch and any other kind calls ProtocolCheckbox. The typed
 * constructors fix kind at 4, 1 or 2, and the general constructor takes it from its caller. The
 * typed invoke casts each slot to what the chosen composable expects.
 */
package com.melravel.reefcolor.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.melravel.reefcolor.ui.watermark.LayoutType;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ComposeContentLambda implements Function2 {
    public final int kind;
    public final boolean flag;
    public final int flags;
    public final Object callback;
    public final Object content;

    public ComposeContentLambda(boolean flag, String text, Function1 callback, int flags) {
        this.kind = 4;
        this.flag = flag;
        this.content = text;
        this.callback = callback;
        this.flags = flags;
    }

    /**
     * The caller must fill callback and content to fit the kind. For example, kind 0 needs a
     * Function1 callback and a Modifier.Companion content, and kind 3 needs two Function0 values.
     */
    public ComposeContentLambda(boolean flag, Function callback, Object content, int flags, int kind) {
        this.kind = kind;
        this.flag = flag;
        this.callback = callback;
        this.content = content;
        this.flags = flags;
    }

    /**
     * Here the callback slot holds the SelectionItem and the content slot holds the action, and
     * the kind 1 branch reads them that way.
     */
    public ComposeContentLambda(SelectionItem selectionItem, boolean flag, Function0 action, int flags) {
        this.kind = 1;
        this.callback = selectionItem;
        this.flag = flag;
        this.content = action;
        this.flags = flags;
    }

    public ComposeContentLambda(LayoutType layoutType, boolean flag, Function1 callback, int flags) {
        this.kind = 2;
        this.content = layoutType;
        this.flag = flag;
        this.callback = callback;
        this.flags = flags;
    }

    public final Object invoke(Object composer, Object changed) {
        switch (this.kind) {
            case 0:
                invoke((Composer) composer, ((Integer) changed).intValue());
                return Unit.INSTANCE;
            case 1:
                invoke((Composer) composer, ((Integer) changed).intValue());
                return Unit.INSTANCE;
            case 2:
                invoke((Composer) composer, ((Integer) changed).intValue());
                return Unit.INSTANCE;
            case 3:
                invoke((Composer) composer, ((Integer) changed).intValue());
                return Unit.INSTANCE;
            default:
                invoke((Composer) composer, ((Integer) changed).intValue());
                return Unit.INSTANCE;
        }
    }

    public final void invoke(Composer composer, int changedFlags) {
        int kind = this.kind;
        Object callback = this.callback;
        Object content = this.content;
        int flags = this.flags;
        boolean flag = this.flag;
        switch (kind) {
            case 0:
                // Each branch passes the saved flags with the low bit set through
                // updateChangedFlags, so the restarted composable recomposes.
                MineComponentsKt.customSwitch(flag, (Function1) callback, (Modifier.Companion) content, composer, RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                break;
            case 1:
                SelectionScreens.SelectionItemRow((SelectionItem) callback, flag, (Function0) content, composer, RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                break;
            case 2:
                ReefComposablesKt.layoutOptionsRow((LayoutType) content, flag, (Function1) callback, composer, RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                break;
            case 3:
                ReefComposablesKt.SegmentedSwitch(flag, (Function0) callback, (Function0) content, composer, RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                break;
            default:
                com.melravel.reefcolor.ui.account.AccountUIComponentsKt.ProtocolCheckbox(flag, (String) content, (Function1) callback, composer, RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                break;
        }
    }
}
