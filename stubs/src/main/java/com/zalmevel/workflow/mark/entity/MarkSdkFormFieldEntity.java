// Stand-in for MarkSdkFormFieldEntity of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.entity;

import lombok.Data;

@Data
public class MarkSdkFormFieldEntity {
    private String id;
    private CharSequence fieldLabel;

    public void setsFormId(String sFormId) {
        
    }
}
