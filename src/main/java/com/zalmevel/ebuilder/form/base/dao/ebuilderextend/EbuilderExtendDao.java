package com.zalmevel.ebuilder.form.base.dao.ebuilderextend;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.base.dao.ebuilderextend.po.EbuilderExtendPO;

import org.apache.ibatis.annotations.Mapper;

/**
 * 自定义操作Dao
 */
@Mapper
public interface EbuilderExtendDao extends BaseMapper<EbuilderExtendPO> {

}
