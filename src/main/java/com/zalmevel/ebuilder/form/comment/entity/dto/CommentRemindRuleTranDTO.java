/*
 * Groups the reminder rules of one object id under a shared message event.
 */
package com.zalmevel.ebuilder.form.comment.entity.dto;

import lombok.Data;

import java.util.List;

@Data
public class CommentRemindRuleTranDTO {
    private Long objId;
    private Integer messageEvent;
    private List<CommentRemindRuleDTO> remindRules;
}
