package app.logging

import timber.log.Timber

/**
 * A Timber tree whose subclasses write each line from its priority, tag and message; Timber has
 * already added the stack trace of any throwable to the message.
 */
abstract class RenderSlot : Timber.Tree() {
    abstract fun log(priority: Int, tag: String?, message: String)

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        log(priority, tag, message)
    }
}
