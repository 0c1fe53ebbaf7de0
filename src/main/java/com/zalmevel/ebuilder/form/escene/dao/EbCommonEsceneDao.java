/*
 * MyBatis mapper for scene definition rows, adding to the inherited BaseMapper operations a
 * per-tenant query for a new sort value and a per-tenant list of available scenes.
 */
package com.zalmevel.ebuilder.form.escene.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.escene.dao.po.EbCommonEscenePO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface EbCommonEsceneDao extends BaseMapper<EbCommonEscenePO> {

    /**
     * 获取新的排序值
     */
    Integer getNewShowOrder(String tenantKey);

    List<EbCommonEscenePO> getAvailableEsceneOptions(String tenantKey);
}
