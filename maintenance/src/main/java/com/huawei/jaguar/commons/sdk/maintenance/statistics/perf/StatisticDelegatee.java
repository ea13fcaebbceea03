package com.huawei.jaguar.commons.sdk.maintenance.statistics.perf;

/**
 * 代理类，对应某个线程的实例 A delegate class to represent a threaded resource,with no need of
 * synchronization in this class
 */
public class StatisticDelegatee {
    /**
     * Volatile so that the owning thread sees a flag set by another thread through clear().
     */
    private volatile boolean needClear = false;

    private long average;

    private long total;

    private long count;

    private long minValue = 0;

    private long maxValue = 0;

    private int alarmCount;

    public int getAlarmCount() {
        return alarmCount;
    }

    /**
     * 更新数据
     * 
     * @param value value
     */
    public void update(long value) {
        if (needClear) {
            clear0();
        }
        // The first value after creation or reset sets both min and max, so the sentinels written
        // by clear0 are never read.
        if (0L == count) {
            minValue = value;
            maxValue = value;
        } else {
            minValue = Math.min(minValue, value);
            maxValue = Math.max(maxValue, value);
        }
        count++;
        total += value;
        // Integer division. Values 3 and 4 give an average of 3.
        average = total / count;
    }

    /**
     * 实行清理动作。 TODO 如果worker线程不再执行该方法，则在非主被调用端无法清理内部数据
     */
    private void clear0() {
        needClear = false;
        // clear data
        total = 0L;
        count = 0L;
        average = 0L;
        minValue = Long.MAX_VALUE;
        maxValue = Long.MIN_VALUE;
    }

    /**
     * 获取平均数
     * 
     * @return 平均值
     */
    public long getAverage() {
        // Until the owning thread resets on its next update, readers see zeros instead of stale
        // data.
        if (needClear) {
            return 0L;
        }
        return average;
    }

    /**
     * 获取总和
     * 
     * @return getTotal
     */
    public long getTotal() {
        if (needClear) {
            return 0L;
        }
        return total;
    }

    /**
     * 获取总条数
     * 
     * @return long
     */
    public long getCount() {
        if (needClear) {
            return 0L;
        }
        return count;
    }

    /**
     * 获取最小值
     * 
     * @return 最小值
     */
    public long getMinValue() {
        if (needClear) {
            return 0L;
        }
        return minValue;
    }

    /**
     * 获取最大值
     * 
     * @return 最大值
     */
    public long getMaxValue() {
        if (needClear) {
            return 0L;
        }
        return maxValue;
    }

    /**
     * 标注需要清理资源，由所属线程在下次update时执行清理。
     */
    public void clear() {
        needClear = true;
    }

    /**
     * 标记：平均值超过阈值时告警计数加一，否则清零
     * 
     * @param percent percent
     */
    public void markCount(int percent) {
        int tmp = 0;

        // The threshold is percent*100; for example, percent 80 alarms on an average above 8000.
        // Each call above it adds one, and any call at or below resets the count to 0.
        if (getAverage() > percent * 100L) {
            tmp = alarmCount + 1;
        }
        alarmCount = tmp;
    }

    /**
     * isOverLoad
     * 
     * @param peak 过载分析 peak 峰值 心跳次数
     * @return 是否超过限制
     */
    public boolean isOverLoad(int peak) {
        // Overloaded only after more than peak consecutive marks above the threshold.
        return alarmCount > peak;
    }

}
