/*
 * Holds a user's identity plus usage figures (start time, last use time and use count) and
 * round-trips them through JSON with fastjson. check enforces a SessionConfig's limits and, when
 * all of them pass, records one more use. That only changes this object, so the caller must store
 * it again for the new count and time to persist.
 */
package com.symetor.uass.client.bs.session;

import com.alibaba.fastjson.JSON;
import com.symetor.uass.utils.Assert;

/**
 * 会话对象.通过UASS统一存储
 */
public class Session {
    /**
     * Public, static and not final, so reassigning it changes the cookie name for every user.
     */
    public static String SESSKIONKEY = "UASSSESSIONKEY";// 会话COOKIE名称

    private String userName;// 用户名

    private String userId;// 用户账号

    private long startTime;// 会话启动时间

    private long useCounts = 0L;// 总共使用次数

    private long lastUseTime;// 最后一次使用时间

    /**
     * Both times are set at construction; when fromJson rebuilds an instance, stored values
     * replace them through the setters.
     */
    public Session() {
        this.startTime = System.currentTimeMillis();
        this.lastUseTime = System.currentTimeMillis();
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getUseCounts() {
        return useCounts;
    }

    public void setUseCounts(long useCounts) {
        this.useCounts = useCounts;
    }

    public long getLastUseTime() {
        return lastUseTime;
    }

    public void setLastUseTime(long lastUseTime) {
        this.lastUseTime = lastUseTime;
    }

    public void incUseCounts() {
        this.useCounts++;
    }

    /**
     * 距上次使用的间隔秒数
     */
    private long getIntervalUseTimeSec() {
        // Integer division truncates, so a gap of 1800.9 seconds counts as 1800.
        return (System.currentTimeMillis() - this.lastUseTime) / 1000;
    }

    /**
     * 自会话启动起的总使用秒数
     */
    private long getIntervalTotalUseTimeSec() {
        return (System.currentTimeMillis() - this.startTime) / 1000;
    }

    public String toJson() {
        return JSON.toJSONString(this);
    }

    /**
     * 检查总共使用次数/两次使用间隔,总共使用时间等
     * 
     * @param config
     */
    public void check(SessionConfig config) {
        // 总共使用次数
        if (config.getTotalUseCounts() > 0 && this.useCounts >= config.getTotalUseCounts()) {
            // A limit of 0 turns this check off. With a limit of 3, a session whose count is
            // already 3 is refused, so exactly three checks can succeed.
            throw new SessionException("使用次数超过最大限制:" + config.getTotalUseCounts());
        }
        // 两次使用时间间隔是否超过限制
        if (getIntervalUseTimeSec() > config.getTimeOutSecs()) {
            // The comparison is strict: with a limit of 1800, a gap that truncates to 1800 passes
            // and 1801 fails. The use is counted only after all three checks pass.
            throw new SessionException("会话超时:" + config.getTimeOutSecs());
        }
        // 总共使用时间是否超过限制
        if (getIntervalTotalUseTimeSec() > config.getTotalTimeOutSecs()) {
            throw new SessionException("会话超过是用最长时间:" + config.getTotalTimeOutSecs());
        }
        // 进行本次使用
        this.incUseCounts();
        // 保存本次使用时间
        this.lastUseTime = System.currentTimeMillis();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public static Session fromJson(String json) {
        // Fields absent from the JSON keep the values set by the no-arg constructor.
        Assert.hasText(json, "参数不能为空");
        return JSON.parseObject(json, Session.class);
    }

}
