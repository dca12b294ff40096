/*
 * Builds the screen's two settings cards from one Context and one callback. A card kind hands
 * SettingsGroupCard a nested composable group whose body is a fresh instance of this class, so the
 * same arg and callback reach the rows. Each row kind turns string resources into SettingItem
 * values and gives every row a remembered ClickActionLambda made from the callback and a row
 * number: 6 for language, and 1 to 4 for feedback, about, agreement and policy. In kind 3 a padded
 * divider sits between consecutive rows.
 */
package com.melravel.reefcolor.ui

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import theme.ReefColors
import com.melravel.reefcolor.R
import com.melravel.reefcolor.RegionInfo
import kotlin.coroutines.CoroutineContext

/**
 * Kinds 0 and 1 render a card whose content is this class with kind 2 or 3. Kinds 2 and 3 render
 * the rows. Kind 4 forwards to BufferedChannel.c.
 */
// Compiled forms of the card and row composables, called below with an explicit composer.
private val settingsGroupCardCall: @Composable (@Composable () -> Unit) -> Unit = { content -> SettingsGroupCard(content) }
private val dividerCall: @Composable () -> Unit = {
    Divider(
        modifier = Modifier.padding(horizontal = 16.dp),
        color = ReefColors.dividerColor,
    )
}
private val settingItemRowCall: @Composable (SettingItem, () -> Unit) -> Unit = { item, onClick -> SettingItemRow(item, onClick) }

/**
 * arg holds a Context for kinds 0 to 3 and the element handed back for kind 4. callback may be
 * null, and for kind 4 a null callback means invoke does nothing but return Unit.
 */
@Suppress("UNCHECKED_CAST")
@OptIn(InternalComposeApi::class)
internal class SettingsItemLambda : (Any?, Any?, Any?) -> Any? {
    private val arg: Any?
    private val callback: ((Any?) -> Any?)?
    private val kind: Int
    /**
     * Used by the card and row kinds; a kind outside 0 to 3 built here lands in the final else
     * branch and is treated like kind 4.
     */
    constructor(arg: Any?, callback: ((Any?) -> Any?)?, kind: Int) {
        this.arg = arg
        this.callback = callback
        this.kind = kind
    }
    /**
     * Fixes kind 4; the callback comes first here, the reverse of the other constructor's order.
     */
    constructor(callback: ((Any?) -> Any?)?, arg: Any?) {
        this.arg = arg
        this.callback = callback
        this.kind = 4
    }
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (kind) {
            0 -> {
            val composer = p2 as Composer
            val changed = p3 as Int
            // shouldExecute is given whether the flags masked with 0x11 differ from 16, plus the
            // low bit. When it returns false, skipToGroupEnd below jumps past this group and its
            // earlier output is kept.
            if (composer.shouldExecute(changed and 0x11 != 16, changed and 1)) {
                // Trace start and end are both gated on isTraceInProgress, so each start is
                // matched by one end in the same run.
                if (isTraceInProgress()) traceEventStart(-2100026667, changed, -1, "com.melravel.reefcolor.ui.MineScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MineActivity.kt:449)")
                // The card content is a kind-2 instance carrying the same context and callback,
                // remembered under its own key; Compose calls a card's content with the composer
                // and flags alone.
                (settingsGroupCardCall as ComposableLambda)(composableLambda(composer, -1054719004, true) { c: Composer, f: Int -> SettingsItemLambda(arg as Context, callback, 2)(null, c, f) }, composer, 6)
                if (isTraceInProgress()) traceEventEnd()
            } else {
                composer.skipToGroupEnd()
            }
                // Card and row kinds return Unit whether the body ran or was skipped.
                return Unit
            }
            // Same as kind 0, but the nested group uses key -602507010, which is also the trace
            // key kind 3 reports; kind 0 pairs -1054719004 with kind 2 the same way.
            1 -> {
            val composer = p2 as Composer
            val changed = p3 as Int
            if (composer.shouldExecute(changed and 0x11 != 16, changed and 1)) {
                if (isTraceInProgress()) traceEventStart(-1191960273, changed, -1, "com.melravel.reefcolor.ui.MineScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MineActivity.kt:622)")
                (settingsGroupCardCall as ComposableLambda)(composableLambda(composer, -602507010, true) { c: Composer, f: Int -> SettingsItemLambda(arg as Context, callback, 3)(null, c, f) }, composer, 6)
                if (isTraceInProgress()) traceEventEnd()
            } else {
                composer.skipToGroupEnd()
            }
                return Unit
            }
            2 -> {
            val composer = p2 as Composer
            val changed = p3 as Int
            // 1 and changed is the same low bit the other kinds pass as changed and 1.
            if (composer.shouldExecute(changed and 0x11 != 16, 1 and changed)) {
                if (isTraceInProgress()) traceEventStart(-1054719004, changed, -1, "com.melravel.reefcolor.ui.MineScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MineActivity.kt:450)")
                // The item is rebuilt from the string resource on every run of the body; only the
                // click action is remembered.
                val item = SettingItem(
                    SettingItemType.TRANSLATE,
                    (arg as Context).getString(R.string.app_language),
                    iconRes = R.drawable.ic_a_language,
                )
                // changed(callback) stores the callback in the next slot and rememberedValue reads
                // the slot after it, so these calls must keep this order on every composition.
                val invalid = composer.changed(callback)
                var action = composer.rememberedValue()
                // Composer.Empty means the slot was never written, as on first composition. A new
                // action is also made when callback differs from last time; otherwise the row
                // receives the same action instance.
                if (invalid || action === Composer.Empty) {
                    val actionLambda = ClickActionLambda(callback, 6)
                    action = actionLambda
                    composer.updateRememberedValue(action)
                }
                (settingItemRowCall as ComposableLambda)(item, action as () -> Unit, composer, 0)
                if (isTraceInProgress()) traceEventEnd()
            } else {
                composer.skipToGroupEnd()
            }
                return Unit
            }
            3 -> {
            val composer = p2 as Composer
            val changed = p3 as Int
            if (composer.shouldExecute(changed and 0x11 != 16, changed and 1)) {
                if (isTraceInProgress()) traceEventStart(-602507010, changed, -1, "com.melravel.reefcolor.ui.MineScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MineActivity.kt:624)")
                val item = SettingItem(SettingItemType.FEEDBACK, (arg as Context).getString(R.string.app_feedback), iconRes = R.drawable.ic_feedback)
                // Each of the four rows keeps its own pair of slots, so their actions are
                // remembered separately but are all rebuilt together when callback changes.
                val invalid = composer.changed(callback)
                var action = composer.rememberedValue()
                if (invalid || action === Composer.Empty) {
                    val actionLambda = ClickActionLambda(callback, 1)
                    action = actionLambda
                    composer.updateRememberedValue(action)
                }
                (settingItemRowCall as ComposableLambda)(item, action as () -> Unit, composer, 0)
                (dividerCall as Function2<Composer, Int, Unit>)(composer, 0)
                val item1 = SettingItem(SettingItemType.AboutApp, (arg as Context).getString(R.string.app_about), iconRes = R.drawable.ic_about)
                val invalid1 = composer.changed(callback)
                var action1 = composer.rememberedValue()
                if (invalid1 || action1 === Composer.Empty) {
                    val actionLambda = ClickActionLambda(callback, 2)
                    action1 = actionLambda
                    composer.updateRememberedValue(action1)
                }
                (settingItemRowCall as ComposableLambda)(item1, action1 as () -> Unit, composer, 0)
                (dividerCall as Function2<Composer, Int, Unit>)(composer, 0)
                // Agreement and policy rows share one icon resource id.
                val item2 = SettingItem(SettingItemType.UserAgreement, (arg as Context).getString(R.string.app_eula), iconRes = 2131755208)
                val invalid2 = composer.changed(callback)
                var action2 = composer.rememberedValue()
                if (invalid2 || action2 === Composer.Empty) {
                    val actionLambda = ClickActionLambda(callback, 3)
                    action2 = actionLambda
                    composer.updateRememberedValue(action2)
                }
                (settingItemRowCall as ComposableLambda)(item2, action2 as () -> Unit, composer, 0)
                (dividerCall as Function2<Composer, Int, Unit>)(composer, 0)
                val item3 = SettingItem(SettingItemType.PrivacyPolicy, (arg as Context).getString(R.string.app_policy), iconRes = 2131755208)
                val invalid3 = composer.changed(callback)
                var action3 = composer.rememberedValue()
                if (invalid3 || action3 === Composer.Empty) {
                    val actionLambda = ClickActionLambda(callback, 4)
                    action3 = actionLambda
                    composer.updateRememberedValue(action3)
                }
                (settingItemRowCall as ComposableLambda)(item3, action3 as () -> Unit, composer, 0)
                val region = RegionInfo.getRegionCode()
                composer.startReplaceGroup(-641835740)
                composer.endReplaceGroup()
                // Trace end comes after the last row, so the traced span covers all four rows and
                // their dividers.
                if (isTraceInProgress()) traceEventEnd()
            } else {
                composer.skipToGroupEnd()
            }
                return Unit
            }
            else -> {
            // Kind 4 requires p1 to be a Throwable and p3 a CoroutineContext: the undelivered
            // element arg is handed to the channel's callback.
            val t = p1 as Throwable
            val coroutineContext = p3 as CoroutineContext
            // With a null callback nothing is invoked and Unit is still returned.
            callback?.invoke(arg)
            return Unit
            }
        }
    }
}
