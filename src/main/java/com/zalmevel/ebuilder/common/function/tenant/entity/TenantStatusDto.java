/*
 * Carries a tenant's e-Builder licensing state: a master switch, an expiry date, per-feature flags
 * and count limits, plus key, name, token and error fields. The TenantEntity constructor and
 * buildTenantEntity convert between this object and the entity's integer columns, and only a
 * column value of 1 counts as true. The fields esb, esbMax, esbDate, licenseMax, tenantTotal,
 * status and errMsg are not carried across in either direction.
 */
package com.zalmevel.ebuilder.common.function.tenant.entity;

import com.zalmevel.common.elog.annotation.ElogTransform;
import com.zalmevel.ebuilder.common.module.app.entity.TenantEntity;
import com.zalmevel.ebuilder.common.util.DateUtil;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 租户开通状态对象
 */
@Data
@ElogTransform(name = "e-Builder租户开通状态记录")
public class TenantStatusDto implements Serializable {

    @ElogTransform(name = "e-Builder功能的开通状态")
    private boolean all = false;

    @ElogTransform(name = "支持构建的e-Builder应用数量")
    private int max = -1;

    @ElogTransform(name = "e-Builder功能的可使用截止时间")
    private String date = "";

    @ElogTransform(name = "允许创建第三方企业应用")
    private boolean allowThirdPartyApp = false;

    @ElogTransform(name = "页面设计功能的开通状态")
    private boolean designer = false;

    @ElogTransform(name = "表单功能的开通状态")
    private boolean form = false;

    @ElogTransform(name = "流程功能的开通状态")
    private boolean workflow = false;

    @ElogTransform(name = "报表功能的开通状态")
    private boolean report = false;

    @Deprecated
    @ElogTransform(name = "业务流功能的开通状态(废弃)")
    private boolean esb = false;

    @ElogTransform(name = "支持构建的页面数量")
    private int designerMax = -1;

    @ElogTransform(name = "支持构建的表单数量")
    private int formMax = -1;

    @ElogTransform(name = "eb表单创建数据总数量")
    private Long formDataMax = -1L;

    @ElogTransform(name = "支持构建的流程数量")
    private int workflowMax = -1;

    @ElogTransform(name = "支持构建的报表数量")
    private int reportMax = -1;

    @Deprecated
    @ElogTransform(name = "支持启用的业务流数量(废弃)")
    private int esbMax = -1;

    private int licenseMax = -1;

    private int tenantTotal = -1;

    @Deprecated
    @ElogTransform(name = "业务流功能的可使用截止时间(废弃)")
    private String esbDate;

    @ElogTransform(name = "租户id", ignore = true)
    private String tenantKey;

    @ElogTransform(name = "租户名称", ignore = true)
    private String tenantName;

    @ElogTransform(name = "验证token", ignore = true)
    private String tenantToken;

    private boolean status = true;

    private String errMsg;

    public boolean isValidDate() {
        // A null or empty date passes without parsing; otherwise the date is parsed and compared
        // with the current time, and it passes when compDate returns zero or less.
        return this.date == null || this.date.isEmpty() || DateUtil.compDate(DateUtil.parseToDate(this.date), new Date()) <= 0;
    }

    public TenantStatusDto() {
    }

    public TenantStatusDto(TenantEntity tenant) {
        // Each flag is true only when its column equals 1, so 0 or any other value reads as false.
        this.all = tenant.getEbuilderAll() == 1;
        this.max = tenant.getEbuilderMax();
        // A null date column becomes an empty string, which matches what getDate returns.
        this.date = tenant.getEbuilderDate() == null ? "" : tenant.getEbuilderDate();
        this.allowThirdPartyApp = tenant.getEbuilderAllowThirdPartyApp() == 1;
        this.designer = tenant.getEbuilderDesigner() == 1;
        this.form = tenant.getEbuilderForm() == 1;
        this.workflow = tenant.getEbuilderWorkflow() == 1;
        this.report = tenant.getEbuilderReport() == 1;
        this.designerMax = tenant.getEbuilderDesignerMax();
        this.formMax = tenant.getEbuilderFormMax();
        this.formDataMax = tenant.getEbuilderFormDataMax();
        this.workflowMax = tenant.getEbuilderWorkflowMax();
        this.reportMax = tenant.getEbuilderReportMax();
    }

    /**
     * Flags are written back as 1 or 0, so a column value such as 2 that the constructor read
     * comes back as 0; the limits and the date are copied unchanged.
     */
    public TenantEntity buildTenantEntity() {
        TenantEntity tenantEntity = new TenantEntity();
        tenantEntity.setEbuilderAll(this.isAll() ? 1 : 0);
        tenantEntity.setEbuilderMax(this.getMax());
        tenantEntity.setEbuilderDate(this.getDate());
        tenantEntity.setEbuilderAllowThirdPartyApp(this.isAllowThirdPartyApp() ? 1 : 0);
        tenantEntity.setEbuilderDesigner(this.isDesigner() ? 1 : 0);
        tenantEntity.setEbuilderForm(this.isForm() ? 1 : 0);
        tenantEntity.setEbuilderWorkflow(this.isWorkflow() ? 1 : 0);
        tenantEntity.setEbuilderReport(this.isReport() ? 1 : 0);
        tenantEntity.setEbuilderDesignerMax(this.getDesignerMax());
        tenantEntity.setEbuilderFormMax(this.getFormMax());
        tenantEntity.setEbuilderFormDataMax(this.getFormDataMax());
        tenantEntity.setEbuilderWorkflowMax(this.getWorkflowMax());
        tenantEntity.setEbuilderReportMax(this.getReportMax());
        // tenantKey is written here, although the entity constructor never reads it back.
        tenantEntity.setTenantKey(tenantKey);
        return tenantEntity;
    }

    public String getDate() {
        // Replaces a stored null with an empty string in place, so later reads and
        // buildTenantEntity get an empty value rather than null.
        if (date == null){
            date = "";
        }
        return date;
    }
}
