package app.auth

import android.util.Log
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Receives the lines of the BODY-level HttpLoggingInterceptor and writes them to logcat.
 */
class HttpLogSink : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        Log.d("OkHttp", message)
    }
}
