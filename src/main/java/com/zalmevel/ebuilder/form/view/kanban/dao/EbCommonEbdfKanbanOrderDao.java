/*
 * MyBatis mapper for kanban card order rows, with a batch insert of a list and a lookup of the
 * rows stored under one component id within a tenant.
 */
package com.zalmevel.ebuilder.form.view.kanban.dao;

import com.zalmevel.ebuilder.form.common.entity.advancedview.kanban.EbdfKanbanOrder;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EbCommonEbdfKanbanOrderDao {

    int insertList(List<EbdfKanbanOrder> list);

    List<EbdfKanbanOrder> selectByCompId(@Param("compId")String compId, @Param("tenantKey")String tenantKey);
}
