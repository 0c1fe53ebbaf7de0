// Stand-in for MarkSetShowEnum of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.constant;

public enum MarkSetShowEnum {
    IS_CONTANGE, IS_USE;

    private Object code;
}
