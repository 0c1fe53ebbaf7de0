/*
 * Parses a storage mode name into CACHE or DB, treating blank or unknown input as DB.
 */
package com.zalmevel.ebuilder.common.installer.common.enmus;

import org.apache.commons.lang3.StringUtils;

public enum RollBackStoreModeEnum {

    CACHE, DB;

    public static RollBackStoreModeEnum getStoreModeEnum(String storeMode) {
        if (StringUtils.isBlank(storeMode)) {
            return DB;
        }
        for(RollBackStoreModeEnum modeEnum : values()) {
            // Matching ignores case, so "cache" selects CACHE.
            if (modeEnum.name().equalsIgnoreCase(storeMode)) {
                return modeEnum;
            }
        }
        // 默认为db
        return DB;
    }
}
