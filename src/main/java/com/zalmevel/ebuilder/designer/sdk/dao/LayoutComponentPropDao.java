/*
 * Declares the MyBatis statements for the searchable property rows of layout components: read by
 * component ids or by layout ids and key, bulk insert, and two kinds of removal. Each takes a
 * tenant key except the insert. The @Param names are the names the mapped statements use.
 */
package com.zalmevel.ebuilder.designer.sdk.dao;

import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentPropEntity;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/** Index of searchable component properties (ebdd_layout_component_prop). */
@Mapper
public interface LayoutComponentPropDao {

    List<LayoutComponentPropEntity> listByCompIds(@Param("compIds") List<String> compIds, @Param("tenantKey") String tenantKey);

    /**
     * Returns each row as a map of column to value rather than as an entity.
     */
    List<Map<String, Object>> listValueByLayoutIdsAndKey(@Param("layoutIds") List<Long> layoutIds, @Param("propKey") String propKey, @Param("tenantKey") String tenantKey);

    void batchInsert(@Param("props") List<LayoutComponentPropEntity> props);

    void deleteByCompIds(@Param("compIds") List<String> compIds, @Param("tenantKey") String tenantKey, @Param("updateTime") Timestamp updateTime);

    /**
     * Takes string component ids and a separate list of Long existIds, plus the caller's update
     * time.
     */
    void deleteNoExistRecord(@Param("compIds") List<String> compIds, @Param("existIds") List<Long> existIds, @Param("tenantKey") String tenantKey, @Param("updateTime") Timestamp updateTime);
}
