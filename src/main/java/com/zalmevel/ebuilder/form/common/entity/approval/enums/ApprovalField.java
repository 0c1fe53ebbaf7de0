/*
 * Fixed catalogue of approval list columns. Each constant holds a numeric id, a lowercase key
 * string, a label id, a default display name in Chinese and a type name string. The fields are not
 * final and have public setters, so a setter call changes that constant for every caller in the
 * same JVM.
 */
package com.zalmevel.ebuilder.form.common.entity.approval.enums;

public enum ApprovalField {

    UPDATETIME(1001L, "update_time", 212106L, "更新时间", "Date"),
    LASTFEEDBACKDATETIME(1002L, "lastfeedbackdatetime", 212107L, "反馈时间", "Date"),
    FLOWSTATUSSHOW(54761L, "flowstatus", 212108L, "流程状态", "Select"),
    REQUESTMARK(150631L, "requestmark", 212109L, "流程编号", "String"),
    REQUESTNAME(1005L, "requestname", 212110L, "名称", "Stirng"),
    CREATORNAME(1006L, "creator", 212111L, "提交人", "Employee"),
    CREATEDATETIME(1007L, "createdatetime", 212112L, "创建时间", "Date"),
    CURRENTNODE(1008L, "currentnode", 212113L, "当前节点", "String"),
    CREATORDEPTNAME(1009L, "creatordeptname", 212114L, "发起人部门", "String"),
    LASTOPERATEDATETIME(1010L, "lastoperatedatetime", 212115L, "操作时间", "Date"),
    WOKFLOWNAME(66686L, "workflowname", 212116L, "工作流", "String"),
    ;
    private Long id;
    private String fieldId;
    private String fieldName;
    private String fieldType;
    /**
     * This is a primitive, so it is 0 when a constant is built with the four-argument constructor.
     * Every constant declared above uses the five-argument one.
     */
    private long labelId;

    public long getLabelId() {
        return labelId;
    }

    public void setLabelId(long labelId) {
        this.labelId = labelId;
    }

    ApprovalField(Long id, String fieldId, String fieldName, String fieldType) {
        this.id = id;
        this.fieldId = fieldId;
        this.fieldName = fieldName;
        this.fieldType = fieldType;
    }

    /**
     * The label id is the third argument here but is declared last among the fields. For example,
     * UPDATETIME stores 212106 as its label id and "更新时间" as its field name.
     */
    ApprovalField(Long id, String fieldId, long labelId, String fieldName, String fieldType) {
        this.id = id;
        this.fieldId = fieldId;
        this.fieldName = fieldName;
        this.fieldType = fieldType;
        this.labelId = labelId;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id
    ) {
        this.id = id;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }
}
