// Stand-in for MarkSdkFieldValueEntity of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.entity;

import lombok.Data;

@Data
public class MarkSdkFieldValueEntity {
    private String showValue;
    private String value;
    private String idValues;
}
