/*
 * Loads LUT data from the app's assets on a two-thread pool and caches each result under the
 * request's cache key. requestLut answers from lutCache when it can. Otherwise it appends its
 * callback to the list of a parse already running for that key, or it registers a new list in
 * parsingKeys and submits parseLutAsync. parseLutAsync stores a successful result, drops the key
 * from parsingKeys and parsingFutures, then hands the result or null to every waiting callback.
 * preloadLuts starts the same parses with empty callback lists.
 */
package com.melravel.reefcolor.filter

import android.content.Context
import app.ui.callbacks.FilterRegistry
import com.melravel.reefcolor.ui.reef.FilterConfig
import app.effect.engine.LoadCallback
import app.effect.engine.LutKey
import app.effect.engine.LutKey2
import app.effect.engine.LutLoader
import app.effect.engine.LutThreadFactory
import kotlinx.coroutines.delay
import app.logging.RenderRegistry
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class LutManager(private val context: Context) {

    companion object {
        private const val TAG = "LutManager"
        @Volatile
        var instance: LutManager? = null

        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * the second read inside the lock keeps two racing threads from building two managers.
         * Only the application context is stored, so a passed-in Activity is not held.
         */
        fun getInstance(context: Context): LutManager {
            val existing = LutManager.instance
            if (existing == null) {
                return synchronized(LutManager::class.java) {
                    var lutManager = LutManager.instance
                    if (lutManager == null) {
                        lutManager = LutManager(context.applicationContext)
                        LutManager.instance = lutManager
                    }
                    lutManager
                }
            }
            return existing
        }
    }

    @Throws(IOException::class)
    fun parseLut(request: LutKey2): LutKey? {
        // Asset paths are relative to lut/, so a sourcePath of a.cube opens lut/a.cube; use closes
        // the stream even when parsing throws, and a missing asset throws IOException from open.
        val path = "lut/" + request.sourcePath
        return context.assets.open(path).use { stream ->
            if (request.format == LutFormat.LZIP) {
                LutLoader.parseLzip(stream, request)
            } else {
                LutLoader.parse(stream, request.format, request)
            }
        }
    }

    fun parseLutAsync(request: LutKey2, cacheKey: String, callbacks: ArrayList<LoadCallback>) {
        val start = System.currentTimeMillis()
        try {
            val parseLut = parseLut(request)
            if (parseLut != null) {
                val state: LutState = LutState.READY
                // Caching before releaseKey means that once the key leaves parsingKeys, a
                // requestLut for it finds the result in lutCache instead of starting another
                // parse.
                lutCache.put(cacheKey, parseLut)
                val elapsed = System.currentTimeMillis() - start

                val logger = RenderRegistry.helper
                logger.tag(TAG)
                logger.debug("parseLutAsync: 解析成功, key=${request.sourcePath}, 耗时 ${elapsed}ms, size=${parseLut.lutSize}")


                // 通知所有等待的回调
                releaseKey(cacheKey, callbacks)
                // releaseKey has already removed this list from parsingKeys, and requestLut only
                // appends to lists still registered there, so no callback can be added while this
                // loop runs.
                synchronized(callbacks) {
                    callbacks.forEach { callback ->
                        callback.onResult(parseLut)
                    }
                }
            } else {
                val elapsed = System.currentTimeMillis() - start

                val logger = RenderRegistry.helper
                logger.tag(TAG)
                logger.error("parseLutAsync: 解析失败, key=${request.sourcePath}, 耗时 ${elapsed}ms")


                // 通知所有等待的回调（失败）
                releaseKey(cacheKey, callbacks)
                synchronized(callbacks) {
                    callbacks.forEach { callback ->
                        callback.onResult(null)
                    }
                }
            }
        } catch (e: Exception) {
            val elapsed = System.currentTimeMillis() - start
            val logger = RenderRegistry.helper
            logger.tag(TAG)
            logger.exception(e, "parseLutAsync: 解析异常, key=${request.sourcePath}, 耗时 ${elapsed}ms")


            // 异常也要通知回调
            releaseKey(cacheKey, callbacks)
            synchronized(callbacks) {
                callbacks.forEach { callback ->
                    callback.onResult(null)
                }
            }
        } finally {
            // 清理所有相关资源
            // This runs on success, null result and exception alike, so a failed key is not
            // left marked as parsing and a later requestLut retries it.
            releaseKey(cacheKey, callbacks)
        }
    }

    /**
     * Removes the key only if it still maps to this exact list (identity check), so an older task
     * cannot unregister a parse registered later for the same key under a new list. A second call
     * is harmless because the key is then gone or maps to another list.
     */
    private fun releaseKey(cacheKey: String, callbacks: ArrayList<LoadCallback>) {
        synchronized(this.parsingKeys) {
            if (this.parsingKeys[cacheKey] === callbacks) {
                this.parsingKeys.remove(cacheKey)
                this.parsingFutures.remove(cacheKey)
            }
        }
    }

    val lutCache = ConcurrentHashMap<String, LutKey>()
    val parsingKeys = ConcurrentHashMap<String, ArrayList<LoadCallback>>()
    val parsingFutures = ConcurrentHashMap<String, Future<*>>()
    /**
     * Two worker threads, so at most two LUTs are parsed at once and further submissions wait in
     * the pool's queue.
     */
    private val executor: ExecutorService = Executors.newFixedThreadPool(2, LutThreadFactory())


    // ============================================
    // 核心请求方法
    // ============================================
    fun preloadLuts(requests: ArrayList<LutKey2>) {
        val logger = RenderRegistry.helper
        logger.tag(TAG)
        logger.debug("preload: 开始预加载 ${requests.size} 个 LUT")

        // Preloads register no callbacks of their own but are entered in parsingKeys, so a
        // requestLut for the same key joins the running parse.
        requests.forEach { request ->
            val cacheKey = request.getCacheKey()

            // 如果已经缓存或正在解析，跳过
            synchronized(this.parsingKeys) {
                // Checking both maps under the parsingKeys lock keeps preloadLuts and requestLut
                // from submitting two parses for one key.
                if (this.lutCache.containsKey(cacheKey) || this.parsingKeys.containsKey(cacheKey)) {
                    return@forEach
                }

                // 提交到线程池异步解析
                val callbacks = ArrayList<LoadCallback>()
                this.parsingKeys.put(cacheKey, callbacks)
                this.parsingFutures.put(cacheKey, this.executor.submit(Runnable { parseLutAsync(request, cacheKey, callbacks) }))
            }
        }
    }

    suspend fun preloadLutFilters() {
        try {
            // 1. 从 FilterRegistry 获取所有 LUT 类型的滤镜
            val allFilters = FilterRegistry.filtersByName.values
            // Only LUT-type filters with a non-empty resource are preloaded, and
            // LutFormat.fromPath picks each one's format from its resource path.
            val lutFilters = allFilters.filter {
                it.sdk == FilterConfig.SdkType.LUT && it.resource.isNotEmpty()
            }

            // 2. 转换为 LutKey2
            val lutRequests = lutFilters.map { filter ->
                val format = LutFormat.fromPath(filter.resource)
                LutKey2(filter.resource, format)
            }

            if (lutRequests.isEmpty()) {
                val msg = "没有需要预加载的 LUT 滤镜"
                val logger = RenderRegistry.helper
                val tag = "MainActivity"
                logger.tag(tag)
                logger.debug("preloadLutFilters: $msg")
                return
            }
            // 3. 批量预加载
            val msg = "开始预加载 ${lutRequests.size} 个 LUT 滤镜"
            val logger = RenderRegistry.helper
            val tag = "MainActivity"
            logger.tag(tag)
            logger.debug("preloadLutFilters: $msg")
            preloadLuts(ArrayList(lutRequests))
            // 4. 延迟统计信息
            delay(2000)
            // The two-second delay before this gives parses time to run but does not wait for
            // them, so some may still be counted in parsingKeys.
            val stats = "LutManager 缓存统计: 已缓存 ${lutCache.size} 个 LUT, " +
                    "正在解析 ${parsingKeys.size} 个任务"
            val tag1 = "MainActivity"
            logger.tag(tag1)
            logger.debug("preloadLutFilters: $stats")

        } catch (e: Exception) {
            val tag = "MainActivity"
            val msg = "预加载异常"
            val logger = RenderRegistry.helper
            logger.tag(tag)
            logger.exception(e, "preloadLutFilters: $msg")
        }
    }
    /**
     * The callback runs on the caller's thread when the LUT is already cached and on an executor
     * thread otherwise, receiving null when parsing fails or throws.
     */
    fun requestLut(
        request: LutKey2,
        callback: LoadCallback
    ) {
        val cacheKey = request.getCacheKey()

        // 1. 检查缓存
        val cached = this.lutCache.get(cacheKey)
        if (cached != null) {
            val logger = RenderRegistry.helper
            logger.tag(TAG)
            logger.debug("requestLut: 使用缓存, key=${request.sourcePath}")
            callback.onResult(cached)
            return
        }
        synchronized(this.parsingKeys) {
            val callbacks = this.parsingKeys.get(cacheKey)
            if (callbacks != null) {
                // 已在解析中，加入回调列表
                val logger = RenderRegistry.helper
                logger.tag(TAG)
                logger.debug("requestLut: 挂接回调, key=${request.sourcePath}")
                // This callback is notified with the running parse's result, and no second task is
                // submitted.
                callbacks.add(callback)
            } else {
                // 未解析，启动异步任务
                val logger = RenderRegistry.helper
                logger.tag(TAG)
                logger.debug("requestLut: 启动异步解析, key=${request.sourcePath}")
                val newCallbackList = ArrayList<LoadCallback>().apply { add(callback) }
                // The list is registered before the task is submitted, under the same lock, so a
                // concurrent requestLut for this key sees it and joins instead of submitting
                // again.
                this.parsingKeys.put(cacheKey, newCallbackList)

                // 提交异步任务
                val future = this.executor.submit(Runnable { parseLutAsync(request, cacheKey, newCallbackList) })

                this.parsingFutures.put(cacheKey, future)
            }
        }
    }
}
