/*
 * Declares the MyBatis mapper for list permission rows. It reads a list's permissions, narrowed by
 * a third-party search object, and offers a batch insert, a delete by ids within a tenant, a
 * single-row update and a read of old list ids.
 */
package com.zalmevel.ebuilder.form.view.list.dao.list;

import com.zalmevel.ebuilder.form.common.entity.list.permission.ListPermission;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EbCommonListPermissionDao {
    List<ListPermission> getListPermissionByListId(@Param("listId") Long listId, @Param("tenantKey") String tenantKey, @Param("tpSearchDto")TPSearchDto tpSearchDto);

    void batchAddListPermission(@Param("listPermissions") List<ListPermission> batchPermissions);

    void deleteByIds(@Param("ids") List<String> ids, @Param("tenantKey") String tenantKey);

    /**
     * The entity type is fully qualified because java.util.List is imported here. The method takes
     * no arguments, so it applies no tenant or list filter.
     */
    List<com.zalmevel.ebuilder.form.common.entity.list.List> getOldListIds();

    void updateById(ListPermission listPermission);
}
