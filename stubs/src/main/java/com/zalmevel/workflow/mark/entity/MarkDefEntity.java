// Stand-in for MarkDefEntity of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.entity;

import lombok.Data;
import java.util.List;

@Data
public class MarkDefEntity {
    private Integer use;
    private List<MarkFieldEntity> markFieldEntityList;
    private Long creator;
    private Long id;
    private int workflowSeqAlone;
    private long contextId;
}
