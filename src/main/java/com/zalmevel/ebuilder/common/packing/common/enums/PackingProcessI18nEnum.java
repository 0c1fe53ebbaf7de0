/*
 * Each constant carries a short English step text, read through getProcessStep.
 * getTablePackingStep builds a per-table text from the query-data step.
 */
package com.zalmevel.ebuilder.common.packing.common.enums;

/**
 * Steps of packing (export), reported as the progress of a packing task.
 */
public enum PackingProcessI18nEnum {
    /**
     * Constants are listed alphabetically, so PACKING_START sits near the end; neither ordinal()
     * nor values() order follows the order the steps happen in.
     */
    PACKING_CACHE_AUTH_DATA("cache auth data"),
    PACKING_CACHE_COLUMN("cache column"),
    PACKING_CACHE_DATA_MAP("cache data map"),
    PACKING_CACHE_GLOBAL_ID_DATA("cache global id data"),
    PACKING_CACHE_SERVICE_BIZ_DATA_ANALYSIS("cache service biz data analysis"),
    PACKING_CROSS_SERVICE_CACHE("cross service cache"),
    PACKING_DATA_TO_FILE("data to file"),
    PACKING_I18N_CHECK("i18n check"),
    PACKING_JUDGE_TABLE_EXIST("judge table exist"),
    PACKING_POST_SERVICE("post service"),
    PACKING_PRE_SERVICE("pre service"),
    PACKING_QUERY_CONFIG("query config"),
    PACKING_QUERY_CONTRACT_CONFIG("query contract config"),
    PACKING_QUERY_DATA("query data"),
    PACKING_SEND_RESULT("send result"),
    PACKING_SET_DATA_MODEL("set data model"),
    PACKING_SET_RESULT("set result"),
    PACKING_START("start"),
    PACKING_UPLOAD_FILE("upload file"),
    PACKING_UPLOAD_TO_GIT("upload to git");

    private final String processStep;

    PackingProcessI18nEnum(String processStep) {
        this.processStep = processStep;
    }

    public String getProcessStep() {
        return processStep;
    }

    /** The progress text of packing one table. */
    public static String getTablePackingStep(String tableName) {
        // Puts the query-data text before the table name: table ebdf_obj gives "query data:
        // ebdf_obj". Through string concatenation, a null name gives "query data: null".
        return PACKING_QUERY_DATA.processStep + ": " + tableName;
    }
}
