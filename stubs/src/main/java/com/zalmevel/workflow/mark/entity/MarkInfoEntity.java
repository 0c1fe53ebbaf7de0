// Stand-in for MarkInfoEntity of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.entity;

import lombok.Data;
import com.zalmevel.workflow.common.entity.org.WeaUser;
import java.time.LocalDateTime;

@Data
public class MarkInfoEntity {
    private Long markId;
    private Long markObjId;
    private Long creator;
    private Integer fileSequenceId;
    private WeaUser user;
    private Long markDefId;
    private LocalDateTime createDateTime;
}
