package app.lock

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/** Lock taken for one key, with the count of threads waiting on it. */
class KeyLock {
    val lock: Lock = ReentrantLock()
    var interestedThreads: Int = 0
}
