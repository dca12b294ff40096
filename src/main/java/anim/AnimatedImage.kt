package anim

import android.widget.ImageView
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import coil3.gif.AnimatedImageDecoder
import coil3.load

/**
 * Shows an animated drawable resource (GIF or animated WebP), playing in a loop.
 */
@Composable
fun AnimatedImage(resId: Int, contentDescription: String?, modifier: Modifier = Modifier) {
    AndroidView(
        factory = { context ->
            ImageView(context).apply {
                this.contentDescription = contentDescription
                load(resId) { decoderFactory(AnimatedImageDecoder.Factory()) }
            }
        },
        modifier = modifier
    )
}
