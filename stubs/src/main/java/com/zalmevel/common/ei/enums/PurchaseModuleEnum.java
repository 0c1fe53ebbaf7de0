/*
 * Stand-in for the platform export-import (ei) library: PurchaseModuleEnum, written from its callers in this repository.
 */
package com.zalmevel.common.ei.enums;

/**
 * Modules (services) export-import knows, with their module code (the same list as the installer's own
 * com.zalmevel.ebuilder.common.installer.common.enmus.PurchaseModuleEnum).
 */
public enum PurchaseModuleEnum {
    WEAVER_EDCREPORTD("weaver-edcreportd-service", "ebuilder"),
    WEAVER_EBUILDER_FORM("weaver-ebuilder-form-service", "ebuilder"),
    WEAVER_EBUILDER_APP("weaver-ebuilder-app-service", "ebuilder"),
    WEAVER_EBUILDER_PAGE("weaver-ebuilder-page-service", "ebuilder"),
    WEAVER_ESB_SETTING("weaver-esb-setting-service", "esb"),
    WEAVER_EDCAPP("weaver-edcapp-service", "ebuilder"),
    WEAVER_CUSAPP("weaver-cusapp-service", "free"),
    WEAVER_EXCELFORMULA("weaver-excelformula-service", "excelformula"),
    WEAVER_DATA_MODEL("weaver-data-model-service", "datamodel"),
    WEAVER_BCW("weaver-bcw-service", "common"),
    WEAVER_WORKFLOW_PATHDEF("weaver-workflow-pathdef-service", "workflow"),
    WEAVER_WORKFLOW_CORE("weaver-workflow-core-service", "workflow"),
    WEAVER_FORMREPORT("weaver-formreport-service", "form"),
    WEAVER_PRINTS("weaver-prints-service", "prints"),
    WEAVER_SIGNCENTER("weaver-signcenter-service", "signcontract"),
    WEAVER_I18N("weaver-i18n-service", "i18n"),
    WEAVER_DATASECURITY("weaver-datasecurity", "datasecurity"),
    WEAVER_PASSPORT("weaver-passport-service", "passport"),
    WEAVER_HR("weaver-hr-service", "hr"),
    WEAVER_INC_BIZ("weaver-inc-biz-service", "inc"),
    WEAVER_ODOC("weaver-odoc-service", "odoc"),
    WEAVER_DOC("weaver-doc-service", "document"),
    WEAVER_SCENE("weaver-scene-service", "scene"),
    WEAVER_INTMAIL("weaver-intmail-web-service", "intmail"),
    WEAVER_INTDEVICE("weaver-intdevice-web-service", "intdevice"),
    WEAVER_HR_WEB("weaver-hr-web-service", "hrsync"),
    WEAVER_MAIL_BASE("weaver-mail-base-service", "email"),
    WEAVER_SMS("weaver-sms-servcie", "sms"),
    WEAVER_MC("weaver-mc-service", "mc"),
    WEAVER_WR_GOAL("weaver-wr-goal-service", "goal"),
    WEAVER_EMAIL("weaver-mail-send-service", "email"),
    WEAVER_AUTHRESP("weaver-authresp-service", "workflow"),
    WEAVER_AUTHORITY("weaver-authority", "authority"),
    WEAVER_HRM_SALARY("weaver-hrm-salary", "hrmsalary"),
    WEAVER_LDAP("weaver-ldap-auth-service", "ldap"),
    WEAVER_COMMON("weaver-component-web-service", "common"),
    WEAVER_INTIAS_WEB("weaver-intias-web-service", "intias"),
    WEAVER_LDAP_WEB("weaver-ldap-web-service", "ldap"),
    WEAVER_DOC_COMPARE("weaver-doccompare-service", "docCompared"),
    WEAVER_PROJECT("weaver-project-service", "mainline"),
    WEAVER_PORTAL("weaver-portal-service", "portal"),
    WEAVER_INTEXCHANGE_WEB("weaver-intexchange-web-service", "intexchange"),
    WEAVER_AI_APPLICAITON("weaver-ai-application-service", "ai"),
    WEAVER_FNA_EXPENSE("weaver-fna-expense-service", "fna"),
    WEAVER_GOVERN_COMS("weaver-govern-coms-service", "gov"),
    WEAVER_EDITOR_DOC("weaver-editor-service", "common"),
    WEAVER_EB_MAIN("weaver-eb-main-service", "ebridge"),
    WEAVER_EM_MSG("weaver-em-msg-service", "emmsg"),
    WEAVER_WFSDK("weaver-wfsdk-ebuilder-service", "workflow"),
    WEAVER_I18_COMMON("weaver-i18n-common-service", "i18n"),
    WEAVER_FILE("weaver-file-service", "file"),
    WEAVER_CRM("weaver-crm-service", "customer"),
    WEAVER_BLOG("weaver-blog-service", "blog"),
    WEAVER_CRM_MARKET("weaver-crm-market-service", "scrm"),
    WEAVER_INT_LOGIN("weaver-intlogin-service", "intlogin"),
    WEAVER_INTUNIFYTODO_CLIENT("weaver-intunifytodo-client-config-service", "intunifytodoc"),
    WEAVER_MEETING("weaver-meeting-service", "meeting"),
    WEAVER_ODOC_CHANGE("weaver-odocexchange-service", "odocexchange"),
    WEAVER_RECRUIT("weaver-recruit-service", "recruit"),
    WEAVER_STATISTICS("weaver-statistics-service", "statistics"),
    WEAVER_WR_PERFORMANCE("weaver-wr-performance-service", "kpi"),
    WEAVER_WR_PLAN("weaver-wr-plan-service", "workreport"),
    WEAVER_ANALYZE("weaver-analyze-service", "analyze"),
    WEAVER_INTSAP("weaver-intsap-web-service", "intsap");

    private final String service;
    private final String moduleCode;

    PurchaseModuleEnum(String service, String moduleCode) {
        this.service = service;
        this.moduleCode = moduleCode;
    }

    public String getService() {
        return service;
    }

    public String getModuleCode() {
        return moduleCode;
    }
}
