/*
 * Records which read candidate was copied, the resulting file and its size.
 */
package app.livephoto2

import java.io.File

internal data class UriCopyResult(
    val candidate: UriReadCandidate,
    val file: File,
    val outputSize: Long,
)
