// Stand-in for AbbrContant of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.constant;

public enum AbbrContant {
    DEP_ABBR_NAME, DEP_CODE, PUBLIC_DEP_PRONOUN, PUBLIC_SUB_PRONOUN, SUBCOM_CODE, SUB_ABBR_NAME;

    private Object code;
}
