/*
 * Holds an optional HTTP response produced by a write.
 */
package app.util

data class WriteResult(val response: HttpResponse?) {
    override fun toString() = "WriteResult(response=$response)"
}
