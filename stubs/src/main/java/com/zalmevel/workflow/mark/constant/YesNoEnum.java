// Stand-in for YesNoEnum of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.constant;

public enum YesNoEnum {
    NO(0), YES(1);

    private final int code;

    YesNoEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
