/*
 * Declares the MyBatis statements for a user's customised copies of layout components: lookup,
 * existence check, create, update, soft-delete and outdated-marking. Every method takes a tenant
 * key. Most also take a user or employee id and, for single components, a visible scope. The
 * @Param names are the names the mapped statements use.
 */
package com.zalmevel.ebuilder.designer.sdk.dao;

import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentCustomEntity;
import com.zalmevel.ebuilder.common.module.designer.enums.VisibleScope;
import java.sql.Timestamp;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/** Per-user / per-scope customisation of layout components (ebdd_layout_component_custom). */
@Mapper
public interface LayoutComponentCustomDao {

    /**
     * Returns a boxed Integer, so a query that matches nothing can give null, which must be
     * checked before unboxing.
     */
    Integer getIsOutdateByClientType(@Param("userId") Long userId, @Param("pageId") Long pageId, @Param("tenantKey") String tenantKey, @Param("clientType") TerminalType clientType);

    /**
     * Takes an isNoTenantPage flag alongside the tenant key, which passes into the statement
     * unchanged.
     */
    List<String> findCusCompIdsByPageId(@Param("pageId") Long pageId, @Param("tenantKey") String tenantKey, @Param("isNoTenantPage") boolean isNoTenantPage, @Param("userId") Long userId);

    /**
     * Keyed by page, component, employee, tenant and visible scope; a single result is expected,
     * so several matching rows make MyBatis throw.
     */
    ComponentCustomEntity getCustomConfigConfig(@Param("pageId") Long pageId, @Param("compId") String compId, @Param("employeeId") Long employeeId, @Param("tenantKey") String tenantKey, @Param("visibleScope") VisibleScope visibleScope);

    /**
     * Takes the same component, employee, tenant and scope keys as update, without the page.
     */
    int isExist(@Param("compId") String compId, @Param("employeeId") Long employeeId, @Param("tenantKey") String tenantKey, @Param("visibleScope") VisibleScope visibleScope);

    void create(@Param("custom") ComponentCustomEntity custom);

    /**
     * The config arrives as a String, and the update time is supplied by the caller.
     */
    void update(@Param("compId") String compId, @Param("config") String config, @Param("employeeId") Long employeeId, @Param("updateTime") Timestamp updateTime, @Param("tenantKey") String tenantKey, @Param("visibleScope") VisibleScope visibleScope);

    /**
     * Takes a list of component ids together with the page and user; the update time comes from
     * the caller.
     */
    void delete(@Param("pageId") Long pageId, @Param("userId") Long userId, @Param("tenantKey") String tenantKey, @Param("compIds") List<String> compIds, @Param("updateTime") Timestamp updateTime);

    /**
     * The delete type is a plain int whose values are set by callers.
     */
    void changeDeleteTypeByCompId(@Param("compIds") List<String> compIds, @Param("deleteType") int deleteType, @Param("updateTime") Timestamp updateTime, @Param("tenantKey") String tenantKey);

    void changeIsOutdateByCompIds(@Param("compIds") List<String> compIds, @Param("isOutdate") int isOutdate, @Param("employeeId") Long employeeId, @Param("updateTime") Timestamp updateTime, @Param("tenantKey") String tenantKey);

    /**
     * Same as the component-id variant but selected by layout ids; isOutdate is a plain int.
     */
    void changeIsOutdateByLayoutIds(@Param("layoutIds") List<Long> layoutIds, @Param("isOutdate") int isOutdate, @Param("employeeId") Long employeeId, @Param("updateTime") Timestamp updateTime, @Param("tenantKey") String tenantKey);
}
