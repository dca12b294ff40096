package app.logging

/**
 * Where most callers reach the app's logger; helper, logger and instance are all this one.
 */
object RenderRegistry : Logger2() {
    @JvmField
    val helper: Logger2 = this

    @JvmField
    val logger: Logger2 = this

    @JvmField
    val instance: Logger2 = this

    fun getHelper(): Logger2 = helper

    fun logEvent(message: String?) = info(message)

    fun logAction(message: String?) = info(message)
}
