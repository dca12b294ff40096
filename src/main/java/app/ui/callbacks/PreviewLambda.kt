/*
 * Runs one of four behaviours, chosen by mode, behind a single two-argument function, and the
 * three stored fields are read as different types in each mode. Mode 0 is a plain callback that
 * takes a filter name; if it matches the view model's current filter, it bumps a shared counter
 * and calls the action with true. Mode 1, mode 2 and every other value are composable bodies
 * called with a Composer and a change mask. They draw a lazy selection list, a preview card
 * showing either a bitmap or an image source, and a row of two dialog buttons. Each composable
 * mode first checks shouldExecute. It then either runs its body between optional trace markers or
 * skips its group.
 */
package app.ui.callbacks

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import com.melravel.reefcolor.ui.SizeChangedCallback as LayoutPositionLambda
import androidx.compose.ui.layout.LayoutCoordinates
import com.melravel.reefcolor.ui.account.AccountComposableLambdas
import com.melravel.reefcolor.ui.account.AccountTheme
import com.melravel.reefcolor.ui.account.ButtonContentLambda
import com.melravel.reefcolor.ui.reef.FilterPreviewViewModel
import images.SourceImage

/**
 * value, action and extra hold different types in each mode: value is a view model, list, bitmap
 * or click callback, and extra is a counter state, string or image source. invoke casts them
 * without checks, so a type mismatch throws ClassCastException.
 */
@OptIn(InternalComposeApi::class)
class PreviewLambda(
    val value: Any?,
    val action: Function<*>,
    val extra: Any?,
    val mode: Int
) : (Any?, Any?) -> Any? {

    /**
     * This is the only typed constructor and it always sets mode 1; the other modes go through the
     * primary constructor and must pass matching types.
     */
    constructor(value: List<*>, extra: String, action: Function1<*, *>) : this(value, action, extra, 1)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (mode) {
            0 -> { // Bumps the counter when the fitted filter is the one being previewed
                val name = p1 as String
                // p2 is ignored here. If the current filter is "Coral" and p1 is "Coral", a
                // counter at 3 becomes 4 and action(true) runs; any other name does nothing.
                if ((value as FilterPreviewViewModel).currentFilterName() == name) {
                    val key = extra as MutableState<Int>
                    // Writing a new value to the state lets composables that read it recompose.
                    key.value += 1
                    (action as (Boolean) -> Unit).invoke(true)
                }
                return Unit
            }
            1 -> { // Selection list
                val composer = p1 as Composer
                val changed = p2 as Int
                // Same skip rule as the other composable modes: the body runs unless the low two
                // bits of changed are 2 and the composer allows skipping.
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            -209066825, changed, -1,
                            "com.melravel.reefcolor.ui.SelectionListScreen.<anonymous>.<anonymous> (SelectionListActivity.kt:162)"
                        )
                    }
                    val content: @Composable () -> Unit = {
                        val modifier = Modifier.fillMaxWidth()
                        val builder = extra as String
                        val callback = action as Function1<*, *>
                        LazyColumn(
                            modifier,
                            content = remember(value, builder, callback) {
                                // remember compares its keys by equality, so the list content
                                // builder is rebuilt only when the list, the string or the
                                // callback changes.
                                ComposeCallback2(value, builder, 8, callback)
                            } as LazyListScope.() -> Unit
                        )
                    }
                    // The composable body runs on the composer handed to this lambda
                    (content as (Composer, Int) -> Unit).invoke(composer, changed)
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            2 -> { // Preview card: the bitmap if present, else the image source
                val composer = p1 as Composer
                val changed = p2 as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            -1282134434, changed, -1,
                            "com.melravel.reefcolor.ui.PreviewCard.<anonymous> (WatermarkSettingsActivity.kt:1304)"
                        )
                    }
                    val content: @Composable () -> Unit = {
                        val modifier = Modifier.fillMaxSize()
                        Box(modifier, contentAlignment = Alignment.BottomCenter) {
                            // An empty full-size box is drawn first, so it sits under whichever
                            // image follows.
                            Box(Modifier.fillMaxSize())
                            // The bitmap takes precedence, and extra is read only when value is
                            // null.
                            val bitmap = value as Bitmap?
                            val callback = action as (Int, Int) -> Any?
                            if (bitmap != null) {
                                val bitmap2 = bitmap.asImageBitmap()
                                // The position callback wrapper is remembered per callback, in a
                                // slot separate from the one in the other branch.
                                val modifier2 = Modifier.fillMaxSize().onGloballyPositioned(
                                    remember(callback) { LayoutPositionLambda(callback, 0) } as (LayoutCoordinates) -> Unit
                                )
                                Image(
                                    bitmap2, null, modifier2,
                                    contentScale = ContentScale.Fit,
                                    filterQuality = FilterQuality.High
                                )
                            } else {
                                val imageSource = extra as String?
                                if (imageSource != null && imageSource.isNotBlank()) {
                                    val modifier2 = Modifier.fillMaxSize().onGloballyPositioned(
                                        remember(callback) { LayoutPositionLambda(callback, 1) } as (LayoutCoordinates) -> Unit
                                    )
                                    SourceImage(imageSource, null, modifier2, ContentScale.Fit)
                                }
                            }
                        }
                    }
                    (content as (Composer, Int) -> Unit).invoke(composer, changed)
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            else -> { // Protocol dialog buttons
                val composer = p1 as Composer
                val changed = p2 as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            -1073735745, changed, -1,
                            "com.melravel.reefcolor.ui.account.ProtocolDialog.<anonymous> (AccountUIComponents.kt:459)"
                        )
                    }
                    // The row is padded 16dp on the left, top and right and 24dp at the bottom,
                    // with 16dp between the buttons. The weights split what is left in a 1:1.8
                    // ratio. On a row 360dp wide, removing 32dp of side padding and 16dp of
                    // spacing leaves 312dp, which gives about 111dp and 201dp.
                    val content: @Composable () -> Unit = {
                        val modifier = Modifier.fillMaxWidth()
                        val modifier2 = modifier.padding(16.dp, 16.dp, 16.dp, 24.dp)
                        Row(modifier2, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                            // value is the left button's click handler, and its content is a fixed
                            // shared lambda.
                            Button(
                                value as () -> Unit,
                                Modifier.weight(1f).height(50.dp),
                                elevation = null,
                                shape = RoundedCornerShape(12.dp),
                                colors = ButtonDefaults.buttonColors(Color(0xFFF2F2F2)),
                                content = AccountComposableLambdas.leftButtonContent
                            )
                            // action is the right button's click handler. Its label comes from
                            // extra through ButtonContentLambda. That lambda is wrapped by
                            // rememberComposableLambda so a single lambda instance is kept across
                            // recompositions.
                            Button(
                                action as () -> Unit,
                                Modifier.weight(1.8f).height(50.dp),
                                elevation = null,
                                shape = RoundedCornerShape(12.dp),
                                colors = ButtonDefaults.buttonColors(AccountTheme.linkColor),
                                content = rememberComposableLambda(
                                    -731665260, true, ButtonContentLambda(extra as String, 0)
                                ) as @Composable RowScope.() -> Unit
                            )
                        }
                    }
                    (content as (Composer, Int) -> Unit).invoke(composer, changed)
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    // Skipping keeps the composer aligned past this group when the body does not
                    // run.
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
