/*
 * MyBatis mapper that reads permission module target and source beans by a permission id string
 * and inserts them: targets as a batch, sources one at a time.
 */
package com.zalmevel.ebuilder.designer.sdk.dao;

import com.zalmevel.common.mybatis.permission.model.PermissionModuleSourceBean;
import com.zalmevel.common.mybatis.permission.model.PermissionModuleTargetBean;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/** Registration of the permission modules (target / source types) of the designer. */
@Mapper
public interface PermissionInitDao {

    /**
     * A list result comes back empty, not null, under MyBatis when no row matches the permission
     * id.
     */
    List<PermissionModuleTargetBean> selectModuleTargetByPermissionId(@Param("permissionId") String permissionId);

    void batchInsertModuleTarget(@Param("targets") List<PermissionModuleTargetBean> targets);

    List<PermissionModuleSourceBean> selectModuleSourceByPermissionId(@Param("permissionId") String permissionId);

    void insertModuleSource(@Param("source") PermissionModuleSourceBean source);
}
