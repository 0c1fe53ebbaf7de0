/*
 * MyBatis mapper for gantt view records. It inherits the generic CRUD methods for EbCommonGanttPO
 * and adds two tenant-scoped view list queries.
 */
package com.zalmevel.ebuilder.form.view.gantt.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.base.entity.viewlist.ViewList;
import com.zalmevel.ebuilder.form.view.gantt.dao.po.EbCommonGanttPO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EbCommonGanttDao extends BaseMapper<EbCommonGanttPO> {

    /**
     * Lists one object's views in a tenant, filtered by thirdPartyFlag.
     */
    List<ViewList> getViewList(@Param("tenantKey") String tenantKey, @Param("objId") Long objId, @Param("thirdPartyFlag") Integer thirdPartyFlag);

    List<ViewList> getViewListByIds(@Param("tenantKey") String tenantKey, @Param("ids") List<Long> ids);
}
