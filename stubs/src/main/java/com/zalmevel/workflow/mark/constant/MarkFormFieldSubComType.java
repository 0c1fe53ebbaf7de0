// Stand-in for MarkFormFieldSubComType of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.constant;

public enum MarkFormFieldSubComType {
    TOPSUBCOM;

    private Object value;
}
