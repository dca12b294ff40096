/*
 * Pairs a URI read candidate with a path and an output size.
 */
package app.ui.callbacks

data class UriCopyResult(
    val candidate: UriReadCandidate,
    val path: String,
    val outputSize: Long,
)
