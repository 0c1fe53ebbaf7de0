// Stand-in for the workflow server's constants (not in this repository); members as the parts use them.
package com.zalmevel.workflow.common.constant;

/** Modules a workflow can belong to. */
public enum ModuleType {
    EBUILDERFORM("ebuilderform"),
    SEARCH("search");

    private final String desciption;

    ModuleType(String desciption) {
        this.desciption = desciption;
    }

    public String getDesciption() {
        return desciption;
    }
}
