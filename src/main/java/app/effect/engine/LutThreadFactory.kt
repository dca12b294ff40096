/*
 * Creates daemon threads numbered from 1 by a shared counter, so these threads never hold the JVM
 * open.
 */
package app.effect.engine

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * LUT 解析线程：后台线程，名为 LutParser-<n>
 */
class LutThreadFactory : ThreadFactory {
    private val count = AtomicInteger(0)

    override fun newThread(r: Runnable): Thread =
        Thread(r, "LutParser-${count.incrementAndGet()}").apply { isDaemon = true }
}
