/*
 * Selects how primary-key replacement runs, either full or regex-filtered and each either
 * sequential or concurrent, parsed from a configuration string.
 */
package com.zalmevel.ebuilder.common.installer.common.enmus;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * 主键替换执行模式
 **/
public enum KeyReplaceModeEnum {
    /**
     * 全量替换
     */
    ALL_REPLACE,
    /**
     * 先筛选，再只替换需要替换的数据
     */
    REGEX_EXTRACT_REPLACE,
    /**
     * 全量替换 并发替换
     */
    ALL_REPLACE_CONCURRENT,
    /**
     * 先筛选，再只替换需要替换的数据 并发替换
     */
    REGEX_EXTRACT_REPLACE_CONCURRENT;

    /**
     * Names are matched ignoring case, so "all_replace" gives ALL_REPLACE; blank, null or unknown
     * input falls back to REGEX_EXTRACT_REPLACE_CONCURRENT.
     */
    public static KeyReplaceModeEnum get(String mode) {
        if (StringUtils.isBlank(mode)) {
            return REGEX_EXTRACT_REPLACE_CONCURRENT;
        }

        for (KeyReplaceModeEnum value : KeyReplaceModeEnum.values()) {
            if (value.name().equalsIgnoreCase(mode)) {
                return value;
            }
        }
        return REGEX_EXTRACT_REPLACE_CONCURRENT;
    }

    /**
     * 是否并发模式
     */
    public static boolean isConcurrent(KeyReplaceModeEnum modeEnum){
        if (Objects.isNull(modeEnum)){
            return false;
        }
        // Concurrency is read from the name suffix, so a new constant counts as concurrent only if
        // its name ends with "concurrent".
        return StringUtils.endsWithIgnoreCase(modeEnum.name(),"concurrent");
    }
}
