package app.cache

/** Key of a value group; handed back to its pool once a group no longer needs it. */
interface CacheKey {
    fun release()
}
