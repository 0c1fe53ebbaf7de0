/*
 * Resolves a string to CACHE or FILE by case-insensitive name, so file gives FILE, while blank,
 * null or unknown strings give CACHE.
 */
package com.zalmevel.ebuilder.common.installer.common.enmus;

import org.apache.commons.lang3.StringUtils;

public enum InstallerExecuteSqlDataTypeEnum {
    CACHE, FILE;

    public static InstallerExecuteSqlDataTypeEnum getDataCacheType(String transfer){
        if (StringUtils.isBlank(transfer)) {
            return CACHE;
        }
        for (InstallerExecuteSqlDataTypeEnum value : InstallerExecuteSqlDataTypeEnum.values()) {
            if (value.name().equalsIgnoreCase(transfer)) {
                return value;
            }
        }
        return CACHE;
    }
}
