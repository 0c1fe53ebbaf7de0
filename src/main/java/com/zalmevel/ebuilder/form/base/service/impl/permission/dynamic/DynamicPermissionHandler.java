package com.zalmevel.ebuilder.form.base.service.impl.permission.dynamic;

import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.FilePermissionType;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.share.ShareData;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

/**
 * Every Spring bean that implements this interface is picked up by DynamicPermissionBuilder, and
 * their SQL conditions are joined with "or".
 */
public interface DynamicPermissionHandler {

    /**
     * 根据条件获取权限范围的sql语句
     * @param permissions 权限集合
     * @param dataPermissionType 数据权限类型
     * @param fileRight 文档权限
     * @param user
     * @param tableName
     * @return
     */
    public String getPermissionConditionSql(Long objId ,List<Permission> permissions,
                                            DataPermissionTypeEnum dataPermissionType,
                                            FilePermissionType fileRight,
                                            SimpleEmployee user, String tableName);

    /**
     * 根据条件获取权限范围的sql语句
     * @param dataPermissionType 数据权限类型
     * @param fileRight 文档权限
     * @param user
     * @param tableName
     * @return
     */
    public String getPermissionConditionSql(Long objId ,DataPermissionTypeEnum dataPermissionType,
                                            FilePermissionType fileRight,
                                            SimpleEmployee user, String tableName);

    /**
     * 获取满足权限
     * @param objId
     * @param dataId
     * @param dataPermissionType
     * @param fileRight
     * @param user
     * @param tableName
     * @return
     */
    public List<Permission> getMeetPermissionByDataId(Long objId , Long dataId,
                                            DataPermissionTypeEnum dataPermissionType,
                                            FilePermissionType fileRight,
                                            SimpleEmployee user, String tableName);
    /**
     * 根据审批绑定数据权限获取sql语句
     * @param objId
     * @param shareDataList
     * @param permissionType
     * @param filePermissionType
     * @param user
     * @return
     */
    public String getPermissionConditionSqlFormShareData(Long objId, List<ShareData> shareDataList,
                                                         DataPermissionTypeEnum permissionType,
                                                         FilePermissionType filePermissionType,
                                                         SimpleEmployee user, String tableName);


}
