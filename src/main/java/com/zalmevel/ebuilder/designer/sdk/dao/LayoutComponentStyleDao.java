/*
 * Declares the MyBatis statements that bulk-insert component styles and remove them, either for
 * one component or for a list of components. The removals take the tenant key and the caller's
 * update time.
 */
package com.zalmevel.ebuilder.designer.sdk.dao;

import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentStyleEntity;
import java.sql.Timestamp;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/** Styles chosen for layout components (ebdd_layout_component_style). */
@Mapper
public interface LayoutComponentStyleDao {

    /**
     * The list is bound under the name "list", which is the name the insert statement must refer
     * to.
     */
    void batchInsert(@Param("list") List<LayoutComponentStyleEntity> list);

    void deleteByComponentId(@Param("componentId") String componentId, @Param("updateTime") Timestamp updateTime, @Param("tenantKey") String tenantKey);

    void deleteByComIds(@Param("componentIds") List<String> componentIds, @Param("updateTime") Timestamp updateTime, @Param("tenantKey") String tenantKey);
}
