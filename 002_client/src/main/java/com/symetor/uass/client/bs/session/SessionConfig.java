/*
 * Holds the limits that Session.check enforces. The defaults are 1800 seconds idle, 28800 seconds
 * in total, and 0, which means no use-count limit.
 */
package com.symetor.uass.client.bs.session;

/**
 * 会话配置对象
 */
public class SessionConfig {
    private long timeOutSecs = 1800;// 超时时间

    private long totalUseCounts = 0;// 总共使用次数

    private long totalTimeOutSecs = 28800;// 会话超过是用最长时间

    public long getTimeOutSecs() {
        return timeOutSecs;
    }

    public void setTimeOutSecs(long timeOutSecs) {
        // Every setter ignores zero and negative values, so a use-count limit, once set, cannot be
        // set back to 0.
        if (timeOutSecs > 0)
            this.timeOutSecs = timeOutSecs;
    }

    public long getTotalUseCounts() {
        return totalUseCounts;
    }

    public void setTotalUseCounts(long totalUseCounts) {
        if (totalUseCounts > 0)
            this.totalUseCounts = totalUseCounts;
    }

    public long getTotalTimeOutSecs() {
        return totalTimeOutSecs;
    }

    /**
     * Writes totalTimeOutSecs, the field that getTotalTimeOutSecs reads.
     */
    public void setTotalTimeSecs(long totalTimeSecs) {
        if (totalTimeSecs > 0)
            this.totalTimeOutSecs = totalTimeSecs;
    }
}
