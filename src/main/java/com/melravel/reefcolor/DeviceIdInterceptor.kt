/*
 * OkHttp interceptor that adds an X-Device-Id header to each request, reading a stored id and
 * creating and saving a random UUID when none exists yet.
 */
package com.melravel.reefcolor

import app.device.MmkvHolder
import java.util.UUID
import okhttp3.Interceptor
import okhttp3.Response

internal class DeviceIdInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val appContext = App.appContext
        val request = chain.request().newBuilder()
        val deviceId = try {
            val store = MmkvHolder.mmkvStore
            store.getString("device_id", null) ?: UUID.randomUUID().toString().also {
                store.putString("device_id", it)
            }
        } catch (e: Exception) {
            // If the store throws, a fresh UUID is sent for this request only and nothing is
            // saved, so the id can differ between requests.
            UUID.randomUUID().toString()
        }
        val requestWithId = request.addHeader("X-Device-Id", deviceId).build()
        return chain.proceed(requestWithId)
    }
}
