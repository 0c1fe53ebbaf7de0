// Stand-in for MarkFieldTypeEnum of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.type;

public enum MarkFieldTypeEnum {
    DATE_DAY, DATE_MONTH, DATE_YEAR, FORM_FIELD;
}
