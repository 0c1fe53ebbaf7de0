/*
 * MyBatis-Plus entity for table ebdf_fullsearch_fileindex that inherits its base columns from
 * EBBaseEntity. It holds a field name, two int on/off switches for full-text indexing and a
 * fullSearchId.
 */
package com.zalmevel.ebuilder.form.base.entity.fullsearchSetting;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

import java.io.Serializable;

@TableName(value="ebdf_fullsearch_fileindex")
public class FullSearchFileIndexEntity extends EBBaseEntity implements Serializable {

    public String getFileField() {
        return fileField;
    }

    public void setFileField(String fileField) {
        this.fileField = fileField;
    }

    /**
     * 字段名称*/
    private String fileField;

    /**
     * 是否开启全文检索【0：关闭   1：开启】*/
    private int enableIndex;

    /**
     * When an instance is built without setting them, the int switches default to 0, the off state
     * given in their comments.
     */
    public int getEnableIndex() {
        return enableIndex;
    }

    public void setEnableIndex(int enableIndex) {
        this.enableIndex = enableIndex;
    }

    /**
     * 高版本upview全文检索【0：关闭   1：开启】*/
    private int enableEbIndex;

    public int getEnableEbIndex() {
        return enableEbIndex;
    }

    public void setEnableEbIndex(int enableEbIndex) {
        this.enableEbIndex = enableEbIndex;
    }

    private Long fullSearchId;

    public Long getFullSearchId() {
        return fullSearchId;
    }

    public void setFullSearchId(Long fullSearchId) {
        this.fullSearchId = fullSearchId;
    }

    /**
     * Lets the mapper instantiate a row before setting its columns.
     */
    public FullSearchFileIndexEntity(){}

    /**
     * Sets every field declared here; the base-class columns from EBBaseEntity are left for the
     * caller or framework to fill.
     */
    public FullSearchFileIndexEntity(String fileField, int enableIndex, int enableEbIndex, Long fullSearchId){

        this.fileField = fileField;
        this.enableIndex = enableIndex;
        this.enableEbIndex = enableEbIndex;
        this.fullSearchId = fullSearchId;
    }
}
