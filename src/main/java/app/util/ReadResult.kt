/*
 * Holds an optional response; toString always prints the request as null.
 */
package app.util

data class ReadResult(val response: HttpResponse?) {
    override fun toString() = "ReadResult(request=null, response=$response)"
}
