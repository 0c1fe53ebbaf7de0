/*
 * Serializable record of one data item tied to a page and a table name: its record data ID, its
 * own ID, the tenant, a delete type, an associated value, a URL field, and create and update
 * times. The eight-argument constructor fills every field except the two timestamps. The
 * no-argument constructor leaves deleteType at 0 and every reference null.
 */
package com.zalmevel.ebuilder.form.base.entity.obj;

import java.io.Serializable;
import java.sql.Timestamp;

public class MoveObjRecordDTO implements Serializable {
    private String pageId;
    private String tName;
    private String recordDataId;
    /**
     * The ID is a boxed Long and may be null, unlike deleteType.
     */
    private Long id;
    private String tenantKey;
    /**
     * This is a primitive int, so a record built with the no-argument constructor reads 0 here.
     */
    private int deleteType;

    private String associateVal;

    private String urlField;

    /**
     * Neither constructor sets the two timestamps; they stay null until setUpdateTime or
     * setCreateTime runs.
     */
    private Timestamp updateTime;

    private Timestamp createTime;


    public String getUrlField() {
        return urlField;
    }

    public void setUrlField(String urlField) {
        this.urlField = urlField;
    }


    public String getAssociateVal() {
        return associateVal;
    }

    public void setAssociateVal(String associateVal) {
        this.associateVal = associateVal;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String gettName() {
        return tName;
    }

    public void settName(String tName) {
        this.tName = tName;
    }

    public String getRecordDataId() {
        return recordDataId;
    }

    public void setRecordDataId(String recordDataId) {
        this.recordDataId = recordDataId;
    }
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public int getDeleteType() {
        return deleteType;
    }

    public void setDeleteType(int deleteType) {
        this.deleteType = deleteType;
    }


    /**
     * The argument order is pageId, tName, recordDataId, id, tenantKey, deleteType, associateVal,
     * urlField. Swapping any two of the String arguments still compiles, so callers must keep this
     * order.
     */
    public MoveObjRecordDTO(String pageId, String tName, String recordDataId, Long id, String tenantKey, int deleteType, String associateVal, String urlField) {
        this.pageId = pageId;
        this.tName = tName;
        this.recordDataId = recordDataId;
        this.id = id;
        this.tenantKey = tenantKey;
        this.deleteType = deleteType;
        this.associateVal = associateVal;
        this.urlField = urlField;
    }

    public MoveObjRecordDTO() {
    }

    public Timestamp getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Timestamp updateTime) {
        this.updateTime = updateTime;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }
}
