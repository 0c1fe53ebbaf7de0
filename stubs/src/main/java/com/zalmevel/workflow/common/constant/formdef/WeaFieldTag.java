// Stand-in for WeaFieldTag of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.common.constant.formdef;

import lombok.Data;

@Data
public class WeaFieldTag {
    private WfFieldTypeTag[] tags;

    public static WeaFieldTag getWeaFieldTag(String arg0) {
        return null;
    }
}
