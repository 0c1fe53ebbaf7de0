/*
 * Button rows come either without permission filtering, by tenant and component, or through a
 * whole permission SQL string built by the caller; listButtonPermissionIds maps button ids to
 * permission ids.
 */
package com.zalmevel.ebuilder.coms.sdk.dao;

import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/** Reading of list buttons by the component SDK (ebdd_list_button_item). */
@Mapper
public interface ListButtonDao {

    List<Map<String, Object>> listWithNoPermission(@Param("tenantKey") String tenantKey, @Param("compId") String compId);

    List<Long> listButtonPermissionIds(@Param("tenantKey") String tenantKey, @Param("ids") List<Object> ids);

    List<Map<String, Object>> listWithPermission(@Param("permissionSql") String permissionSql);
}
