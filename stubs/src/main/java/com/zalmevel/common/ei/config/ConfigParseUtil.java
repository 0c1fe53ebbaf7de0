/*
 * Stand-in for the platform export-import (ei) library: ConfigParseUtil, written from its callers in this repository.
 */
package com.zalmevel.common.ei.config;

/**
 * Reads settings out of export configs.
 */
public final class ConfigParseUtil {

    /** Rows read per query when the config sets none. */
    public static final int DEFAULT_TB_QUERY_MAX_NUM = 5000;

    private ConfigParseUtil() {
    }

    public static Integer getTbQueryMaxNum(ExportConfig config) {
        Integer n = config == null ? null : config.getConfigDetailBean().getTbQueryMaxNum();
        return n == null || n <= 0 ? DEFAULT_TB_QUERY_MAX_NUM : n;
    }
}
