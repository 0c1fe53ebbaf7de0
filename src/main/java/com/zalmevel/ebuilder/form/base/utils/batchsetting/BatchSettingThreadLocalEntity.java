/*
 * Pairs a progress key with a BatchSettingEnum. BatchSettingUtils joins the two as "key_enum" to
 * name the cache entry that holds one batch job's progress.
 */
package com.zalmevel.ebuilder.form.base.utils.batchsetting;

import com.zalmevel.ebuilder.form.base.enums.BatchSettingEnum;

public class BatchSettingThreadLocalEntity {
    /**
     * Caller-supplied part of the cache key; if it is null, the key still forms, as "null_…".
     */
    private String progressKey;
    /**
     * Enum constant appended after the underscore through its string form, so two jobs that share
     * a progress key stay apart.
     */
    private BatchSettingEnum batchSettingEnum;

    public BatchSettingThreadLocalEntity() {
    }

    public BatchSettingThreadLocalEntity(BatchSettingEnum batchSettingEnum) {
        this.batchSettingEnum = batchSettingEnum;
    }

    public BatchSettingThreadLocalEntity(String progressKey) {
        this.progressKey = progressKey;
    }

    public BatchSettingThreadLocalEntity(String progressKey, BatchSettingEnum batchSettingEnum) {
        this.progressKey = progressKey;
        this.batchSettingEnum = batchSettingEnum;
    }

    public String getProgressKey() {
        return progressKey;
    }

    public void setProgressKey(String progressKey) {
        this.progressKey = progressKey;
    }

    public BatchSettingEnum getBatchSettingEnum() {
        return batchSettingEnum;
    }

    public void setBatchSettingEnum(BatchSettingEnum batchSettingEnum) {
        this.batchSettingEnum = batchSettingEnum;
    }

}
