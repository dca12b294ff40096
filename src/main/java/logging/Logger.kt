package logging

import app.logging.Logger2

/**
 * The app's logger under the name the callers in this package's users use; tree, helper, shared,
 * main and default are the one logger too.
 */
open class Logger : LogTree() {
    companion object : Logger() {
        @JvmField
        val tree: LogTree = this

        @JvmField
        val helper: Logger2 = this

        val shared: Logger2 = this
        val main: Logger2 = this
        val default: Logger2 = this
    }
}
