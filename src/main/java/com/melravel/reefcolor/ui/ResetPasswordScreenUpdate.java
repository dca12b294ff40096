/*
 * One class serves seven different recompose callbacks. Each constructor fixes kind to a value
 * from 0 to 6 and stores its arguments in the shared fields first, second, action and flag. invoke
 * switches on kind, casts first and second back to the types that constructor accepted, and calls
 * the matching composable with the Composer passed in. Because kind is set only by these
 * constructors, the casts match whenever the object was built through them.
 */
package com.melravel.reefcolor.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.ui.Modifier;

import com.melravel.reefcolor.ui.account.AccountViewModel;
import com.melravel.reefcolor.ui.account.ResetPasswordScreenKt;
import com.melravel.reefcolor.ui.feedback.FeedbackComposablesKt;

import kotlin.Unit;

/**
 * Recomposes one of several composables; the constructor used decides the kind.
 */
public final class ResetPasswordScreenUpdate implements kotlin.jvm.functions.Function2 {
    public final int kind;
    /**
     * Its type depends on kind: Modifier for kinds 1 and 5, String for 3 and 4, Function0 for 0,
     * ComposableLambda for 2 and Function1 for 6.
     */
    public final Object second;
    public final boolean flag;
    public final kotlin.jvm.functions.Function0 action;
    /**
     * Function0 for kinds 0, 1, 2 and 6, String for 3 and 5, and AccountViewModel for 4.
     */
    public final Object first;
    public final int changedFlags;

    /**
     * Kind 1, primaryTabActionBar: the modifier goes to second and the second action to first.
     */
    public ResetPasswordScreenUpdate(Modifier modifier, boolean flag, kotlin.jvm.functions.Function0 action, kotlin.jvm.functions.Function0 action2, int changedFlags) {
        this.kind = 1;
        this.second = modifier;
        this.flag = flag;
        this.action = action;
        this.first = action2;
        this.changedFlags = changedFlags;
    }

    /**
     * Kind 4, ResetPasswordScreen: the view model is kept in first and the string in second.
     */
    public ResetPasswordScreenUpdate(AccountViewModel accountViewModel, boolean flag, String str, kotlin.jvm.functions.Function0 action, int changedFlags) {
        this.kind = 4;
        this.first = accountViewModel;
        this.flag = flag;
        this.second = str;
        this.action = action;
        this.changedFlags = changedFlags;
    }

    /**
     * Kind 6, the default branch of invoke, FeedbackScreen: the Function1 is kept in second and
     * the second Function0 in first.
     */
    public ResetPasswordScreenUpdate(kotlin.jvm.functions.Function0 action, kotlin.jvm.functions.Function1 valueCallback, kotlin.jvm.functions.Function0 action2, boolean flag, int changedFlags) {
        this.kind = 6;
        this.action = action;
        this.second = valueCallback;
        this.first = action2;
        this.flag = flag;
        this.changedFlags = changedFlags;
    }

    /**
     * Kind 0, TopBar: the second and third actions go to first and second, in that order.
     */
    public ResetPasswordScreenUpdate(kotlin.jvm.functions.Function0 action, boolean flag, kotlin.jvm.functions.Function0 action2, kotlin.jvm.functions.Function0 action3, int changedFlags) {
        this.kind = 0;
        this.action = action;
        this.flag = flag;
        this.first = action2;
        this.second = action3;
        this.changedFlags = changedFlags;
    }

    /**
     * Kind 3, framePresetCard: the two strings keep their order in first and second.
     */
    public ResetPasswordScreenUpdate(String str, String str2, boolean flag, kotlin.jvm.functions.Function0 action, int changedFlags) {
        this.kind = 3;
        this.first = str;
        this.second = str2;
        this.flag = flag;
        this.action = action;
        this.changedFlags = changedFlags;
    }

    /**
     * Kind 5, FeedbackTypeButton: the string is in first and the modifier in second, which invoke
     * passes last.
     */
    public ResetPasswordScreenUpdate(String str, boolean flag, kotlin.jvm.functions.Function0 action, Modifier modifier, int changedFlags) {
        this.kind = 5;
        this.first = str;
        this.flag = flag;
        this.action = action;
        this.second = modifier;
        this.changedFlags = changedFlags;
    }

    /**
     * Kind 2, editorSubTabRow: the second action goes to first and the composable lambda to
     * second.
     */
    public ResetPasswordScreenUpdate(boolean flag, kotlin.jvm.functions.Function0 action, kotlin.jvm.functions.Function0 action2, ComposableLambda composableLambda, int changedFlags) {
        this.kind = 2;
        this.flag = flag;
        this.action = action;
        this.first = action2;
        this.second = composableLambda;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Any kind other than 0 to 5 falls to the FeedbackScreen branch, so a new constructor
        // needs its own case above the default.
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                // In every branch, bit 0 is ORed into the saved flags to force a rerun, then
                // updateChangedFlags adjusts them; the Integer argument is only type-checked.
                int iUpdateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                ReefComposablesKt.TopBar(this.action, this.flag, (kotlin.jvm.functions.Function0) this.first, (kotlin.jvm.functions.Function0) this.second, composer, iUpdateChangedFlags);
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).getClass();
                int iUpdateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                kotlin.jvm.functions.Function0 action = this.action;
                kotlin.jvm.functions.Function0 action2 = (kotlin.jvm.functions.Function0) this.first;
                ReefComposablesKt.primaryTabActionBar((Modifier) this.second, this.flag, action, action2, composer2, iUpdateChangedFlags2);
                return Unit.INSTANCE;
            case 2:
                Composer composer3 = (Composer) obj;
                ((Integer) obj2).getClass();
                int iUpdateChangedFlags3 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                kotlin.jvm.functions.Function0 action3 = (kotlin.jvm.functions.Function0) this.first;
                ComposableLambda composableLambda = (ComposableLambda) this.second;
                ReefComposablesKt.editorSubTabRow(this.flag, this.action, action3, composableLambda, composer3, iUpdateChangedFlags3);
                return Unit.INSTANCE;
            case 3:
                Composer composer4 = (Composer) obj;
                ((Integer) obj2).intValue();
                int iUpdateChangedFlags4 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                ReefComposablesKt.framePresetCard((String) this.first, (String) this.second, this.flag, this.action, composer4, iUpdateChangedFlags4);
                return Unit.INSTANCE;
            case 4:
                Composer composer5 = (Composer) obj;
                ((Integer) obj2).getClass();
                int iUpdateChangedFlags5 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                String str = (String) this.second;
                kotlin.jvm.functions.Function0 action4 = this.action;
                ResetPasswordScreenKt.ResetPasswordScreen((AccountViewModel) this.first, this.flag, str, action4, composer5, iUpdateChangedFlags5);
                return Unit.INSTANCE;
            case 5:
                Composer composer6 = (Composer) obj;
                ((Integer) obj2).getClass();
                int iUpdateChangedFlags6 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                String str2 = (String) this.first;
                kotlin.jvm.functions.Function0 action5 = this.action;
                Modifier modifier = (Modifier) this.second;
                FeedbackComposablesKt.FeedbackTypeButton(str2, this.flag, action5, modifier, composer6, iUpdateChangedFlags6);
                return Unit.INSTANCE;
            // Reached only for kind 6, the sole constructor value that no case names.
            default:
                Composer composer7 = (Composer) obj;
                ((Integer) obj2).getClass();
                int iUpdateChangedFlags7 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                kotlin.jvm.functions.Function0 action6 = (kotlin.jvm.functions.Function0) this.first;
                boolean zBooleanValue = this.flag;
                FeedbackComposablesKt.FeedbackScreen(this.action, (kotlin.jvm.functions.Function1) this.second, action6, zBooleanValue, composer7, iUpdateChangedFlags7);
                return Unit.INSTANCE;
        }
    }
}
