// Stand-in for WeaFieldTag of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.common.constant.formdef;

/** Workflow field tags of each form component key. */
public enum WeaFieldTag {
    Text(WfFieldTypeTag.WF_TEXT),
    TextArea(WfFieldTypeTag.WF_TEXT),
    NumberComponent(WfFieldTypeTag.WF_NUMBER),
    Money(WfFieldTypeTag.WF_NUMBER),
    DateComponent(WfFieldTypeTag.WF_DATE),
    Select(WfFieldTypeTag.WF_SELECT_MENU),
    RadioBox(WfFieldTypeTag.WF_SINGLE_BOX),
    CheckBox(WfFieldTypeTag.WF_MULTIPLE_BOX),
    Employee(WfFieldTypeTag.WF_BROWSER),
    Department(WfFieldTypeTag.WF_BROWSER),
    Subcompany(WfFieldTypeTag.WF_BROWSER),
    File(WfFieldTypeTag.WF_ATTACHMENT);

    private final WfFieldTypeTag[] tags;

    WeaFieldTag(WfFieldTypeTag... tags) {
        this.tags = tags;
    }

    public WfFieldTypeTag[] getTags() {
        return tags.clone();
    }

    /** The tags of a component key, or null when the key has none. */
    public static WeaFieldTag getWeaFieldTag(String componentKey) {
        for (WeaFieldTag t : values()) {
            if (t.name().equalsIgnoreCase(componentKey)) {
                return t;
            }
        }
        return null;
    }
}
