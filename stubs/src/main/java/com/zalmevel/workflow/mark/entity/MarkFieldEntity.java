// Stand-in for MarkFieldEntity of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.entity;

import lombok.Data;

@Data
public class MarkFieldEntity {
    private String showValue;
    private Object markFieldType;
    private String relateObjValue;
    private Object customRelateobjvalue;
    private Object markExtend;
    private Object subComType;
    private Object id;
}
