// Stand-in for AbbrContant of the workflow server (mark: abbreviation kinds) (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.constant;

public enum AbbrContant {
    DEP_ABBR_NAME(1), DEP_CODE(2), PUBLIC_DEP_PRONOUN(3), SUB_ABBR_NAME(4), SUBCOM_CODE(5), PUBLIC_SUB_PRONOUN(6);

    private final int code;

    AbbrContant(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
