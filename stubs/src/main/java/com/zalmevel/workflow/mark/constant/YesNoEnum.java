// Stand-in for YesNoEnum of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.constant;

public enum YesNoEnum {
    NO, YES;

    private int code;
}
