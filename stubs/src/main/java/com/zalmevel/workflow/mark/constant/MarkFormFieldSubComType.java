// Stand-in for MarkFormFieldSubComType of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.constant;

public enum MarkFormFieldSubComType {
    SUBCOM(0), TOPSUBCOM(1);

    private final int value;

    MarkFormFieldSubComType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
