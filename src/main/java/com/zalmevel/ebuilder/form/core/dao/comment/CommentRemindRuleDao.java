/*
 * MyBatis mapper for CommentRemindRulePO rows, using only the CRUD inherited from BaseMapper.
 */
package com.zalmevel.ebuilder.form.core.dao.comment;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.dao.comment.po.CommentRemindRulePO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface CommentRemindRuleDao extends BaseMapper<CommentRemindRulePO> {
}
