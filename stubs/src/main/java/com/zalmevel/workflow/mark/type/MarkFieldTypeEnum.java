// Stand-in for MarkFieldTypeEnum of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.type;

/** Kinds of the parts of a document number. */
public enum MarkFieldTypeEnum {
    FIX_CONTENT, DATE_YEAR, DATE_MONTH, DATE_DAY, FORM_FIELD, SEQUENCE;
}
