/*
 * Re-invokes one of twelve composable functions with two captured arguments, the current Composer
 * and an adjusted flags value, so one Function2 type serves many call sites. The index chosen at
 * construction picks the function, and first and second are cast to the parameter types that
 * function expects. Each branch returns Unit. The Integer passed as the second invoke argument is
 * unboxed but its value is not used; the captured flags are used instead.
 */
package app.callbacks;

import kotlin.Unit;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.melravel.reefcolor.ui.ConfigItem;
import com.melravel.reefcolor.ui.FunctionSettingUiKt;
import com.melravel.reefcolor.ui.MineComponentsKt;
import com.melravel.reefcolor.ui.SettingItem;
import com.melravel.reefcolor.ui.SettingSection;
import com.melravel.reefcolor.ui.SettingsColors;
import com.melravel.reefcolor.ui.about.AboutActivity;
import com.melravel.reefcolor.ui.account.AccountUIComponentsKt;
import com.melravel.reefcolor.ui.account.AccountViewModel;
import com.melravel.reefcolor.ui.account.DeleteAccountStepsKt;
import com.melravel.reefcolor.ui.account.UserInfoActivityKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ComposeContentLambda implements Function2 {
    public final Object first;
    public final Object second;
    /**
     * Changed-flags value captured with the arguments; each branch sets its lowest bit before
     * passing it through updateChangedFlags, so for flags 6 the value given to updateChangedFlags
     * is 7.
     */
    public final int flags;
    /**
     * Selects the branch in invoke: 0 through 10 each name one function, and any other value,
     * negative ones included, falls to the default branch that calls InfoItem.
     */
    public final int index;

    /**
     * Nothing is checked here; a mismatch between index and the types of first and second shows up
     * only in invoke, as a ClassCastException.
     */
    public ComposeContentLambda(Object first, Object second, int flags, int index) {
        this.index = index;
        this.first = first;
        this.second = second;
        this.flags = flags;
    }

    /**
     * composer must be a Composer and the second argument a non-null Integer, because each branch
     * casts and unboxes them before its call.
     */
    @Override
    public final Object invoke(Object composer, Object invoke) {
        Unit unit = Unit.INSTANCE;
        Object second = this.second;
        Object first = this.first;
        int flags = this.flags;
        int index = this.index;
        Composer p0 = (Composer) composer;
        Integer integer = (Integer) invoke;
        switch (index) {
            // The screen is called as an instance method, so first must be the AboutActivity
            // itself and second the Function0 it takes.
            case 0: {
                integer.intValue();
                int initialCount = AboutActivity.INITIAL_COUNT;
                int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
                ((AboutActivity) first).AboutScreen((Function0) second, p0, updatedFlags);
                return unit;
            }
            // Cases 1 to 6 share one shape: a settings model as first and the SettingsColors to
            // draw it with as second; only the model subtype and the target function differ.
            case 1: {
                integer.intValue();
                int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
                FunctionSettingUiKt.radioGroupSettingItem((ConfigItem.RadioGroup) first, (SettingsColors) second, p0, updatedFlags);
                return unit;
            }
            case 2: {
                integer.intValue();
                int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
                FunctionSettingUiKt.switchSettingItem((ConfigItem.Switch) first, (SettingsColors) second, p0, updatedFlags);
                return unit;
            }
            case 3: {
                integer.intValue();
                int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
                FunctionSettingUiKt.settingSectionView((SettingSection) first, (SettingsColors) second, p0, updatedFlags);
                return unit;
            }
            case 4: {
                integer.intValue();
                int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
                FunctionSettingUiKt.settingItemView((ConfigItem) first, (SettingsColors) second, p0, updatedFlags);
                return unit;
            }
            case 5: {
                integer.intValue();
                int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
                FunctionSettingUiKt.sliderSettingItem((ConfigItem.Slider) first, (SettingsColors) second, p0, updatedFlags);
                return unit;
            }
            case 6: {
                integer.intValue();
                int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
                FunctionSettingUiKt.textSettingItem((ConfigItem.Text) first, (SettingsColors) second, p0, updatedFlags);
                return unit;
            }
            // first is the SettingItem model and second the Function0 handed to the row.
            case 7: {
                integer.intValue();
                int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
                MineComponentsKt.settingItemRow((SettingItem) first, (Function0) second, p0, updatedFlags);
                return unit;
            }
            // The only branch that passes a value after the flags, a constant 0; second must be
            // Modifier.Companion itself, not an arbitrary Modifier.
            case 8: {
                integer.intValue();
                int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
                AccountUIComponentsKt.DisabledButton((String) first, (Modifier.Companion) second, p0, updatedFlags, 0);
                return unit;
            }
            case 9: {
                integer.intValue();
                int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
                DeleteAccountStepsKt.ConfirmDeletionStep((String) first, (Function0) second, p0, updatedFlags);
                return unit;
            }
            case 10: {
                integer.intValue();
                int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
                UserInfoActivityKt.UserInfoScreen((AccountViewModel) first, (Function0) second, p0, updatedFlags);
                return unit;
            }
            // Both captured values must be Strings here, since they fill the two String parameters
            // of InfoItem.
            default: {
                integer.intValue();
                int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
                UserInfoActivityKt.InfoItem((String) first, (String) second, p0, updatedFlags);
                return unit;
            }
        }
    }
}
