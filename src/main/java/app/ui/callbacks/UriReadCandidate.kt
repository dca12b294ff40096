/*
 * Couples an Android Uri with a text label.
 */
package app.ui.callbacks

import android.net.Uri

data class UriReadCandidate(
    val label: String,
    val uri: Uri,
)
