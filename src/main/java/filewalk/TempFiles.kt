package filewalk

import java.io.File

/**
 * Deletes this file when it is one of the editor's "temp_" copies; true only when it was deleted.
 */
fun File.deleteIfTemp(): Boolean = isFile && name.startsWith("temp_") && delete()
