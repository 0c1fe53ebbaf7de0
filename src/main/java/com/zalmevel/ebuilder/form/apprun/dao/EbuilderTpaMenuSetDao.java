/*
 * Mapper for allow-settings rows in ebdf_obj_tpa_config: BaseMapper CRUD plus a paged list and a
 * lookup by module ids.
 */
package com.zalmevel.ebuilder.form.apprun.dao;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.ebuilder.form.apprun.po.EbuilderTpaMenuSetPO;
import com.zalmevel.ebuilder.form.apprun.vo.EbuilderTpaMenuSetVO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 允许设置 dao
 *
 */
@Mapper
public interface EbuilderTpaMenuSetDao extends BaseMapper<EbuilderTpaMenuSetPO> {

    /**
     * Paging comes from the Page argument, and the "ew" wrapper adds conditions on top of the menu
     * type.
     */
    Page<EbuilderTpaMenuSetVO> getTpaObjAllowList(Page page, @Param("menuType") String menuType, @Param("ew") QueryWrapper<EbuilderTpaMenuSetVO> condition);

    /**
     * Unpaged, returning whole rows for the given module ids, menu type and tenant.
     */
    List<EbuilderTpaMenuSetPO> getTpaObjAllowListByObjIds(List<Long> objIds,String menuType, String tenantKey);
}
