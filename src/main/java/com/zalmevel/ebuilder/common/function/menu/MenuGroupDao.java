/*
 * MyBatis mapper for menu groups. Every method takes the table name as a parameter, and listing
 * also takes a reference table and a field, so one mapper serves the module-specific tables chosen
 * by the caller. Reads, updates and deletes are scoped by tenantKey. Creates carry groupType
 * instead of a tenant key, presumably on the entity itself.
 */
package com.zalmevel.ebuilder.common.function.menu;

import java.sql.Timestamp;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface MenuGroupDao {

    /**
     * The group type filter and the tenant key are passed on every listing, so callers must supply
     * both.
     */
    List<MenuGroupEntity> listByAppId(@Param("appid") Long appid, @Param("mainTable") String mainTable, @Param("refTable") String refTable,
                                      @Param("refTableField") String refTableField, @Param("tenantKey") String tenantKey,
                                      @Param("groupType") int groupType);

    MenuGroupEntity getGroupById(@Param("groupId") Long groupId, @Param("mainTable") String mainTable,
                                 @Param("tenantKey") String tenantKey);

    void create(@Param("group") MenuGroupEntity group, @Param("mainTable") String mainTable, @Param("groupType") int groupType);

    /**
     * Update and delete both take a caller-supplied timestamp rather than generating one in the
     * mapper.
     */
    void update(@Param("group") MenuGroupEntity group, @Param("mainTable") String mainTable,
                @Param("timestamp") Timestamp timestamp, @Param("tenantKey") String tenantKey);

    void delete(@Param("id") Long id, @Param("mainTable") String mainTable,
                @Param("timestamp") Timestamp timestamp, @Param("tenantKey") String tenantKey);
}
