/*
 * Stand-in for the platform export-import (ei) library: FunctionEnum, written from its callers in this repository.
 */
package com.zalmevel.common.ei.enums;

/**
 * Switchable functions of export-import; the name is the key of the switch maps (e.g. "export_sub_module").
 */
public enum FunctionEnum {
    FRONT_PACKING_SWITCH("front_packing_switch"),
    EXPORT_SUB_MODULE("export_sub_module"),
    EI_FILTER_SERVICE("ei_filter_service"),
    CONFLICT_ANALYSIS_SWITCH("conflict_analysis_switch"),
    EXPORT_REPORT_SWITCH("export_report_switch");

    private final String name;

    FunctionEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
