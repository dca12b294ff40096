// CombinedContext is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.callbacks

import android.graphics.Bitmap
import androidx.camera.camera2.adapter.EncoderProfilesProviderAdapter
import androidx.camera.core.impl.Quirks
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import theme.ReefColors as Palette
import com.melravel.reefcolor.R
import com.melravel.reefcolor.ui.account.AccountTheme as AccountColors
import com.melravel.reefcolor.ui.account.DeletionPoint as BulletPoint
import kotlin.coroutines.CombinedContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CopyableThreadContextElement
import java.util.AbstractMap

// Two-argument lambda; [type] selects which body runs.
@OptIn(InternalComposeApi::class)
class FunctionDispatch2(val type: Int) : Function2<Any?, Any?, Any?> {
    /**
     * Each branch casts both arguments to the types it expects, so a mismatched argument throws
     * ClassCastException. Branches 1, 2, 18, 19 and the fallback take an (accumulator, element)
     * pair, the shape of a CoroutineContext.fold operation. Any type outside 0 to 21 reaches the
     * fallback, which casts the second argument to an element and returns the Int accumulator plus
     * one, so folding from 0 counts the elements.
     */
    override fun invoke(args: Any?, kData: Any?): Any? = when (type) {
        // Only checks that the first argument is a Boolean and the second a nullable Bitmap, then
        // returns Unit; a null Bitmap passes the cast.
        0 -> { (args as Boolean); (kData as Bitmap?); Unit }
        // Builds a comma-separated listing: with an empty accumulator the element's own text is
        // returned, otherwise the element is appended after a comma; folding elements A then B
        // from an empty string yields "A" and then "A, B".
        1 ->
            { val acc = args as String
                val element = kData as CoroutineContext.Element
                if (acc.isEmpty()) element.toString() else "$acc, $element" }
        // Adds the element to the left context so that an element with the same key is replaced
        // and any ContinuationInterceptor ends up as the last, outermost element.
        2 ->
            { val left = args as CoroutineContext
                val element = kData as CoroutineContext.Element
                // Dropping any existing element that shares the element's key means that adding a
                // second element of one key replaces the first rather than keeping both.
                val removed = left.minusKey(element.key)
                // If nothing else remains, the element alone is the whole context.
                if (removed === EmptyCoroutineContext) {
                    element
                } else {
                    // Without an interceptor the element is simply appended on the right.
                    val interceptor = removed[ContinuationInterceptor]
                    if (interceptor == null) {
                        CombinedContext(removed, element)
                    } else {
                        val leftMinusInterceptor = removed.minusKey(ContinuationInterceptor)
                        // If the interceptor was the only other element, the result is the element
                        // followed by the interceptor.
                        if (leftMinusInterceptor === EmptyCoroutineContext) {
                            CombinedContext(element, interceptor)
                        } else {
                            CombinedContext(CombinedContext(leftMinusInterceptor, element), interceptor)
                        }
                    }
                } }
        // Constructs an EncoderProfilesProviderAdapter from a String and a Quirks argument and
        // returns it.
        3 -> EncoderProfilesProviderAdapter((args as String), (kData as Quirks))
        // Composable body with the composer as the first argument and the change bits as the
        // second. shouldExecute is told whether the low two bits of changed differ from 2, plus
        // bit 0. With changed = 2 both are false, and if the composer allows skipping, the else
        // branch calls skipToGroupEnd and emits nothing new. With changed = 3 the first value is
        // true and the body runs.
        4 -> { val composer = args as Composer; val changed = kData as Int
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                // Trace events are emitted only while a trace is running, and each start is
                // matched by the end after the content so the trace sections stay balanced.
                if (isTraceInProgress()) traceEventStart(-565586152, changed, -1, "com.melravel.reefcolor.ui.ComposableSingletons\$SelectionListActivityKt.lambda\$-565586152.<anonymous> (SelectionListActivity.kt:135)")
                // compose hands the content this same composer and changed value; here it draws a
                // 24 dp back-arrow icon with no content description.
                compose(composer, changed) {
                    Icon(painter = painterResource(R.drawable.ic_arrow_back), contentDescription = null,
                        modifier = Modifier.size(24.dp), tint = Palette.backIconTint)
                }
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            Unit }
        // Same gate and tracing as branch 4, drawing a close icon labelled for cancelling the
        // secondary tab.
        5 -> { val composer = args as Composer; val changed = kData as Int
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (isTraceInProgress()) traceEventStart(1322636688, changed, -1, "com.melravel.reefcolor.ui.ComposableSingletons\$WatermarkSettingsActivityKt.lambda\$1322636688.<anonymous> (WatermarkSettingsActivity.kt:1162)")
                compose(composer, changed) {
                    Icon(imageVector = Icons.Filled.Close, contentDescription = "Cancel secondary tab",
                        tint = Palette.secondaryTabIconTint)
                }
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            Unit }
        // Same shape as branch 5, with a check icon labelled for confirming.
        6 -> { val composer = args as Composer; val changed = kData as Int
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (isTraceInProgress()) traceEventStart(-924821319, changed, -1, "com.melravel.reefcolor.ui.ComposableSingletons\$WatermarkSettingsActivityKt.lambda\$-924821319.<anonymous> (WatermarkSettingsActivity.kt:1179)")
                compose(composer, changed) {
                    Icon(imageVector = Icons.Filled.Check, contentDescription = "Confirm secondary tab",
                        tint = Palette.secondaryTabIconTint)
                }
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            Unit }
        // Shows a loading message centred in a box that fills the available space with 16 dp
        // padding.
        7 -> { val composer = args as Composer; val changed = kData as Int
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (isTraceInProgress()) traceEventStart(1293085880, changed, -1, "com.melravel.reefcolor.ui.ComposableSingletons\$WatermarkSettingsActivityKt.lambda\$1293085880.<anonymous> (WatermarkSettingsActivity.kt:2065)")
                compose(composer, changed) {
                    Box(modifier = Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.Center) {
                        Text(text = stringResource(R.string.wm_loading), color = Color(0x80FFFFFF), fontSize = 14.sp)
                    }
                }
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            Unit }
        // Same argument checks as branch 0, returning Unit.
        8 -> { (args as Boolean); (kData as Bitmap?); Unit }
        // Bold, centred profile section heading that spans the full width with 8 dp top padding.
        9 -> { val composer = args as Composer; val changed = kData as Int
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (isTraceInProgress()) traceEventStart(1603791101, changed, -1, "com.melravel.reefcolor.ui.account.ComposableSingletons\$AccountUIComponentsKt.lambda\$1603791101.<anonymous> (AccountUIComponents.kt:496)")
                compose(composer, changed) {
                    Text(text = stringResource(R.string.account_section_profile), fontSize = 22.sp,
                        fontWeight = FontWeight.Bold, color = Color(0xFF333333),
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                        textAlign = TextAlign.Center)
                }
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            Unit }
        // Only opens and closes the trace section; when executed it emits no UI.
        10 -> { val composer = args as Composer; val changed = kData as Int
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (isTraceInProgress()) traceEventStart(1100137541, changed, -1, "com.melravel.reefcolor.ui.account.ComposableSingletons\$DeleteAccountActivityKt.lambda\$1100137541.<anonymous> (DeleteAccountActivity.kt:136)")
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            Unit }
        // Back icon with a "Back" content description, unlike branches 4, 13 and 15, which pass
        // null.
        11 -> { val composer = args as Composer; val changed = kData as Int
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (isTraceInProgress()) traceEventStart(2034762211, changed, -1, "com.melravel.reefcolor.ui.account.ComposableSingletons\$DeleteAccountActivityKt.lambda\$2034762211.<anonymous> (DeleteAccountActivity.kt:139)")
                compose(composer, changed) {
                    Icon(painter = painterResource(R.drawable.ic_arrow_back), contentDescription = "Back",
                        tint = AccountColors.backIconTint)
                }
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            Unit }
        // Three warning bullet points stacked in a column with 16 dp padding, in the order of
        // their string resources.
        12 -> { val composer = args as Composer; val changed = kData as Int
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (isTraceInProgress()) traceEventStart(-406866742, changed, -1, "com.melravel.reefcolor.ui.account.ComposableSingletons\$DeleteAccountActivityKt.lambda\$-406866742.<anonymous> (DeleteAccountActivity.kt:350)")
                compose(composer, changed) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        BulletPoint(stringResource(R.string.delete_account_card_warning_1))
                        BulletPoint(stringResource(R.string.delete_account_card_warning_2))
                        BulletPoint(stringResource(R.string.delete_account_card_warning_3))
                    }
                }
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            Unit }
        // Back icon at 24 dp using the account colours, with no content description.
        13 -> { val composer = args as Composer; val changed = kData as Int
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (isTraceInProgress()) traceEventStart(-2084058992, changed, -1, "com.melravel.reefcolor.ui.account.ComposableSingletons\$ResetPasswordActivityKt.lambda\$-2084058992.<anonymous> (ResetPasswordActivity.kt:134)")
                compose(composer, changed) {
                    Icon(painter = painterResource(id = R.drawable.ic_arrow_back),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = AccountColors.backIconTint)
                }
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            Unit }
        // Back icon at 24 dp with a "Back" description and the account tint.
        14 -> { val composer = args as Composer; val changed = kData as Int
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (isTraceInProgress()) traceEventStart(-1018292421, changed, -1, "com.melravel.reefcolor.ui.account.ComposableSingletons\$UserInfoActivityKt.lambda\$-1018292421.<anonymous> (UserInfoActivity.kt:123)")
                compose(composer, changed) {
                    Icon(painter = painterResource(R.drawable.ic_arrow_back), contentDescription = "Back", modifier = Modifier.size(24.dp), tint = AccountColors.backIconTint)
                }
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            Unit }
        // Same 24 dp back icon as branch 13, built from the resource id without a named argument.
        15 -> { val composer = args as Composer; val changed = kData as Int
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (isTraceInProgress()) traceEventStart(-1208628161, changed, -1, "com.melravel.reefcolor.ui.account.ComposableSingletons\$VerificationActivityKt.lambda\$-1208628161.<anonymous> (VerificationActivity.kt:154)")
                compose(composer, changed) {
                    Icon(painter = painterResource(R.drawable.ic_arrow_back), contentDescription = null, modifier = Modifier.size(24.dp), tint = AccountColors.backIconTint)
                }
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            Unit }
        // Reads the current Context from LocalContext through the composer before the content
        // runs, then resolves the label with getString on that context instead of stringResource.
        16 -> { val composer = args as Composer; val changed = kData as Int
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (isTraceInProgress()) traceEventStart(-1652316046, changed, -1, "com.melravel.reefcolor.ui.feedback.ComposableSingletons\$FeedbackActivityKt.lambda\$-1652316046.<anonymous> (FeedbackActivity.kt:171)")
                val ctx = composer.consume(LocalContext)
                compose(composer, changed) {
                    Text(text = ctx.getString(R.string.feedback_type_label), color = Color(0xFF666666), fontSize = 14.sp)
                }
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            Unit }
        // Same as branch 16, for the status label.
        17 -> { val composer = args as Composer; val changed = kData as Int
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (isTraceInProgress()) traceEventStart(-907981463, changed, -1, "com.melravel.reefcolor.ui.feedback.ComposableSingletons\$FeedbackActivityKt.lambda\$-907981463.<anonymous> (FeedbackActivity.kt:203)")
                val ctx = composer.consume(LocalContext)
                compose(composer, changed) {
                    Text(text = ctx.getString(R.string.feedback_status_label), color = Color(0xFF666666), fontSize = 14.sp)
                }
                if (isTraceInProgress()) traceEventEnd()
            } else composer.skipToGroupEnd()
            Unit }
        // Fold predicate: once the accumulator is true it stays true, so folding from false
        // answers whether any element is a CopyableThreadContextElement.
        18 -> (args as Boolean) || (kData as CoroutineContext.Element) is CopyableThreadContextElement<*>
        // Fold that rebuilds a context. Copyable thread-context elements are added as the result
        // of copyForChild, and all other elements are added unchanged, so folding into a target
        // context carries every element over.
        19 -> { val element = kData as CoroutineContext.Element
            if (element is CopyableThreadContextElement<*>) (args as CoroutineContext) + element.copyForChild() else (args as CoroutineContext) + element }
        // Returns the first argument and ignores the second.
        20 -> args
        // Pairs the two arguments into an immutable map entry, with the first argument as the key.
        21 -> AbstractMap.SimpleImmutableEntry(args, kData)
        else -> { (kData as CoroutineContext.Element); (args as Int) + 1 }
    }

    /** Runs [content] with the composer and change flags this lambda was invoked with. */
    @Suppress("UNCHECKED_CAST")
    private fun compose(composer: Composer, changed: Int, content: @Composable () -> Unit) {
        (content as (Composer, Int) -> Unit).invoke(composer, changed)
    }
}
