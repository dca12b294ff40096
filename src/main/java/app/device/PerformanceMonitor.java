/*
 * Gathers timing statistics for crop operations in a process-wide ConcurrentHashMap, keyed by size
 * and by whether cropping happened. Each call finds or creates the PerformanceStats for its key.
 * It then updates that object while holding the object's lock. Finally it logs one line through
 * RenderRegistry.helper.
 */
package app.device;

import app.logging.RenderRegistry;

import java.util.concurrent.ConcurrentHashMap;

// 性能监控器
public abstract class PerformanceMonitor {
    public static final ConcurrentHashMap statsByKey = new ConcurrentHashMap();

    static {
        new ConcurrentHashMap();
    }

    // 记录CPU裁剪操作统计
    public static void recordCrop(int width, int height, long durationMs, boolean wasCropped) {
        // 构建缓存键
        String cropState = wasCropped ? "cropped" : "no_crop";
        // For example, 1920, 1080 and cropped give the key "1920x1080_cropped".
        String key = width + "x" + height + "_" + cropState;

        // 获取或创建统计对象
        ConcurrentHashMap concurrentMap = statsByKey;
        Object computedStats = concurrentMap.get(key);
        if (computedStats == null) {
            long currentTime = System.currentTimeMillis();
            PerformanceStats newStats = new PerformanceStats();
            newStats.totalCalls = 0;
            newStats.totalTimeMs = 0L;
            // Starting the minimum at Long.MAX_VALUE lets the first duration replace it.
            newStats.minTimeMs = Long.MAX_VALUE;
            newStats.maxTimeMs = 0L;
            newStats.averageTimeMs = 0.0;
            newStats.lastUpdateTime = currentTime;

            // If another thread inserted first, its object is used and this one is dropped, so all
            // callers for a key share one stats object.
            Object existingStats = concurrentMap.putIfAbsent(key, newStats);
            if (existingStats != null) {
                computedStats = existingStats;
            } else {
                computedStats = newStats;
            }
        }
        PerformanceStats finalStats = (PerformanceStats) computedStats;

        // 更新统计数据
        synchronized (finalStats) {
            finalStats.totalCalls += 1;
            finalStats.totalTimeMs += durationMs;
            finalStats.minTimeMs = Math.min(finalStats.minTimeMs, durationMs);
            finalStats.maxTimeMs = Math.max(finalStats.maxTimeMs, durationMs);
            // The average is recomputed from the totals on each call; durations of 30 and 50 give
            // a total of 80 over 2 calls, an average of 40.0.
            finalStats.averageTimeMs = finalStats.totalTimeMs / (double) finalStats.totalCalls;
            finalStats.lastUpdateTime = System.currentTimeMillis();
        }

        // 记录裁剪性能日志
        String perfLog = "CPU裁剪性能记录 - 尺寸: " + width + "x" + height +
                        ", 耗时: " + durationMs + "ms, 裁剪: " + wasCropped;
        RenderRegistry.helper.log(perfLog);
    }
}
