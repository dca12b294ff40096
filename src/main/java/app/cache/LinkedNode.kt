package app.cache

/** One group of values in the grouped linked map; a new node links to itself. */
class LinkedNode(val key: CacheKey?) {
    var values: MutableList<Any?>? = null
    var next: LinkedNode = this
    var prev: LinkedNode = this
}
