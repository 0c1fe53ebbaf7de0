// Stand-in for NewCommonCommentService of the base-common server (comments) (not in this repository); members as the parts use them.
package com.zalmevel.basecommon.comment.service;

import com.zalmevel.basecommon.param.CommentQueryParam;
import com.zalmevel.teams.core.orm.mybatis.Page;
import com.zalmevel.teams.domain.comment.Comment;

public interface NewCommonCommentService {
    /** One page of the comments on a target; the page given carries the page number and size. */
    Page<Comment> pageQuery(CommentQueryParam param, String tenantKey, Page<Comment> page);

    /** The number of comments on each target of a module, by target id (as text). */
    java.util.Map<String, String> countByTargetIds(java.util.List<Long> targetIds, String module, String tenantKey);
}
