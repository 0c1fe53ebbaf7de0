// Stand-in for MarkSetShowEnum of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.constant;

public enum MarkSetShowEnum {
    IS_USE(1), IS_CONTANGE(2);

    private final int code;

    MarkSetShowEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
