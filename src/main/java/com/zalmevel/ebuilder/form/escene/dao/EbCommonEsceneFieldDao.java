/*
 * MyBatis mapper offering only the inherited BaseMapper operations on scene field rows.
 */
package com.zalmevel.ebuilder.form.escene.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.escene.dao.po.EbCommonEsceneFieldPO;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface EbCommonEsceneFieldDao extends BaseMapper<EbCommonEsceneFieldPO> {
}
