/*
 * Links one field of one table row to a multilingual label: the row's data ID and the column name
 * say where the value sits, and lableid refers to its label. Getter and setter pairs over
 * BaseEntity are all the behaviour there is.
 */
package com.zalmevel.ebuilder.form.base.entity.multilingual;

import com.zalmevel.common.base.entity.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

/**
 * 表单多语言配置
 */
public class EBFormMultilingual extends BaseEntity {

    /**
     * This is a primitive long, so an unset row ID reads as 0 rather than null.
     */
    @ApiModelProperty(value = "表数据ID", name = "tableDataid")
    private long tableDataid;

    @ApiModelProperty(value = "表字段名", name = "tableField")
    private String tableField;

    @ApiModelProperty(value = "多语言LableId", name = "lableid")
    private long lableid;

    public long getTableDataid() {
        return tableDataid;
    }

    public void setTableDataid(long tableDataid) {
        this.tableDataid = tableDataid;
    }

    public String getTableField() {
        return tableField;
    }

    public void setTableField(String tableField) {
        this.tableField = tableField;
    }

    public long getLableid() {
        return lableid;
    }

    public void setLableid(long lableid) {
        this.lableid = lableid;
    }
}
