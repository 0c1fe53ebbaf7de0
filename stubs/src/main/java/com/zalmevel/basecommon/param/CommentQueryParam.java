// Stand-in for CommentQueryParam of the base-common server (comments) (not in this repository); members as the parts use them.
package com.zalmevel.basecommon.param;

import lombok.Data;
import com.zalmevel.teams.domain.EntityType;

@Data
public class CommentQueryParam {
    private EntityType module;
    private Long targetId;
    private Boolean queryChildren;
    private Integer pageNo;
    private Integer pageSize;
    private Boolean foldCommentList;
}
