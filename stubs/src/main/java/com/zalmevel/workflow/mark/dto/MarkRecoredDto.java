// Stand-in for MarkRecoredDto of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.dto;

import lombok.Data;

@Data
public class MarkRecoredDto {
    private Long oldRequestId;
    private Long newRequestId;
}
