/*
 * Decodes a source into a Drawable inside an interruptible blocking call. Only for an
 * AnimatedImageDrawable, it then applies the requested repeat count and start and end callbacks
 * and wraps the drawable with the request's scale. The decode path passes the block's drawable
 * through wrapDrawable and returns it as an image, together with the flag the block filled in.
 */
package coil3.gif

import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import app.animation.AnimationKeys
import app.callbacks2.DispatchAction
import app.decode.BaseUrlProvider
import app.decode.SourceCandidate
import app.decode.TextMetrics
import app.image.asImage
import app.image.getExtra
import app.imagerequest.MotionPhotoExtractor
import app.sizing.DrawableResult
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext

class AnimatedImageDecoder(
    val source: SourceCandidate,
    val options: MotionPhotoExtractor,
    val animated: Boolean,
) : BaseUrlProvider {

    override suspend fun decode(): TextMetrics {
        // The decoding block sets this flag while it runs.
        val repeatInfinitely = Ref.BooleanRef()
        // runInterruptible lets coroutine cancellation interrupt the blocking decode; a result
        // that is not a Drawable fails the cast.
        val drawable = runInterruptible(block = DispatchAction(18, this, repeatInfinitely)) as Drawable

        val image = wrapDrawable(drawable).asImage()
        return TextMetrics(image, repeatInfinitely.element)
    }

    suspend fun wrapDrawable(drawable: Drawable): Drawable {
        // Other drawables skip the repeat, callback and scale handling and are returned unwrapped.
        if (drawable !is AnimatedImageDrawable) return drawable

        // A configured value of -2 leaves the drawable's own repeat count in place.
        if (options.getExtra(AnimationKeys.REPEAT_COUNT) != -2) {
            drawable.repeatCount = options.getExtra(AnimationKeys.REPEAT_COUNT)
        }

        val start = options.getExtra(AnimationKeys.ANIMATION_START_CALLBACK)
        val end = options.getExtra(AnimationKeys.ANIMATION_END_CALLBACK)
        if (start != null || end != null) {
            // Immediate avoids an extra dispatch when the call is already on the main thread.
            withContext(Dispatchers.Main.immediate) {
                drawable.registerAnimationCallback(object : Animatable2.AnimationCallback() {
                    override fun onAnimationStart(drawable: Drawable?) {
                        start?.invoke()
                    }

                    override fun onAnimationEnd(drawable: Drawable?) {
                        end?.invoke()
                    }
                })
            }
        }

        return DrawableResult(drawable, options.scale)
    }
}
