/*
 * Stand-in for the platform export-import (ei) library: FunctionEnum, written from its callers in this repository.
 */
package com.zalmevel.common.ei.enums;

/**
 * Switchable functions of export-import.
 */
public enum FunctionEnum {
    FRONT_PACKING_SWITCH("frontPackingSwitch"),
    EXPORT_SUB_MODULE("exportSubModule"),
    EI_FILTER_SERVICE("eiFilterService"),
    CONFLICT_ANALYSIS_SWITCH("conflictAnalysisSwitch"),
    EXPORT_REPORT_SWITCH("exportReportSwitch");

    private final String name;

    FunctionEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
