/*
 * Mapper that writes a group id into the named field of one row, picked by id and tenant, in a
 * table the caller chooses.
 */
package com.zalmevel.ebuilder.form.base.dao.group;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EbuilderGroupDao {
    boolean updateGroupId(@Param("tableName") String tableName, @Param("id") Long id,
                          @Param("tenantKey") String tenantKey, @Param("groupId") Long groupId, @Param("fieldName") String fieldName);

}
