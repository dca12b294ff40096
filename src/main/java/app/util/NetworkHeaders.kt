/*
 * Wraps response headers keyed by lowercased names so lookups ignore case.
 */
package app.util

import java.util.Locale

data class NetworkHeaders internal constructor(val data: Map<String, List<String>>) {

    fun contentType(): String? = this["Content-Type"]

    /**
     * Lowercases the requested name and returns only its first value.
     */
    private operator fun get(key: String): String? = data[key.lowercase(Locale.ROOT)]?.firstOrNull()

    override fun toString(): String {
        return "NetworkHeaders(data=$data)"
    }

    companion object {
        internal val EMPTY = NetworkHeaders(mutableMapOf<String, List<String>>().toMap())
    }
}
