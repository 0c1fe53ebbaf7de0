package com.zalmevel.ebuilder.form.client.service.comment;

import com.zalmevel.teams.domain.comment.Comment;

/**
 * 评论回复提醒 备用
 *
 */
public interface EbCommentService {
    /**
     * 创建评论回复
     */
    void postCreateComment(Comment comment);

    /**
     * 更新评论回复
     */
    void postUpdateComment(Comment comment);
}
