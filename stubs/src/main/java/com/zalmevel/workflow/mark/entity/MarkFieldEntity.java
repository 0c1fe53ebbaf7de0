// Stand-in for MarkFieldEntity of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.entity;

import lombok.Data;
import com.zalmevel.workflow.mark.type.MarkFieldTypeEnum;

@Data
public class MarkFieldEntity {
    private String showValue;
    private MarkFieldTypeEnum markFieldType;
    private String relateObjValue;
    private String customRelateobjvalue;
    private Integer markExtend;
    private Integer subComType;
    private Long id;
    private String seqAloneFromIndex;
}
