package app.logging

/**
 * The app's logger under the name some callers use.
 */
object d_2 {
    val a: Logger2 = RenderRegistry
}
