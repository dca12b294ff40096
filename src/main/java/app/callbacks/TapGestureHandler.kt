/*
 * Copies text to the clipboard when a long press is detected on the composable that uses this
 * handler.
 */
package app.callbacks

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.platform.ClipboardManager

class TapGestureHandler(
    val clipboardManager: ClipboardManager,
) : PointerInputEventHandler {
    @Suppress("UNCHECKED_CAST")
    override suspend fun PointerInputScope.invoke() {
        // The kind-0 dispatcher serves as the long-press callback and receives the press Offset as
        // its arg.
        detectTapGestures(
            onLongPress = ActionDispatcher(clipboardManager, 0) as (Offset) -> Unit,
        )
    }
}
