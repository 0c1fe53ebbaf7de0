/*
 * Serializable carrier for two options of an ebuilder data operation: a sub-form page limit and a
 * DataOperateType. It is built through one of three constructors or the setters, with no
 * validation of either value.
 */
package com.zalmevel.ebuilder.form.remote.pojo.dto;

import com.zalmevel.ebuilder.form.common.entity.impexp.DataOperateType;

import java.io.Serializable;

/**
 * <pre>
 *     ebuilder数据操作相关
 * </pre>
 */
public class EBDataOperationDto implements Serializable {
    /** * 明细仅导入分页数据 */
    private int subFormLimitDataPage;

    /** * 数据操作类型 */
    private DataOperateType dataOperateType;

    /**
     * Leaves subFormLimitDataPage at 0 and dataOperateType null.
     */
    public EBDataOperationDto() {
    }

    /**
     * Only the page limit is set here; dataOperateType stays null until setDataOperateType is
     * called.
     */
    public EBDataOperationDto(int subFormLimitDataPage) {
        this.subFormLimitDataPage = subFormLimitDataPage;
    }

    public EBDataOperationDto(int subFormLimitDataPage, DataOperateType dataOperateType) {
        this.subFormLimitDataPage = subFormLimitDataPage;
        this.dataOperateType = dataOperateType;
    }

    public int getSubFormLimitDataPage() {
        return subFormLimitDataPage;
    }

    public void setSubFormLimitDataPage(int subFormLimitDataPage) {
        this.subFormLimitDataPage = subFormLimitDataPage;
    }

    public DataOperateType getDataOperateType() {
        return dataOperateType;
    }

    public void setDataOperateType(DataOperateType dataOperateType) {
        this.dataOperateType = dataOperateType;
    }
}
