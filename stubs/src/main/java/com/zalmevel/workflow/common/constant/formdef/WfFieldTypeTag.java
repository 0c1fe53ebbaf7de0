// Stand-in for WfFieldTypeTag of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.common.constant.formdef;

public enum WfFieldTypeTag {
    WF_MAIN("wf_main"),
    WF_DETAIL("wf_detail"),
    WF_TEXT("wf_text"),
    WF_NUMBER("wf_number"),
    WF_DATE("wf_date"),
    WF_SINGLE_BOX("wf_single_box"),
    WF_SELECT_MENU("wf_select_menu"),
    WF_MULTIPLE_BOX("wf_multiple_box"),
    WF_BROWSER("wf_browser"),
    WF_ATTACHMENT("wf_attachment");

    private final String tag;

    WfFieldTypeTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
