/*
 * Adapts a stored target and two ints to three callback interfaces. Each interface method casts
 * target to the type it needs and passes both ints along, so an instance works only through the
 * interface whose type matches its target; any other call throws ClassCastException. Only
 * onApplyWindowInsets reads kind. Kind 2 delegates to SearchView.b, and every other kind offsets a
 * photo detail screen's top bar and bottom controls by the system bar insets.
 */
package androidx.camera.core.processing

import android.view.View
import android.view.ViewGroup

import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector

import com.google.android.material.search.SearchView
import com.melravel.reefcolor.databinding.ActivityPhotoDetailBinding
import com.melravel.reefcolor.ui.PhotoDetailActivity

// Shared callback; kind selects which window-insets handler runs.
class c(
    val target: Any,
    val firstArg: Int,
    val secondArg: Int,
    val kind: Int,
) : CallbackToFutureAdapter.Resolver<Any>, ListenerSet.Event<Any>, OnApplyWindowInsetsListener {
    /**
     * Casts target to DefaultSurfaceProcessor, passes it with both ints and the completer to
     * DefaultSurfaceProcessor.e, and returns that call's result unchanged.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any>): Any =
        DefaultSurfaceProcessor.e(
            target as DefaultSurfaceProcessor,
            firstArg,
            secondArg,
            completer,
        )

    override fun invoke(listener: Any) {
        // Casts target to an event time and the listener to AnalyticsListener, then forwards them
        // with both ints.
        DefaultAnalyticsCollector.P(
            target as AnalyticsListener.EventTime,
            firstArg,
            secondArg,
            listener as AnalyticsListener,
        )
    }

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat =
        when (kind) {
            2 -> SearchView.b(
                target as ViewGroup.MarginLayoutParams,
                firstArg,
                secondArg,
                v,
                insets,
            )
            else -> {
                // The ints act as base spacing that the insets add to: firstArg 16 with a 24px
                // status bar gives a top padding of 40, and secondArg 8 with a 48px navigation bar
                // gives a bottom margin of 56.
                val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
                val bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                val activity = target as PhotoDetailActivity
                val topBar = (activity.binding as ActivityPhotoDetailBinding).topBar
                topBar.setPadding(topBar.paddingLeft, firstArg + top, topBar.paddingRight, topBar.paddingBottom)
                val params = (activity.binding as ActivityPhotoDetailBinding).bottomControls
                    .layoutParams as? ViewGroup.MarginLayoutParams
                // Bottom controls whose layout params are not MarginLayoutParams are left
                // untouched.
                if (params != null) {
                    val bottomMargin = secondArg + bottom
                    // Only relayout when the margin actually changes.
                    if (params.bottomMargin != bottomMargin) {
                        // Reassigning layoutParams makes the view request a new layout, which
                        // changing the field alone would not do.
                        params.bottomMargin = bottomMargin
                        (activity.binding as ActivityPhotoDetailBinding).bottomControls.layoutParams = params
                    }
                }
                // The insets are returned unchanged rather than consumed.
                insets
            }
        }
}
