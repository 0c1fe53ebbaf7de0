// Stand-in for WfFieldTypeTag of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.common.constant.formdef;

public enum WfFieldTypeTag {
    WF_MAIN, WF_DETAIL, WF_TEXT, WF_NUMBER, WF_DATE, WF_SELECT, WF_BROWSER, WF_ATTACHMENT
}
