/*
 * Carries the business id and batch task id returned for a list batch export; both are strings and
 * stay null until set.
 */
package com.zalmevel.ebuilder.form.view.list.entity;

import java.io.Serializable;

public class EbCommonListBatchExportResponse implements Serializable {
    private String bizId;

    private String batchTaskId;

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getBatchTaskId() {
        return batchTaskId;
    }

    public void setBatchTaskId(String batchTaskId) {
        this.batchTaskId = batchTaskId;
    }
}
