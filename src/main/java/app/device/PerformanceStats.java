/*
 * Mutable record of the call count, total, minimum, maximum and average duration, plus the last
 * update time. Its equals, hashCode and toString are based on all six fields.
 */
package app.device;

// 性能统计数据类
public final class PerformanceStats {
    /**
     * The fields are public with no locking of their own; PerformanceMonitor updates them while
     * holding the object's lock.
     */
    public int totalCalls;        // 总调用次数
    public long totalTimeMs;      // 总耗时（毫秒）
    public long minTimeMs;        // 最小耗时
    public long maxTimeMs;        // 最大耗时
    public double averageTimeMs;  // 平均耗时
    public long lastUpdateTime;   // 最后更新时间戳

    /**
     * These objects are shared map values whose fields keep changing, so one object's equality and
     * hash shift as calls are recorded.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof PerformanceStats)) {
            return false;
        } else {
            PerformanceStats other = (PerformanceStats) obj;
            if (this.totalCalls != other.totalCalls) {
                return false;
            } else if (this.totalTimeMs != other.totalTimeMs) {
                return false;
            } else if (this.minTimeMs != other.minTimeMs) {
                return false;
            } else if (this.maxTimeMs != other.maxTimeMs) {
                return false;
            } else if (Double.compare(this.averageTimeMs, other.averageTimeMs) != 0) {
                return false;
            } else {
                return this.lastUpdateTime == other.lastUpdateTime;
            }
        }
    }

    public final int hashCode() {
        // Folds each field's hash in with multiplier 31: ((((a*31+b)*31+c)*31+d)*31+e)*31+f, where
        // a is the call count and f is the last update time.
        int hash = Integer.hashCode(this.totalCalls) * 31;
        hash = (hash + Long.hashCode(this.totalTimeMs)) * 31;
        hash = (hash + Long.hashCode(this.minTimeMs)) * 31;
        hash = (hash + Long.hashCode(this.maxTimeMs)) * 31;
        int part = Double.hashCode(this.averageTimeMs);
        hash = (hash + part) * 31;
        part = Long.hashCode(this.lastUpdateTime);
        return hash + part;
    }

    public final String toString() {
        return "PerformanceStats(totalCalls=" + this.totalCalls +
               ", totalTimeMs=" + this.totalTimeMs +
               ", minTimeMs=" + this.minTimeMs +
               ", maxTimeMs=" + this.maxTimeMs +
               ", averageTimeMs=" + this.averageTimeMs +
               ", lastUpdateTime=" + this.lastUpdateTime + ")";
    }
}
