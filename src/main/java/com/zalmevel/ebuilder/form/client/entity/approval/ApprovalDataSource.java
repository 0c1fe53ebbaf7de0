/*
 * Holds an approval data source setting: the chosen source, an int source value, an edit page
 * value and the approval flow app id. Jackson reads it from JSON and writes it back.
 */
package com.zalmevel.ebuilder.form.client.entity.approval;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

/**
 * Null fields are left out of the JSON, but approvalSource is a primitive and is always written.
 * Unknown incoming keys are ignored instead of failing.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApprovalDataSource {
    /** 选择数据源：object——对象，place——对象字段*/
    public String approvalDatasource;
    /** 默认管理员*/
    public int approvalSource;
    /** 编辑页面*/
    public String specifyapproval;
    /** 审批流appId*/
    @JsonSerialize(using = ToStringSerializer.class)
    public Long appId;

    public String getApprovalDatasource() {
        return approvalDatasource;
    }

    public void setApprovalDatasource(String approvalDatasource) {
        this.approvalDatasource = approvalDatasource;
    }

    public int getApprovalSource() {
        return approvalSource;
    }

    public void setApprovalSource(int approvalSource) {
        this.approvalSource = approvalSource;
    }

    public String getSpecifyapproval() {
        return specifyapproval;
    }

    public void setSpecifyapproval(String specifyapproval) {
        this.specifyapproval = specifyapproval;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }
}
