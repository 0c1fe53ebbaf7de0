/*
 * Maps detail-scheme allow-settings rows in ebdf_obj_tpa_dt_config, with BaseMapper supplying
 * CRUD. Four paged list queries scope results by menu type and tenant key. The field-level methods
 * look up and update allow-set field ids within one tenant. Each parameter is bound by its @Param
 * name.
 */
package com.zalmevel.ebuilder.form.apprun.dao;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.ebuilder.form.apprun.po.EbuilderTpaMenuAllowSetDetailPO;
import com.zalmevel.ebuilder.form.apprun.vo.EbuilderTpaMenuAllowSetDetailVO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 明细方案 允许设置 dao
 *
 */
@Mapper
public interface EbuilderTpaMenuAllowSetDetailDao extends BaseMapper<EbuilderTpaMenuAllowSetDetailPO> {

    /**
     * Paged list of detail settings for one menu type and tenant, narrowed further by the "ew"
     * condition wrapper.
     */
    Page<EbuilderTpaMenuAllowSetDetailVO> getTpaObjAllowSetDetailList(Page page, @Param("menuType") String menuType, @Param("tenantKey") String tenantKey, @Param("ew") QueryWrapper<EbuilderTpaMenuAllowSetDetailVO> condition);

    /**
     * Same shape as the list query, for list-button details.
     */
    Page<EbuilderTpaMenuAllowSetDetailVO> getTpaObjAllowSetButtonDetailList(Page page, @Param("menuType") String menuType, @Param("tenantKey") String tenantKey, @Param("ew") QueryWrapper<EbuilderTpaMenuAllowSetDetailVO> condition);

    /**
     * Same shape again, for association-push details.
     */
    Page<EbuilderTpaMenuAllowSetDetailVO> getTpaObjAllowSetAssociationDetailList(Page page, @Param("menuType") String menuType, @Param("tenantKey") String tenantKey, @Param("ew") QueryWrapper<EbuilderTpaMenuAllowSetDetailVO> condition);

    /**
     * Takes no condition wrapper: fields are picked only by module id, tenant and menu type.
     */
    Page<EbuilderTpaMenuAllowSetDetailVO> getTpaObjAllowSetFieldDetailList(Page page, @Param("objId") Long objId, @Param("tenantKey") String tenantKey, @Param("menuType") String menuType);

    /**
     * Writes an update for the listed field ids within one tenant and returns no row count.
     */
    void setFieldDetailHaveUpdate(@Param("fieldIds") List<Long> allowSetFieldIds, @Param("tenantKey") String tenantKey);

    /**
     * Looks up allow-set field ids among the given ids for one tenant.
     */
    List<Long> getAllowSetFieldIds(@Param("fieldIds") List<Long> fieldIds, @Param("tenantKey") String tenantKey);

    /**
     * Same lookup, keyed by module id instead of an id list.
     */
    List<Long> getAllowSetFieldIdsByObjId(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    /**
     * Unpaged lookup returning whole detail rows for several scheme ids, one menu type and one
     * tenant.
     */
    List<EbuilderTpaMenuAllowSetDetailPO> getTpaDetailListByFuncIds(List<Long> funcIds,String menuType, String tenantKey);

    List<EbuilderTpaMenuAllowSetDetailPO> getTpaDetailListByObjIds(List<Long> objIds,String menuType, String tenantKey);
}
