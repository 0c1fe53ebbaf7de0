/*
 * Records a tenant's e-Builder entitlements. These are an overall activation switch, a usage
 * deadline kept as text, a switch for third-party apps, on/off switches for the designer, form,
 * workflow and report features, and a quota for each kind of item built. The class is a plain bean
 * with no logic: every setter stores its argument unchanged, and nothing here checks the switches
 * against the quotas. A new instance starts with all switches at 0, all quotas at -1 and the
 * deadline as an empty string, so reads before any set see those defaults rather than null.
 */
package com.zalmevel.ebuilder.common.module.app.entity;

import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.elog.annotation.ElogTransform;

import java.util.List;

@ElogTransform(name="e-Builder租户开通状态表")
public class TenantEntity extends BaseEntity {
    private String name;
    private List<String> right;

    @Deprecated
    @ElogTransform(name="e-Builder所有权限状态")
    private String rightInfo;

    /**
     * This is the overall switch; the per-feature switches below are separate fields and are not
     * derived from it.
     */
    @ElogTransform(name="e-Builder功能的开通状态")
    private int ebuilderAll=0;

    /**
     * Like the other quota fields this starts at -1, not 0, so an untouched quota does not read as
     * a limit of zero.
     */
    @ElogTransform(name="支持构建的e-Builder应用数量")
    private int ebuilderMax=-1;

    /**
     * Stored as a String, not a date type, and empty by default, so callers must parse it
     * themselves.
     */
    @ElogTransform(name="e-Builder功能的可使用截止时间")
    private String ebuilderDate="";

    @ElogTransform(name="允许创建第三方企业应用")
    private int ebuilderAllowThirdPartyApp = 0;


    @ElogTransform(name="页面设计功能的开通状态")
    private int ebuilderDesigner =0;

    @ElogTransform(name="表单功能的开通状态")
    private int ebuilderForm =0;

    @ElogTransform(name="流程功能的开通状态")
    private int ebuilderWorkflow = 0;

    @ElogTransform(name="报表功能的开通状态")
    private int ebuilderReport = 0;

    @ElogTransform(name="支持构建的页面数量")
    private int ebuilderDesignerMax =-1;

    @ElogTransform(name="支持构建的表单数量")
    private int ebuilderFormMax = -1;

    /**
     * The only quota held as a boxed Long, so unlike the int quotas it can be set to null, and
     * callers that unbox it must allow for that.
     */
    @ElogTransform(name="支持表单创建数据总数量")
    private Long ebuilderFormDataMax = -1L;

    @ElogTransform(name="支持构建的流程数量")
    private int ebuilderWorkflowMax = -1;

    @ElogTransform(name="支持构建的报表数量")
    private int ebuilderReportMax = -1;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRightInfo() {
        return rightInfo;
    }

    public void setRightInfo(String rightInfo) {
        this.rightInfo = rightInfo;
    }

    public int getEbuilderAll() {
        return ebuilderAll;
    }

    public void setEbuilderAll(int ebuilderAll) {
        this.ebuilderAll = ebuilderAll;
    }

    public int getEbuilderMax() {
        return ebuilderMax;
    }

    public void setEbuilderMax(int ebuilderMax) {
        this.ebuilderMax = ebuilderMax;
    }

    public String getEbuilderDate() {
        return ebuilderDate;
    }

    public void setEbuilderDate(String ebuilderDate) {
        this.ebuilderDate = ebuilderDate;
    }

    public int getEbuilderAllowThirdPartyApp() {
        return ebuilderAllowThirdPartyApp;
    }

    public void setEbuilderAllowThirdPartyApp(int ebuilderAllowThirdPartyApp) {
        this.ebuilderAllowThirdPartyApp = ebuilderAllowThirdPartyApp;
    }

    public int getEbuilderDesigner() {
        return ebuilderDesigner;
    }

    public void setEbuilderDesigner(int ebuilderDesigner) {
        this.ebuilderDesigner = ebuilderDesigner;
    }

    public int getEbuilderForm() {
        return ebuilderForm;
    }

    public void setEbuilderForm(int ebuilderForm) {
        this.ebuilderForm = ebuilderForm;
    }

    public int getEbuilderWorkflow() {
        return ebuilderWorkflow;
    }

    public void setEbuilderWorkflow(int ebuilderWorkflow) {
        this.ebuilderWorkflow = ebuilderWorkflow;
    }

    public int getEbuilderReport() {
        return ebuilderReport;
    }

    public void setEbuilderReport(int ebuilderReport) {
        this.ebuilderReport = ebuilderReport;
    }

    public int getEbuilderDesignerMax() {
        return ebuilderDesignerMax;
    }

    public void setEbuilderDesignerMax(int ebuilderDesignerMax) {
        this.ebuilderDesignerMax = ebuilderDesignerMax;
    }

    public int getEbuilderFormMax() {
        return ebuilderFormMax;
    }

    public void setEbuilderFormMax(int ebuilderFormMax) {
        this.ebuilderFormMax = ebuilderFormMax;
    }

    public Long getEbuilderFormDataMax() {
        return ebuilderFormDataMax;
    }

    public void setEbuilderFormDataMax(Long ebuilderFormDataMax) {
        this.ebuilderFormDataMax = ebuilderFormDataMax;
    }

    public int getEbuilderWorkflowMax() {
        return ebuilderWorkflowMax;
    }

    public void setEbuilderWorkflowMax(int ebuilderWorkflowMax) {
        this.ebuilderWorkflowMax = ebuilderWorkflowMax;
    }

    public int getEbuilderReportMax() {
        return ebuilderReportMax;
    }

    public void setEbuilderReportMax(int ebuilderReportMax) {
        this.ebuilderReportMax = ebuilderReportMax;
    }
}
