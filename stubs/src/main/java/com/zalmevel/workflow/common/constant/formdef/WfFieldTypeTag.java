// Stand-in for WfFieldTypeTag of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.common.constant.formdef;

public enum WfFieldTypeTag {
    WF_DETAIL, WF_MAIN;
}
