/*
 * Declares the MyBatis statements for components of page layouts. They list components by layout,
 * page or ids and map between component, layout and page ids. They also page through a tenant's
 * components and insert, update or mark components deleted. The @Param names are the names the
 * mapped statements use.
 */
package com.zalmevel.ebuilder.designer.sdk.dao;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import java.sql.Timestamp;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/** Components of page layouts (ebdd_layout_component). */
@Mapper
public interface LayoutComponentDao {

    /**
     * The withDeleted flag passes to the statement to choose whether deleted rows are included.
     */
    List<LayoutComponentEntity> listByLayoutId(@Param("layoutId") Long layoutId, @Param("withDeleted") boolean withDeleted, @Param("userId") Long userId, @Param("tenantKey") String tenantKey);

    List<LayoutComponentEntity> listByLayoutIds(@Param("layoutIds") List<Long> layoutIds, @Param("userId") Long userId, @Param("tenantKey") String tenantKey);

    List<LayoutComponentEntity> listByPage(@Param("pageId") Long pageId, @Param("userId") Long userId, @Param("tenantKey") String tenantKey, @Param("terminalType") String terminalType);

    List<LayoutComponentEntity> listByCompIds(@Param("compIds") List<String> compIds, @Param("tenantKey") String tenantKey);

    List<String> listCompIdsByPageId(@Param("pageId") Long pageId, @Param("tenantKey") String tenantKey);

    List<Long> listLayoutIdByCompIds(@Param("compIds") List<String> compIds, @Param("tenantKey") String tenantKey);

    /**
     * Returns a boxed Long, so a component id that matches no row can give null.
     */
    Long getPageIdByCompId(@Param("compId") String compId, @Param("tenantKey") String tenantKey);

    /**
     * Counts components by a list of master ids for one tenant.
     */
    Long getCountByMaterComponent(@Param("masterIds") List<Long> masterIds, @Param("tenantKey") String tenantKey);

    /**
     * The first, unannotated argument is the MyBatis-Plus Page that carries the page size and
     * number; the Page returned holds that page's rows.
     */
    Page<LayoutComponentEntity> listIdsByTenant(Page<LayoutComponentEntity> page, @Param("lastRunCompId") String lastRunCompId, @Param("tenantKey") String tenantKey);

    /**
     * Inserts the whole list in one call; the rows come from the entities' own fields.
     */
    void batchInsert(@Param("comps") List<LayoutComponentEntity> comps);

    void update(@Param("comp") LayoutComponentEntity comp);

    /**
     * Removes by a list of string ids within one tenant, with the update time supplied by the
     * caller.
     */
    void deleteByIds(@Param("ids") List<String> ids, @Param("tenantKey") String tenantKey, @Param("updateTime") Timestamp updateTime);

    void changeDeleteTypeByLayoutId(@Param("layoutId") Long layoutId, @Param("deleteType") int deleteType, @Param("updateTime") Timestamp updateTime);
}
