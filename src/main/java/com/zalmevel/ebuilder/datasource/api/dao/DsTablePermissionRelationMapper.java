/*
 * MyBatis mapper for ds_table_permission_relation rows, which tie a data-set table, identified by
 * source type, group id and table id, to its permission record. Reads go by group and table ids,
 * by table id alone, or page by page per group and source type. Writes insert a batch of rows or
 * clear the rows of a group.
 */
package com.zalmevel.ebuilder.datasource.api.dao;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.datasource.api.entity.DsTablePermissionRelation;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * Permission record id of each data-set table (table ds_table_permission_relation).
 */
@Mapper
public interface DsTablePermissionRelationMapper {

    List<DsTablePermissionRelation> getInfoByGroupIdAndTableIds(@Param("sourceType") SourceType sourceType, @Param("groupId") String groupId,
                                                                @Param("tableIds") List<?> tableIds);

    List<DsTablePermissionRelation> getInfoByTableId(@Param("tableId") String tableId);

    /**
     * The IPage argument drives MyBatis-Plus paging; the count query below gives the total for the
     * same filter.
     */
    Page<DsTablePermissionRelation> getInfoByGroupIdAndSourceType(IPage<?> page, @Param("sourceType") SourceType sourceType, @Param("groupId") String groupId);

    Long getCountByGroupIdAndSourceType(@Param("sourceType") SourceType sourceType, @Param("groupId") String groupId);

    void insertTablePermissionRelationBache(@Param("list") List<DsTablePermissionRelation> relations);

    /**
     * Removes the rows of the listed table ids within one group and source type.
     */
    void clearTablePermissionRelation(@Param("sourceType") SourceType sourceType, @Param("groupId") String groupId, @Param("tableIds") List<String> tableIds);
}
