/*
 * Callbacks for the start, success and failure of a load.
 */
package loader

interface LoadListener {
    fun onStart()
    fun onLoaded()
    fun onFailed(error: LoadError)
}
