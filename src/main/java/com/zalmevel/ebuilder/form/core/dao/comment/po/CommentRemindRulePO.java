/*
 * Maps one reminder rule for comments on a form object to ebdf_comment_remind_rule. It holds the
 * message event, recipient selection and field types, org scope levels and the rule detail text.
 */
package com.zalmevel.ebuilder.form.core.dao.comment.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_comment_remind_rule")
public class CommentRemindRulePO extends EBBaseEntity {

    /**
     * containExtra and relation are Long here with string serialization, so JSON clients read them
     * as strings, not numbers.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long containExtra;
    private String creatorType;
    private String fieldType;
    private Integer jobLevel;
    private String jobLevelText;
    private Integer maxShowLevel;
    private Integer messageEvent;
    private Integer minShowLevel;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    private String orgVirtualType;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long relation;
    private Integer roleLevel;
    private String ruleDetail;
    private String selectType;
}
