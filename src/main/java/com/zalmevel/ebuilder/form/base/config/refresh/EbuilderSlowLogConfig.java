/*
 * Holds slow-log thresholds bound from the "weaver.ebuilder.form.slow" prefix and offers two
 * checks that compare a measured value against them.
 */
package com.zalmevel.ebuilder.form.base.config.refresh;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "weaver.ebuilder.form.slow", ignoreInvalidFields = true)
public class EbuilderSlowLogConfig {

    // 默认关闭sql慢日志
    private boolean enableLog = false;

    // 默认3秒
    private int slowTime = 3000;

    // 默认10000条
    private int slowRow = 10000;

    public boolean getEnableLog() {
        return enableLog;
    }

    public void setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
    }

    public int getSlowTime() {
        return slowTime;
    }

    public void setSlowTime(int slowTime) {
        this.slowTime = slowTime;
    }

    public int getSlowRow() {
        return slowRow;
    }

    public void setSlowRow(int slowRow) {
        this.slowRow = slowRow;
    }

    /**
     * The comparison is inclusive: with the default of 3000, a time of 3000 counts as slow and
     * 2999 does not. The caller must pass the same unit that slowTime uses.
     */
    public boolean exceedSlowTime(long time) {
        return time >= slowTime;
    }

    /**
     * Also inclusive: with the default of 10000, a size of exactly 10000 returns true. Neither
     * check reads enableLog, so the caller decides whether to test that flag first.
     */
    public boolean exceedSqlMaxSize(int size) {
        return size >= slowRow;
    }


}
