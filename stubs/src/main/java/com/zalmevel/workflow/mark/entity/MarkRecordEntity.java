// Stand-in for MarkRecordEntity of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.entity;

import lombok.Data;
import java.time.LocalDateTime;

@Data
public class MarkRecordEntity {
    private LocalDateTime createTime;
}
