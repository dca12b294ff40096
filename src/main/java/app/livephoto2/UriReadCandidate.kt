/*
 * A labelled URI that is one candidate for reading content.
 */
package app.livephoto2

import android.net.Uri

internal data class UriReadCandidate(
    val label: String,
    val uri: Uri,
)
