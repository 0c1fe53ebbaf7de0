/*
 * MyBatis mapper for component rows. Four of its five methods form two pairs, one scoped to a
 * tenant key and a WithNoTenant variant keyed by id alone. The lookups by a list of ids return a
 * list of entities.
 */
package com.zalmevel.ebuilder.coms.sdk.dao;

import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/** Reading of layout components by the component SDK (ebdd_layout_component). */
@Mapper
public interface LayoutComponentDao {

    LayoutComponentEntity getComponentById(@Param("compId") String compId, @Param("tenantKey") String tenantKey);

    LayoutComponentEntity getComponentWithNoTenant(@Param("compId") String compId);

    List<LayoutComponentEntity> getComponentByIds(@Param("compIds") List<String> compIds, @Param("tenantKey") String tenantKey);

    List<LayoutComponentEntity> getComponentByIdsWithNoTenant(@Param("compIds") List<String> compIds);

    /**
     * Scoped to a user as well as a tenant, and returned as a column map rather than an entity.
     */
    Map<String, Object> getComponentConfig(@Param("compId") String compId, @Param("userId") Long userId, @Param("tenantKey") String tenantKey);
}
