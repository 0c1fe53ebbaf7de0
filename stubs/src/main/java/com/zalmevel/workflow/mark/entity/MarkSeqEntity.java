// Stand-in for MarkSeqEntity of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.entity;

import lombok.Data;

@Data
public class MarkSeqEntity {
    private Integer startSequenceId;
}
