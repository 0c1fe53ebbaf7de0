/*
 * MyBatis mapper with two lookups that return string lists: one keyed by relation type, relation
 * id and tenant key, and one that runs statement text built by the caller.
 */
package com.zalmevel.ebuilder.coms.dev.base.dao;

import com.zalmevel.ebuilder.common.enums.PermissionRelationType;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface PermissionRelationDao {

    List<String> listItemsByPermission(@Param("relationType") PermissionRelationType relationType,
                                       @Param("relationId") String relationId,
                                       @Param("tenantKey") String tenantKey);

    /**
     * The caller supplies the whole statement text, and the mapper statement receives it under the
     * name sql, not sqlStr.
     */
    List<String> getRelationItems(@Param("sql") String sqlStr);
}
