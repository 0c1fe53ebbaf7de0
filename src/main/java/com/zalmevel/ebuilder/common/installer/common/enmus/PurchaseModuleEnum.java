/*
 * Maps service names to a module code plus label ids for the module's name and description. Both
 * static lookups scan the constants in declaration order and compare the service string ignoring
 * case; one returns just the module code, the other the whole constant. Many services share one
 * module code, so a code does not lead back to a single service. The type is marked deprecated.
 */
package com.zalmevel.ebuilder.common.installer.common.enmus;

/**
 * 模块枚举
 * */
@Deprecated
public enum PurchaseModuleEnum {

    /**
     * Arguments are service name, module code, name label id and description label id;
     * WEAVER_EDCREPORTD, for example, reports module code "ebuilder", as do five other entries
     * below.
     */
    WEAVER_EDCREPORTD("weaver-edcreportd-service", "ebuilder", 265427L, 265428L),
    WEAVER_EBUILDER_FORM("weaver-ebuilder-form-service", "ebuilder", 265429L, 265336L),
    WEAVER_EBUILDER_APP("weaver-ebuilder-app-service", "ebuilder", 265430L, 265431L),
    WEAVER_EBUILDER_PAGE("weaver-ebuilder-page-service", "ebuilder", 265432L, 265433L),
    WEAVER_EBUILDER_DESIGNER("weaver-ebuilder-designer-service","ebuilder", 265434L, 265435L),
    WEAVER_ESB_SETTING("weaver-esb-setting-service", "esb", 265446L, 265447L),
    WEAVER_EDCAPP("weaver-edcapp-service", "ebuilder", 265448L, 265449L),
    /**
     * The module code here is "free", which no other entry uses.
     */
    WEAVER_CUSAPP("weaver-cusapp-service", "free", 225428L, 265450L),
    WEAVER_FORM("weaver-form-service","formcomponent", 265451L, 265452L),
    WEAVER_EBUILDER_COMPONENT_MANAGER("weaver-ebuilder-component-manager-service","ebcontract", 265453L, 265454L),
    WEAVER_EXCELFORMULA("weaver-excelformula-service", "excelformula", 265455L, 265456L),
    WEAVER_HRM("weaver-hrm-service","hrm", 265457L, 265458L),
    WEAVER_DATA_MODEL("weaver-data-model-service", "datamodel", 265459L, 265460L),
    /**
     * Module code "common" is shared with WEAVER_COMMON and WEAVER_EDITOR_DOC, so searching by
     * code alone cannot single out one of them.
     */
    WEAVER_BCW("weaver-bcw-service", "common",  265461L, 265462L),
    /**
     * WEAVER_WORKFLOW_PATHDEF, WEAVER_WORKFLOW_CORE, WEAVER_AUTHRESP and WEAVER_WFSDK all carry
     * module code "workflow".
     */
    WEAVER_WORKFLOW_PATHDEF("weaver-workflow-pathdef-service", "workflow", 265463L, 265464L),
    WEAVER_WORKFLOW_CORE("weaver-workflow-core-service", "workflow", 265553L, 265554L),
    WEAVER_FORMREPORT("weaver-formreport-service", "form", 265555L, 265556L),
    WEAVER_PRINTS("weaver-prints-service", "prints", 265557L, 265558L),
    WEAVER_SIGNCENTER("weaver-signcenter-service", "signcontract", 265559L, 265560L),
    WEAVER_I18N("weaver-i18n-service", "i18n", 265561L, 265562L),
    WEAVER_DATASECURITY("weaver-datasecurity", "datasecurity", 265620L, 265621L),
    WEAVER_PASSPORT("weaver-passport-service", "passport", 265566L, 265567L),
    WEAVER_HR("weaver-hr-service", "hr", 265570L, 265571L),
    WEAVER_INC_BIZ("weaver-inc-biz-service", "inc", 265572L, 265573L),
    WEAVER_ODOC("weaver-odoc-service", "odoc", 236388L, 265574L),
    WEAVER_DOC("weaver-doc-service", "document", 265625L, 265626L),
    WEAVER_SCENE("weaver-scene-service", "scene", 235646L, 265627L),
    WEAVER_INTMAIL("weaver-intmail-web-service", "intmail", 265628L, 265629L),
    WEAVER_INTDEVICE("weaver-intdevice-web-service", "intdevice", 254263L, 265630L),
    WEAVER_HR_WEB("weaver-hr-web-service", "hrsync", 265631L, 265632L),
    WEAVER_MAIL_BASE("weaver-mail-base-service", "email", 265649L, 265650L),
    /**
     * Lookups match the service string exactly as written here, "weaver-sms-servcie", with only
     * letter case allowed to differ.
     */
    WEAVER_SMS("weaver-sms-servcie", "sms", 265651L, 265652L),
    WEAVER_MC("weaver-mc-service", "mc", 265654L, 265655L),
    WEAVER_WR_GOAL("weaver-wr-goal-service", "goal", 265656L, 265657L),
    /**
     * Constant names need not echo the service: WEAVER_EMAIL is found by
     * "weaver-mail-send-service" and shares module code "email" with WEAVER_MAIL_BASE.
     */
    WEAVER_EMAIL("weaver-mail-send-service", "email", 265658L, 265659L),
    WEAVER_AUTHRESP("weaver-authresp-service", "workflow", 265661L, 265662L),
    WEAVER_AUTHORITY("weaver-authority", "authority", 265663L, 265664L),
    WEAVER_HRM_SALARY("weaver-hrm-salary", "hrmsalary", 265665L, 265666L),
    WEAVER_LDAP("weaver-ldap-auth-service", "ldap", 265667L, 265668L),
    WEAVER_COMMON("weaver-component-web-service", "common", 265669L, 265670L),
    WEAVER_INTIAS_WEB("weaver-intias-web-service", "intias", 265671L, 265672L),
    WEAVER_LDAP_WEB("weaver-ldap-web-service", "ldap", 265673L, 265674L),
    WEAVER_DOC_COMPARE("weaver-doccompare-service", "docCompared", 265568L, 265675L),
    WEAVER_PROJECT("weaver-project-service", "mainline", 265676L, 265677L),
    WEAVER_PORTAL("weaver-portal-service", "portal", 265678L, 265679L),
    WEAVER_INTEXCHANGE_WEB("weaver-intexchange-web-service", "intexchange", 265682L, 265683L),
    WEAVER_AI_APPLICAITON("weaver-ai-application-service", "ai", 265684L, 265685L),
    WEAVER_FNA_EXPENSE("weaver-fna-expense-service", "fna", 265686L, 265687L),
    WEAVER_GOVERN_COMS("weaver-govern-coms-service", "gov", 265688L, 265689L),
    WEAVER_EDITOR_DOC("weaver-editor-service", "common", 265690L, 265691L),
    WEAVER_EB_MAIN("weaver-eb-main-service", "ebridge", 265692L, 265693L),
    WEAVER_EM_MSG("weaver-em-msg-service", "emmsg",265694L, 265696L),
    WEAVER_WFSDK("weaver-wfsdk-ebuilder-service", "workflow",270663L, 270661L),
    /**
     * Carries the same name and description label ids as WEAVER_I18N under a different service
     * string, so both resolve to the same labels.
     */
    WEAVER_I18_COMMON("weaver-i18n-common-service", "i18n", 265561L, 265562L),
    WEAVER_FILE("weaver-file-service", "file", 265697L, 265698L),
    WEAVER_CRM("weaver-crm-service", "customer", 270674L, 270675L),
    WEAVER_BLOG("weaver-blog-service", "blog", 270676L, 270677L),
    WEAVER_CRM_MARKET("weaver-crm-market-service", "scrm", 270678L, 270679L),
    WEAVER_INT_LOGIN("weaver-intlogin-service", "intlogin", 270681L, 270680L),
    WEAVER_INTUNIFYTODO_CLIENT("weaver-intunifytodo-client-config-service", "intunifytodoc", 270682L, 270683L),
    WEAVER_MEETING("weaver-meeting-service", "meeting", 270684L, 270685L),
    WEAVER_ODOC_CHANGE("weaver-odocexchange-service", "odocexchange", 270688L, 270689L),
    WEAVER_RECRUIT("weaver-recruit-service", "recruit", 270690L, 270691L),
    WEAVER_STATISTICS("weaver-statistics-service", "statistics", 270692L, 270693L),
    WEAVER_WR_PERFORMANCE("weaver-wr-performance-service", "kpi", 270694L, 270695L),
    WEAVER_WR_PLAN("weaver-wr-plan-service", "workreport", 270696L, 270697L),
    WEAVER_ANALYZE("weaver-analyze-service", "analyze", 272943L, 272944L),
    /**
     * Uses one label id for both name and description.
     */
    WEAVER_INTSAP("weaver-intsap-web-service", "intsap", 287118L, 287118L);

    /**
     * 标识模块的service
     * */
    private String service;

    /**
     * 标识模块的编码
     * */
    private String moduleCode;

    /**
     * 标识模块名称的标签
     * */
    private Long moduleNameLabelId;

    /**
     * 标识模块描述的标签
     * */
    private Long moduleDescLabelId;

    PurchaseModuleEnum(String service, String moduleCode) {
        this.service = service;
        this.moduleCode = moduleCode;
    }

    /**
     * Label ids are boxed Long values stored as given, with no range or null check.
     */
    PurchaseModuleEnum(String service, String moduleCode, Long moduleNameLabelId, Long moduleDescLabelId) {
        this.service = service;
        this.moduleCode = moduleCode;
        this.moduleNameLabelId = moduleNameLabelId;
        this.moduleDescLabelId = moduleDescLabelId;
    }

    public String getService() {
        return service;
    }

    public String getModuleCode() {
        return moduleCode;
    }

    /**
     * Label id used to show the module's name; every constant declared here supplies one.
     */
    public Long getModuleNameLabelId() {
        return moduleNameLabelId;
    }

    public Long getModuleDescLabelId() {
        return moduleDescLabelId;
    }

    /**
     * 根据service获取ModuleCode
     * @param service 服务名称
     */
    public static String getModuleCodeByService(String service) {
        // Returns the module code of the first entry whose service equals the input ignoring case;
        // a null or unknown service falls through to an empty string rather than null.
        for (PurchaseModuleEnum purchaseModuleEnum : PurchaseModuleEnum.values()) {
            if (purchaseModuleEnum.getService().equalsIgnoreCase(service)) {
                return purchaseModuleEnum.getModuleCode();
            }
        }
        return "";
    }

    /**
     * 根据service获取PurchaseModuleEnum
     * @param service 服务名称
     */
    public static PurchaseModuleEnum getModuleEnumByService(String service) {
        // Same scan as getModuleCodeByService, but it returns the constant itself, or null when
        // nothing matches, so callers can reach the label ids.
        for (PurchaseModuleEnum purchaseModuleEnum : PurchaseModuleEnum.values()) {
            if (purchaseModuleEnum.getService().equalsIgnoreCase(service)) {
                return purchaseModuleEnum;
            }
        }
        return null;
    }
}
