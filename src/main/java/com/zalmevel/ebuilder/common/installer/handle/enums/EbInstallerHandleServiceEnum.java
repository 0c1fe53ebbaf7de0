package com.zalmevel.ebuilder.common.installer.handle.enums;

/**
 * The services that take part in an install (import) of a packed app; the application name keys the
 * id maps of each service in the installer context.
 */
public enum EbInstallerHandleServiceEnum {
    /**
     * Each constant carries a fixed application name string. Lookups by that name must use the
     * exact text, case included.
     */
    FORM_HANDLE_SERVICE("weaver-ebuilder-form-service"),
    APP_HANDLE_SERVICE("weaver-ebuilder-app-service"),
    EDC_HANDLE_SERVICE("weaver-edcreportd-service"),
    ESB_HANDLE_SERVICE("weaver-esb-setting-service"),
    WORKFLOW_HANDLE_SERVICE("weaver-workflow-core-service");

    private final String applicationName;

    EbInstallerHandleServiceEnum(String applicationName) {
        this.applicationName = applicationName;
    }

    /**
     * This returns the string given to the constant, unchanged.
     */
    public String getApplicationName() {
        return applicationName;
    }
}
