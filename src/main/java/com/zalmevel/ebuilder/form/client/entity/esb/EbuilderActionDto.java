/*
 * Holds the settings of one automated action step, whose kind is given by actionFlowType. Each
 * group of fields serves one kind: a form id and filter condition for conditional updates, SQL
 * text and table type for inserts, data source fields for sync, an address for interface calls,
 * and nested remind or approval settings. The other fields stay at their defaults, which is null,
 * or false for the two booleans. No method here checks that the filled fields match the kind.
 */
package com.zalmevel.ebuilder.form.client.entity.esb;

import com.zalmevel.ebuilder.form.client.entity.esb.enums.ActionFlowType;

import java.io.Serializable;

/**
 * @description 自动化触发动作执行
 */
public class EbuilderActionDto implements Serializable {

    private ActionFlowType actionFlowType;//执行的动作流类型


    //条件更新专用
    private Long formId;//更新表单id

    /**
     * Held as one opaque string; this class neither parses nor validates it.
     */
    private String datasourcecondition;//条件更新时候的筛选条件

    // 新增数据专用
    private String sqlContent; // 执行的sql
    private String dbType; //数据表类型
    // 同步数据专用
    private String datasourceId; //数据源id
    private String datasourceContent; //数据源名称
    // 同步数据/新增数据 专用字段
    private Long dmlSourceDetailFormId;//执行的明细表id
    /**
     * A primitive boolean, so it reads false when never set or when missing from bound input. It
     * pairs with dmlSourceDetailFormId for detail-table sync and insert.
     */
    private boolean dmlSourceIsDetail;

    // 接口调用
    private String address;//请求地址

    //自定义动作专用
    private String instructions;//执行的指令，这个字段是ebuilder管理，不是esb管理，此处不做处理

    /**
     * Also primitive, so an unset value reads as not enabled rather than unknown.
     */
    private boolean defaultenable;//是否默认启用
    // 默认提醒专用
    private EbuilderRemindActionDto ebuilderRemindActionDto;
    // 调用审批流专用
    private EbuilderEsbDataApproveDto ebuilderEsbDataApproveDto;


    public ActionFlowType getActionFlowType() {
        return actionFlowType;
    }

    public void setActionFlowType(ActionFlowType actionFlowType) {
        this.actionFlowType = actionFlowType;
    }

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public String getDatasourcecondition() {
        return datasourcecondition;
    }

    public void setDatasourcecondition(String datasourcecondition) {
        this.datasourcecondition = datasourcecondition;
    }

    public String getSqlContent() {
        return sqlContent;
    }

    public void setSqlContent(String sqlContent) {
        this.sqlContent = sqlContent;
    }

    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    public String getDatasourceId() {
        return datasourceId;
    }

    public void setDatasourceId(String datasourceId) {
        this.datasourceId = datasourceId;
    }

    public String getDatasourceContent() {
        return datasourceContent;
    }

    public void setDatasourceContent(String datasourceContent) {
        this.datasourceContent = datasourceContent;
    }

    public Long getDmlSourceDetailFormId() {
        return dmlSourceDetailFormId;
    }

    public void setDmlSourceDetailFormId(Long dmlSourceDetailFormId) {
        this.dmlSourceDetailFormId = dmlSourceDetailFormId;
    }

    /**
     * Bean-style is-getter for a primitive boolean; with Jackson defaults the JSON property is
     * named dmlSourceIsDetail.
     */
    public boolean isDmlSourceIsDetail() {
        return dmlSourceIsDetail;
    }

    public void setDmlSourceIsDetail(boolean dmlSourceIsDetail) {
        this.dmlSourceIsDetail = dmlSourceIsDetail;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    /**
     * Jackson maps isDefaultenable to the property defaultenable, which matches the field name.
     */
    public boolean isDefaultenable() {
        return defaultenable;
    }

    public void setDefaultenable(boolean defaultenable) {
        this.defaultenable = defaultenable;
    }

    public EbuilderRemindActionDto getEbuilderRemindActionDto() {
        return ebuilderRemindActionDto;
    }

    public void setEbuilderRemindActionDto(EbuilderRemindActionDto ebuilderRemindActionDto) {
        this.ebuilderRemindActionDto = ebuilderRemindActionDto;
    }

    public EbuilderEsbDataApproveDto getEbuilderEsbDataApproveDto() {
        return ebuilderEsbDataApproveDto;
    }

    public void setEbuilderEsbDataApproveDto(EbuilderEsbDataApproveDto ebuilderEsbDataApproveDto) {
        this.ebuilderEsbDataApproveDto = ebuilderEsbDataApproveDto;
    }
}
