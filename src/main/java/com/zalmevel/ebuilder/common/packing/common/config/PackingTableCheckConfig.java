/*
 * Spring configuration for table check settings: the check method name, a cache switch and a cache
 * time. Each getter repeats its placeholder default when the field is null or, for the method,
 * blank.
 */
package com.zalmevel.ebuilder.common.packing.common.config;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PackingTableCheckConfig {

    /**
     * These constants name the two method values, but getMethod returns any non-blank string
     * unchanged without comparing it to them.
     */
    public static final String SINGLE_TABLE_CHECK = "SINGLE_TABLE_CHECK";
    public static final String BATCH_TABLE_CHECK = "BATCH_TABLE_CHECK";

    /**
     * 校验机制 SINGLE_TABLE_CHECK 单独采集开始结束单独处理 BATCH_TABLE_CHECK 所有表的时间全部采集
     */
    @Value("${packing.check.table.method:BATCH_TABLE_CHECK}")
    private String method;

    @Value("${packing.check.table.cacheSwitch:true}")
    private Boolean cacheSwitch;

    @Value("${packing.check.table.cacheTime:43200}")
    private Integer cacheTime;

    public String getMethod() {
        // isBlank covers null, empty and whitespace-only strings. The value "  " yields
        // BATCH_TABLE_CHECK, while "OTHER" is returned as it is.
        if (StringUtils.isBlank(method)) {
            return BATCH_TABLE_CHECK;
        }
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Boolean getCacheSwitch() {
        if (Objects.isNull(cacheSwitch)) {
            return true;
        }
        return cacheSwitch;
    }

    public void setCacheSwitch(Boolean cacheSwitch) {
        this.cacheSwitch = cacheSwitch;
    }

    public Integer getCacheTime() {
        if (cacheTime == null) {
            // The literal repeats the @Value default, so a change to one must be made to the other
            // to keep the fallbacks consistent.
            return 43200;
        }
        return cacheTime;
    }

    public void setCacheTime(Integer cacheTime) {
        this.cacheTime = cacheTime;
    }
}
