/*
 * Maps module identifiers to a display name and a form-designer URL template, and finds a constant
 * from its identifier string. Each constant's name is the identifier that
 * getModuleTypeEnumByModuleStr matches, so renaming a constant changes which module strings
 * resolve. Callers read the pair through the two getters. Nothing here fills in the {?formId}
 * placeholder that the templates contain.
 */
package com.zalmevel.ebuilder.form.view.eblist.enums;

import com.zalmevel.common.i18n.label.SystemEnv;

public enum ModuleTypeEnum {

    /**
     * ebuilder and ebuilderform share the same name and URL, as do formreport and biaoge. Two
     * identifiers can therefore yield identical values while remaining distinct constants for
     * equality checks.
     */
    ebuilder("e-builder", "/sp/ebdform/formbuilder/{?formId}"),
    ebuilderform("e-builder", "/sp/ebdform/formbuilder/{?formId}"),
    /**
     * Names passed through SystemEnv.getHtmlLabelName are computed once, when the enum class
     * initializes. They then stay fixed for every later caller.
     */
    workflow(SystemEnv.getHtmlLabelName(54203L, "流程"), "/sp/workflow/formdesigner?formId={?formId}"),
    formreport(SystemEnv.getHtmlLabelName(211817L, "业务表单"), "/sp/formreport/designer/business/{?formId}"),
    biaoge(SystemEnv.getHtmlLabelName(211817L, "业务表单"), "/sp/formreport/designer/business/{?formId}"),
    meeting(SystemEnv.getHtmlLabelName(211917L, "会议管理"), "/sp/meeting/mtFormBuilder?formId={?formId}"),
    /**
     * An empty formDesignerUrl marks a module with no designer link here. The value is an empty
     * string, not null, so callers should test for emptiness.
     */
    customerService(SystemEnv.getHtmlLabelName(116211L, "客服"), ""),
    document( SystemEnv.getHtmlLabelName(209669L, "知识文档"), ""),

    /**
     * These templates place {?formId} inside the path and end with a fixed apiModule=crm query
     * parameter.
     */
    customer(SystemEnv.getHtmlLabelName(40575L, "客户"), "/sp/formbuilder/builder/customer/edit/{?formId}?apiModule=crm"),
    saleChance(SystemEnv.getHtmlLabelName(57613L, "商机"), "/sp/formbuilder/builder/saleChance/edit/{?formId}?apiModule=crm"),
    production(SystemEnv.getHtmlLabelName(63261L, "产品"), "/sp/formbuilder/builder/production/edit/{?formId}?apiModule=crm"),
    orderform(SystemEnv.getHtmlLabelName(57609L, "订单"), "/sp/formbuilder/builder/orderform/edit/{?formId}?apiModule=crm"),
    price(SystemEnv.getHtmlLabelName(57612L, "价格"), "/sp/formbuilder/builder/price/edit/{?formId}?apiModule=crm"),
    contract(SystemEnv.getHtmlLabelName(57606L, "合同"), "/sp/formbuilder/builder/contract/edit/{?formId}?apiModule=crm"),
    competitor(SystemEnv.getHtmlLabelName(90750L, "竞争对手"), "/sp/formbuilder/builder/competitor/edit/{?formId}?apiModule=crm"),
    clue(SystemEnv.getHtmlLabelName(57614L, "线索"), "/sp/formbuilder/builder/clue/edit/{?formId}?apiModule=crm"),

    mainline(SystemEnv.getHtmlLabelName(55835L, "项目管理"), ""),
    task(SystemEnv.getHtmlLabelName(189799L, "任务协作"), ""),
    odoc(SystemEnv.getHtmlLabelName(209670L, "公文管理"), ""),
    hrm(SystemEnv.getHtmlLabelName(248470L, "组织架构"), ""),
    blog(SystemEnv.getHtmlLabelName(209668L, "工作日报"), ""),
    workreport(SystemEnv.getHtmlLabelName(118056L, "计划报告"), ""),
    inc(SystemEnv.getHtmlLabelName(293867L, "发票"), ""),
    goal("OKR", ""),
    govern( SystemEnv.getHtmlLabelName(143331L, "政务"), ""),
    intcenter(SystemEnv.getHtmlLabelName(189776L, "统一待办"), ""),
    fna( SystemEnv.getHtmlLabelName(293868L, "电子费控"), "");

    private final String moduleName;

    private final String formDesignerUrl;

    ModuleTypeEnum(final String moduleName, final String formDesignerUrl) {
        this.moduleName = moduleName;
        this.formDesignerUrl = formDesignerUrl;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getFormDesignerUrl() {
        return formDesignerUrl;
    }

    /**
     * Scans values() linearly and compares name() case-sensitively. A null, unknown or differently
     * cased string returns null rather than throwing as valueOf would, so callers must check the
     * result.
     */
    public static ModuleTypeEnum getModuleTypeEnumByModuleStr(String module) {
        for (final ModuleTypeEnum moduleTypeEnum : ModuleTypeEnum.values()) {
            if (moduleTypeEnum.name().equals(module)) {
                return moduleTypeEnum;
            }
        }
        return null;
    }
}
