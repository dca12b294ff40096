package app.logging

import timber.log.Timber

/**
 * The app's logger. Every call goes to Timber, so it reaches the trees App plants (LogcatTree,
 * filelog.FileLogTree) and goes nowhere while none is planted. The callers name one level in
 * several ways; each name below is one they use.
 */
open class Logger2 {
    /** Tags the next call on this thread, as Timber.tag does. */
    fun tag(tag: String): Logger2 {
        Timber.tag(tag)
        return this
    }

    fun setTag(tag: String) {
        tag(tag)
    }

    fun trace(tag: String) {
        tag(tag)
    }

    fun plant(tree: Timber.Tree) = Timber.plant(tree)

    fun debug(message: String?, vararg args: Any?) = Timber.d(message, *args)
    fun d(message: String?, vararg args: Any?) = Timber.d(message, *args)
    fun log(message: String?, vararg args: Any?) = Timber.d(message, *args)

    fun info(message: String?, vararg args: Any?) = Timber.i(message, *args)
    fun i(message: String?, vararg args: Any?) = Timber.i(message, *args)

    fun warn(message: String?, vararg args: Any?) = Timber.w(message, *args)
    fun warn(t: Throwable?, message: String?, vararg args: Any?) = Timber.w(t, message, *args)
    fun warning(message: String?, vararg args: Any?) = Timber.w(message, *args)
    fun w(message: String?, vararg args: Any?) = Timber.w(message, *args)
    fun logWarning(message: String?, vararg args: Any?) = Timber.w(message, *args)
    fun warnWithThrowable(t: Throwable?, message: String?, vararg args: Any?) = Timber.w(t, message, *args)

    fun error(message: String?, vararg args: Any?) = Timber.e(message, *args)
    fun error(message: String?, t: Throwable?) = Timber.e(t, message)
    fun error(t: Throwable?, message: String?, vararg args: Any?) = Timber.e(t, message, *args)
    fun e(message: String?, vararg args: Any?) = Timber.e(message, *args)
    fun e(message: String?, t: Throwable?) = Timber.e(t, message)
    fun logError(message: String?, vararg args: Any?) = Timber.e(message, *args)
    fun logError(t: Throwable?, message: String?, vararg args: Any?) = Timber.e(t, message, *args)
    fun errorWithThrowable(t: Throwable?, message: String?, vararg args: Any?) = Timber.e(t, message, *args)
    fun exception(t: Throwable?, message: String?, vararg args: Any?) = Timber.e(t, message, *args)
    fun logException(t: Throwable?, message: String?, vararg args: Any?) = Timber.e(t, message, *args)

    companion object : Logger2() {
        @JvmField
        val helper: Logger2 = this
    }
}
