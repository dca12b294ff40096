package app.lock

import java.util.ArrayDeque
import java.util.Queue

/** Pool of released locks kept for reuse. */
class LruPool(@Suppress("UNUSED_PARAMETER") size: Int) {
    val queue: Queue<KeyLock?> = ArrayDeque()
}
