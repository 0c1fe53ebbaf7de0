// Stand-in for MarkFieldTypeShowEnum of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.constant;

public enum MarkFieldTypeShowEnum {
    FIX_CONTENT, FORM_FIELD, MARK_DATE, SYSTEM_FIELD;

    private Object code;
}
