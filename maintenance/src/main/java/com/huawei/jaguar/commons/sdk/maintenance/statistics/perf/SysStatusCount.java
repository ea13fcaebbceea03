/*
 * Aggregates one statistic across threads: each thread that calls update or markCount gets its own
 * StatisticDelegatee, created on first use and registered in a shared concurrent queue, so no two
 * threads write the same delegatee. The getters sum or fold over every registered delegatee, and
 * clear only flags them so each owner resets its data on its next update. isOverLoad checks the
 * delegatee of whichever thread last called markCount.
 */
package com.huawei.jaguar.commons.sdk.maintenance.statistics.perf;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 按线程汇总的系统状态统计，每个线程对应一个StatisticDelegatee
 */
public class SysStatusCount {

    /**
     * Delegatees are never removed, so values from threads that have finished still count in every
     * getter.
     */
    private final Collection<StatisticDelegatee> allDelegatees = new ConcurrentLinkedQueue<StatisticDelegatee>();

    private final ThreadLocal<StatisticDelegatee> threadedDelegatees = new ThreadLocal<StatisticDelegatee>() {
        @Override
        protected StatisticDelegatee initialValue() {
            StatisticDelegatee delegatee = new StatisticDelegatee();
            allDelegatees.add(delegatee);
            return delegatee;
        }
    };

    /** 最近一次标记所用的delegatee */
    private StatisticDelegatee lastMarkedDelegatee;

    /**
     * 标记所有delegatee需要清理
     */
    public void clear() {
        // Flagged delegatees report 0 from their getters until their own thread updates them
        // again.
        for (StatisticDelegatee delegatee : allDelegatees) {
            delegatee.clear();
        }
    }

    /**
     * @return 所有delegatee的平均值
     */
    public long getAverage() {
        // The result is weighted by sample count: totals 300 over 3 samples and 500 over 1 give
        // 800/4 = 200, not the mean of the per-thread averages (100 and 500).
        long total = 0;
        long count = 0;
        for (StatisticDelegatee delegatee : allDelegatees) {
            total += delegatee.getTotal();
            count += delegatee.getCount();
        }
        // 没有数据时返回0
        if (0L == count) {
            return 0L;
        }
        return total / count;
    }

    /**
     * @return 所有delegatee的总条数
     */
    public long getCount() {
        long count = 0;
        for (StatisticDelegatee delegatee : allDelegatees) {
            count += delegatee.getCount();
        }
        return count;
    }

    /**
     * @return 所有delegatee中的最大值
     */
    public long getMaxValue() {
        // With no delegatees this returns Long.MIN_VALUE, and a delegatee flagged for clearing
        // contributes 0.
        long max = Long.MIN_VALUE;
        for (StatisticDelegatee delegatee : allDelegatees) {
            max = Math.max(max, delegatee.getMaxValue());
        }
        return max;
    }

    /**
     * @return 所有delegatee中的最小值
     */
    public long getMinValue() {
        // With no delegatees this returns Long.MAX_VALUE, and a delegatee flagged for clearing
        // contributes 0, which pulls the minimum down to 0.
        long min = Long.MAX_VALUE;
        for (StatisticDelegatee delegatee : allDelegatees) {
            min = Math.min(min, delegatee.getMinValue());
        }
        return min;
    }

    // 更新当前线程的统计数据
    public void update(long value) {
        // Creates and registers this thread's delegatee on first use.
        StatisticDelegatee delegatee = threadedDelegatees.get();
        delegatee.update(value);
    }

    /**
     * 记录当前线程的delegatee并进行告警计数
     * 
     * @param percent
     *            告警阈值
     */
    public void markCount(int percent) {
        StatisticDelegatee delegatee = threadedDelegatees.get();
        // Remembering the caller's delegatee lets isOverLoad, possibly called from another thread,
        // check that thread's alarm count.
        lastMarkedDelegatee = delegatee;
        // The alarm count rises when the delegatee's average exceeds percent*100, e.g. percent 80
        // trips above 8000, and resets to 0 otherwise.
        delegatee.markCount(percent);
    }

    /**
     * 记录当前线程的delegatee
     */
    public void markCount() {
        StatisticDelegatee delegatee = threadedDelegatees.get();
        lastMarkedDelegatee = delegatee;
    }

    /**
     * isOverLoad
     * 
     * @param peak
     *            告警次数峰值
     * @return 是否过载
     */
    public boolean isOverLoad(int peak) {
        StatisticDelegatee delegatee = lastMarkedDelegatee;
        // False until some thread has called markCount.
        if (null == lastMarkedDelegatee) {
            return false;
        }
        return delegatee.isOverLoad(peak);
    }

}
