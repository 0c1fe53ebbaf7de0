// Stand-in for MarkFieldTypeShowEnum of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.constant;

public enum MarkFieldTypeShowEnum {
    FIX_CONTENT(0), FORM_FIELD(1), MARK_DATE(2), SYSTEM_FIELD(3);

    private final int code;

    MarkFieldTypeShowEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
