/*
 * Both comment hooks ignore the given Comment, so creating or updating a comment triggers no
 * further work.
 */
package com.zalmevel.ebuilder.form.client.service.comment;

import com.zalmevel.teams.domain.comment.Comment;

public class DefaultEbCommentServiceImpl implements EbCommentService {
    @Override
    public void postCreateComment(Comment comment) {

    }

    @Override
    public void postUpdateComment(Comment comment) {

    }
}
