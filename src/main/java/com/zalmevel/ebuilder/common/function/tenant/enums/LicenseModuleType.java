/*
 * Names the designer module kinds: app, page, form, workflow, report, ESB.
 */
package com.zalmevel.ebuilder.common.function.tenant.enums;

public enum LicenseModuleType {
    APP, PAGE, FORM, WORKFLOW, REPORT, ESB
}
