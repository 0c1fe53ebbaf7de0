/*
 * Maps each backend service to a module code, an RPC group and two label ids, and offers lookups
 * between services, module codes and RPC groups. Several constants share a service (the four esb
 * entries) or an RPC group (both workflow entries). As a result, the single-result lookups return
 * whichever matching constant is declared first, and the list lookups can repeat a service.
 */
package com.zalmevel.ebuilder.common.installer.common.enmus;

import java.util.ArrayList;
import java.util.List;

public enum ModuleRpcEnum {
    WEAVER_EBUILDER_FORM("weaver-ebuilder-form-service", "ebuilder", "ebuilderform", 265429L, 265336L),
    WEAVER_EBUILDER_APP("weaver-ebuilder-app-service", "ebuilder", "ebuilderapp", 265430L, 265431L),
    WEAVER_ESB_CONNECTOR("weaver-esb-setting-service", "esb", "esb_connector", 265446L, 265447L),
    WEAVER_ESB_CONNECTOR_1("weaver-esb-setting-service", "esb", "connector", 265446L, 265447L),
    WEAVER_ESB_CONNECTOR_2("weaver-esb-setting-service", "esb", "esb_conlict", 265446L, 265447L),
    WEAVER_ESB_SETTING("weaver-esb-setting-service", "esb", "esb", 265446L, 265447L),
    WEAVER_EDCAPP("weaver-edcapp-service", "ebuilder", "edcapp", 265448L, 265449L),
    WEAVER_WORKFLOW_PATHDEF("weaver-workflow-pathdef-service", "workflow", "workflow", 265463L, 265464L),
    WEAVER_WORKFLOW_CORE("weaver-workflow-pathdef-service", "workflow", "workflow", 265553L, 265554L),
    WEAVER_HRM("weaver-hrm-service", "org", "hrm", 265446L, 265447L),
    WEAVER_SCENE("weaver-scene-service", "scene", "scene", 265430L, 265431L),
    ;

    private String service;
    private String moduleCode;
    private String rpcGroup;
    private Long moduleNameLabelId;
    private Long moduleDescLabelId;

    /**
     * This two-argument form leaves rpcGroup and both label ids null, and no declared constant
     * uses it.
     */
    ModuleRpcEnum(String service, String moduleCode) {
        this.service = service;
        this.moduleCode = moduleCode;
    }

    ModuleRpcEnum(String service, String moduleCode, String rpcGroup, Long moduleNameLabelId, Long moduleDescLabelId) {
        this.service = service;
        this.moduleCode = moduleCode;
        this.rpcGroup = rpcGroup;
        this.moduleNameLabelId = moduleNameLabelId;
        this.moduleDescLabelId = moduleDescLabelId;
    }

    public String getService() {
        return service;
    }

    public String getModuleCode() {
        return moduleCode;
    }

    public String getRpcGroup() {
        return rpcGroup;
    }

    public Long getModuleNameLabelId() {
        return moduleNameLabelId;
    }

    public Long getModuleDescLabelId() {
        return moduleDescLabelId;
    }

    /**
     * Matches the service ignoring case, and the first declared match wins; an unknown or null
     * service returns an empty string. For "weaver-esb-setting-service", all four esb constants
     * give "esb".
     */
    public static String getModuleCodeByService(String service){
        for (ModuleRpcEnum purchaseModuleEnum : ModuleRpcEnum.values()) {
            if(purchaseModuleEnum.getService().equalsIgnoreCase(service)){
                return purchaseModuleEnum.getModuleCode();
            }
        }
        return "";
    }
    /**
     * Uses the same matching as getModuleCodeByService but returns the constant, or null when
     * nothing matches; "weaver-esb-setting-service" resolves to WEAVER_ESB_CONNECTOR because it is
     * declared first.
     */
    public static ModuleRpcEnum getModuleEnumByService(String service){
        for (ModuleRpcEnum purchaseModuleEnum : ModuleRpcEnum.values()) {
            if(purchaseModuleEnum.getService().equalsIgnoreCase(service)){
                return purchaseModuleEnum;
            }
        }
        return null;
    }

    /**
     * Scans com.zalmevel.common.ei.enums.PurchaseModuleEnum, not the constants here, and adds each
     * entry's module code when that code matches ignoring case; no match yields an empty list.
     */
    public static List<String> getServicesByModuleCode(String moduleCode){
        List<String> services = new ArrayList<>();
        for (com.zalmevel.common.ei.enums.PurchaseModuleEnum purchaseModuleEnum : com.zalmevel.common.ei.enums.PurchaseModuleEnum.values()) {
            if(purchaseModuleEnum.getModuleCode().equalsIgnoreCase(moduleCode)){
                services.add(purchaseModuleEnum.getModuleCode());
            }
        }

        return services;
    }


    /**
     * Matches the RPC group ignoring case, and the first declared match wins. "WORKFLOW" returns
     * "weaver-workflow-pathdef-service", and an unknown group returns null.
     */
    public static String getServiceByRpcGroup(String groupName){
        for (ModuleRpcEnum purchaseModuleEnum : ModuleRpcEnum.values()) {
            if(purchaseModuleEnum.getRpcGroup().equalsIgnoreCase(groupName)){
                return purchaseModuleEnum.getService();
            }
        }
        return null;
    }

    /**
     * Membership uses List.contains, so matching here is case-sensitive, unlike
     * getServiceByRpcGroup. A service is added once per matching constant, so ["esb", "connector"]
     * yields "weaver-esb-setting-service" twice. A null list throws NullPointerException.
     */
    public static List<String> getServicesByRpcGroups(List<String> groupNames){
        List<String> services = new ArrayList<>();
        for (ModuleRpcEnum purchaseModuleEnum : ModuleRpcEnum.values()) {
            if(groupNames.contains(purchaseModuleEnum.getRpcGroup())){
                services.add(purchaseModuleEnum.getService());
            }
        }

        return services;
    }
}
