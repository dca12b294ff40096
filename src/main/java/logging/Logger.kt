package logging

import app.logging.Logger2

/**
 * The app's logger under the name the callers in this package's users use; tree and helper are
 * the one logger too.
 */
open class Logger : Logger2() {
    companion object : Logger() {
        @JvmField
        val tree: Logger2 = this

        @JvmField
        val helper: Logger2 = this
    }
}
