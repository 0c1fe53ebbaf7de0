/*
 * MyBatis mapper for CommentConfigPO rows, using only the CRUD inherited from BaseMapper.
 */
package com.zalmevel.ebuilder.form.core.dao.comment;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.dao.comment.po.CommentConfigPO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface CommentConfigDao extends BaseMapper<CommentConfigPO> {
}
