package com.zalmevel.ebuilder.form.core.dao.comment.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.common.base.entity.base.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_comment_remind_rule")
public class CommentRemindRulePO extends BaseEntity {
}
