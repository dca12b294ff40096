package app.logging

/**
 * The app's logger under the name some callers use.
 */
object AppLog {
    val logger: Logger2 = RenderRegistry
}
