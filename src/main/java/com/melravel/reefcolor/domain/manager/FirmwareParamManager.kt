/*
 * Deduplicates and caches per-device hex parameter lookups. A caller first checks paramCache. On a
 * miss it either joins an in-flight request for the same address or becomes the owner, runs query,
 * caches a success and completes the shared deferred so every joined caller gets the same Result.
 * All map access is synchronized on the instance, and failures reach waiters but are never cached,
 * so the next call retries.
 */
package com.melravel.reefcolor.domain.manager

import app.logging.RenderRegistry
import kotlinx.coroutines.CompletableDeferred

class FirmwareParamManager {
    val paramCache = mutableMapOf<String, String>()
    private val pendingRequests = mutableMapOf<String, CompletableDeferred<Result<String>>>()

    fun evictParam(deviceAddress: String) {
        synchronized(this) {
            paramCache.remove(deviceAddress)
        }
    }

    suspend fun queryFirmwareParamHex(
        deviceAddress: String,
        query: suspend () -> Result<String>
    ): Result<String> {
        synchronized(this) {
            paramCache[deviceAddress]?.let {
                return Result.success(it)
            }
        }

        val deferred = CompletableDeferred<Result<String>>()
        // Check and register happen in one lock: the first caller stores its own deferred and gets
        // null, while later callers get that deferred and await it.
        val pending = synchronized(this) {
            pendingRequests[deviceAddress].also {
                if (it == null) pendingRequests[deviceAddress] = deferred
            }
        }
        if (pending != null) {
            return pending.await()
        }

        try {
            val result = query()
            return if (result.isSuccess) {
                val param = result.getOrThrow()
                synchronized(this) {
                    paramCache[deviceAddress] = param
                }
                deferred.complete(Result.success(param))
                Result.success(param)
            } else {
                deferred.complete(result)
                result
            }
        } catch (e: Exception) {
            RenderRegistry.helper.error(e, "queryFirmwareParamHex exception: deviceAddress=$deviceAddress")
            val failure = Result.failure<String>(e)
            deferred.complete(failure)
            return failure
        } finally {
            synchronized(this) {
                pendingRequests.remove(deviceAddress)
            }
        }
    }
}
