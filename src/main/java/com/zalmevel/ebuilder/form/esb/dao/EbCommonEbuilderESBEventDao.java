/*
 * MyBatis mapper for ESB event records that relies only on the CRUD methods inherited from
 * BaseMapper.
 */
package com.zalmevel.ebuilder.form.esb.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.esb.dao.po.EbCommonEbuilderESBEvent;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface EbCommonEbuilderESBEventDao extends BaseMapper<EbCommonEbuilderESBEvent> {

}
