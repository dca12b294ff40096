package logging

/**
 * The app's logger under the name some Java callers use.
 */
object Logging {
    @JvmField
    val logger: Logger = Logger
}
