/*
 * Carries one multilingual value for a table row: the row's data ID, the translated text and the
 * label ID it belongs to. It adds plain getter and setter pairs to BaseEntity, and both IDs are
 * primitive longs, so an unset ID reads as 0 rather than null.
 */
package com.zalmevel.ebuilder.form.base.entity.multilingual;

import com.zalmevel.common.base.entity.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

public class EBFormBatchMultilingual extends BaseEntity {


    /**
     * Swagger documents this field under the name tableDataid, not dataId.
     */
    @ApiModelProperty(value = "表数据ID", name = "tableDataid")
    private long dataId;

    @ApiModelProperty(value = "多语言值", name = "fieldValue")
    private String fieldValue;

    @ApiModelProperty(value = "多语言LableId", name = "lableid")
    private long lableid;

    public long getDataId() {
        return dataId;
    }

    public void setDataId(long dataId) {
        this.dataId = dataId;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public long getLableid() {
        return lableid;
    }

    public void setLableid(long lableid) {
        this.lableid = lableid;
    }

}
