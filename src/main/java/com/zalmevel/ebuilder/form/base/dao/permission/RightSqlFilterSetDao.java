/*
 * Separate mapper that holds only the lookup of one filter set by id and tenant.
 */
package com.zalmevel.ebuilder.form.base.dao.permission;

import com.zalmevel.ebuilder.form.common.entity.list.ListFilterSet;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * @description: 权限管理表
 **/
@Mapper
public interface RightSqlFilterSetDao {
    /**
     * Returns null when no row matches the id and tenant, and fails if more than one row matches.
     */
    ListFilterSet getListFilterSet(@Param("id") Long id, @Param("tenantKey") String tenantKey);
}
