/*
 * Parses the configured mode for handling concurrent changes to the same record by matching
 * constant names ignoring case.
 */
package com.zalmevel.ebuilder.common.installer.common.enmus;

import org.apache.commons.lang3.StringUtils;

/**
 * 修改同一条数据的模式
 **/
public enum ModifySameDataModeEnum {
    /**
     * 分布式锁
     */
    DISTRIBUTED_LOCK,
    /**
     * jvm锁
     */
    SYNCHRONIZED,
    /**
     * 无需处理
     */
    NONE,
    ;

    /**
     * Null, blank or unknown text falls back to NONE, so "synchronized" gives SYNCHRONIZED but
     * "lock" gives NONE.
     */
    public static ModifySameDataModeEnum get(String mode) {
        if (StringUtils.isBlank(mode)) {
            return NONE;
        }
        for (ModifySameDataModeEnum value : ModifySameDataModeEnum.values()) {
            if (value.name().equalsIgnoreCase(mode)) {
                return value;
            }
        }
        return NONE;
    }
}
