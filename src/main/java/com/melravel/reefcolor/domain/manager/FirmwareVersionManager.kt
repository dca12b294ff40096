/*
 * Deduplicates and caches per-device firmware version lookups using coroutine Mutexes. cacheLock
 * guards versionCache, queryLock guards pendingQueries, and the two are never held at the same
 * time. A lookup reads the cache, then registers or joins a pending deferred. Only the registering
 * coroutine runs query; it caches a success, completes the deferred for joined waiters, and
 * finally drops the pending entry.
 */
package com.melravel.reefcolor.domain.manager

import app.logging.RenderRegistry
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 固件版本管理器
 * 
 * 负责缓存和管理各个设备的固件版本信息，支持并发安全的版本查询
 */
class FirmwareVersionManager {
    /**
     * Only successful versions are written, so reading null here means no cached value.
     */
    private val versionCache = mutableMapOf<String, String?>()
    private val pendingQueries = mutableMapOf<String, CompletableDeferred<Result<String>>>()
    private val cacheLock = Mutex()
    private val queryLock = Mutex()

    /**
     * Only the cached value is removed, so a query already in flight for this address still writes
     * its result back if it succeeds.
     */
    suspend fun clearCache(deviceAddress: String) {
        cacheLock.withLock {
            val previousVersion = versionCache.remove(deviceAddress)
            if (previousVersion != null) {
                RenderRegistry.helper.debug("clearCache: cleared cache for $deviceAddress (version was $previousVersion)")
            } else {
                RenderRegistry.helper.debug("clearCache: no cache found for $deviceAddress")
            }
        }
    }

    suspend fun getCachedVersion(deviceAddress: String): String? {
        val version = cacheLock.withLock {
            versionCache[deviceAddress]
        }
        RenderRegistry.helper.debug("getCachedVersion $deviceAddress-$version")
        return version
    }

    /**
     * 查询固件版本
     * @param deviceAddress 设备地址
     * @param query 实际的版本查询函数
     * @return 查询结果
     */
    suspend fun queryFirmwareVersion(
        deviceAddress: String,
        query: suspend () -> Result<String>
    ): Result<String> {
        RenderRegistry.helper.debug("queryFirmwareVersion: deviceAddress=$deviceAddress")

        // 检查缓存（加锁）
        val cachedVersion = cacheLock.withLock {
            versionCache[deviceAddress]
        }
        
        if (cachedVersion != null) {
            RenderRegistry.helper.debug("queryFirmwareVersion: found cached version for $deviceAddress = $cachedVersion")
            return Result.success(cachedVersion)
        }

        // 检查是否有正在进行的查询
        val deferred = CompletableDeferred<Result<String>>()
        val ongoingQuery = queryLock.withLock {
            // The elvis-run registers this call's deferred and yields null, marking this coroutine
            // as the one that must run query. For example, with two concurrent calls for one
            // address, the first gets null and queries, and the second gets the first's deferred
            // and awaits its Result.
            pendingQueries[deviceAddress] ?: run {
                pendingQueries[deviceAddress] = deferred
                null
            }
        }
        if (ongoingQuery != null) {
            RenderRegistry.helper.debug("queryFirmwareVersion: waiting for ongoing query for $deviceAddress")
            return ongoingQuery.await()
        }

        // 创建新的查询请求（已在上方加锁登记）
        RenderRegistry.helper.debug("queryFirmwareVersion: starting new query for $deviceAddress")

        try {
            // 执行版本查询
            return query().also { result ->
                if (result.isSuccess) {
                    val version = result.getOrThrow()
                    RenderRegistry.helper.debug("queryFirmwareVersion: query succeeded for $deviceAddress, version=$version")
                    // 更新缓存（加锁）
                    cacheLock.withLock {
                        versionCache[deviceAddress] = version
                        RenderRegistry.helper.debug("save cached FirmwareVersion: deviceAddress=$deviceAddress version=$version")
                    }
                } else {
                    RenderRegistry.helper.warn("queryFirmwareVersion: query failed for $deviceAddress, error=${result.exceptionOrNull()?.message}")
                }
                // This runs after the cache write, so waiters and later readers agree on the
                // version; a failure is passed to waiters but not cached.
                deferred.complete(result)
            }
        } catch (e: Exception) {
            RenderRegistry.helper.error(e, "queryFirmwareVersion: exception occurred for $deviceAddress")
            val failure = Result.failure<String>(e)
            // A thrown exception still completes the deferred, so joined waiters are released with
            // the same failure.
            deferred.complete(failure)
            return failure
        } finally {
            // This runs on every exit path after the deferred completes, so the next call for this
            // address hits the cache or starts a new query.
            queryLock.withLock {
                pendingQueries.remove(deviceAddress)
            }
            RenderRegistry.helper.debug("queryFirmwareVersion: cleaned up ongoing query for $deviceAddress")
        }
    }
}
