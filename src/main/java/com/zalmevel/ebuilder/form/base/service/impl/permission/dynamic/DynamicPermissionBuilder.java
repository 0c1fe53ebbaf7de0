/*
 * Merges every DynamicPermissionHandler bean in the Spring context into a single dynamic
 * permission check. Each method looks up all handler beans at call time and asks each one for its
 * SQL fragment or its matching permissions. SQL fragments are joined with "or" through
 * ConditionBaseParser.jointSql, so a record passes when any handler's condition holds. The
 * checkDynamicPermission overloads pass the combined condition to the base handler's
 * judgeDataExist, which tests it against one data row. Handler order follows the map returned by
 * getBeansOfType.
 */
package com.zalmevel.ebuilder.form.base.service.impl.permission.dynamic;

import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.FilePermissionType;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.share.ShareData;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class DynamicPermissionBuilder {
    @Autowired
    protected ObjDao objDao;
    @Autowired
    protected ConditionBaseParser conditionBaseParser;
    /**
     * The qualifier selects the base handler bean by its registered name.
     */
    @Autowired
    @Qualifier("DynamicPermissionFatherHandler")
    private DynamicPermissionBaseHandler dynamicPermissionBaseHandler;
    /**
     * Handler beans are looked up on every call, so any DynamicPermissionHandler bean joins
     * without changes to this class.
     */
    @Autowired
    private ApplicationContext applicationContext;


    /**
     * 获取所有动态权限数据权限sql集合
     * @param objId  配置ID
     * @param dataPermissionType 需要满足的权限类型
     * @param fileRight  文档权限
     * @param user 当前用户
     * @param tableName 表名
     * @return 数据权限sql sql
     */
    public String getDynamicPermissionConditionSql(Long objId ,
                                                   DataPermissionTypeEnum dataPermissionType,
                                                   FilePermissionType fileRight,
                                                   SimpleEmployee user, String tableName){
        StringBuilder result = new StringBuilder("");
        List<String> sqlList = new ArrayList<>();
        // With no handler beans, sqlList stays empty and the result is an empty string. Every
        // handler's fragment is collected, whatever it contains.
        Map<String, DynamicPermissionHandler> beansOfType = applicationContext.getBeansOfType(DynamicPermissionHandler.class);
        beansOfType.forEach(
                (k,v)->{
                    String permissionConditionSql = v.getPermissionConditionSql(objId, dataPermissionType, fileRight, user, tableName);
                    sqlList.add(permissionConditionSql);
                }

        );

        // Passing the index and the total count lets jointSql place "or" between fragments; for
        // two fragments it is called with indexes 0 and 1 and size 2.
        for (int index = 0; index < sqlList.size(); index++) {
            String sql = sqlList.get(index);
            conditionBaseParser.jointSql(index,sqlList.size(),sql,"or",result);
        }
        return result.toString();
    }

    /**
     * 获取所有动态权限数据权限sql集合
     * @param objId 配置ID
     * @param permissions 权限集合
     * @param dataPermissionType 需要满足的权限类型
     * @param fileRight 文档权限
     * @param user 当前用户
     * @param tableName 表名
     * @return 数据权限sql sql
     */
    public String getDynamicPermissionConditionSql(Long objId, List<Permission> permissions,
                                                   DataPermissionTypeEnum dataPermissionType,
                                                   FilePermissionType fileRight,
                                                   SimpleEmployee user, String tableName){
        StringBuilder result = new StringBuilder("");
        List<String> sqlList = new ArrayList<>();
        // An empty permission list returns "" before any handler is asked. In
        // checkDynamicPermission this leads judgeDataExist to return false.
        if (Util.isEmpty(permissions)){
            return "";
        }
        Map<String, DynamicPermissionHandler> beansOfType = applicationContext.getBeansOfType(DynamicPermissionHandler.class);
        beansOfType.forEach(
                (k,v)->{
                    // Handlers judge only the permissions given here rather than loading their
                    // own.
                    String permissionConditionSql = v.getPermissionConditionSql(objId,permissions,  dataPermissionType, fileRight, user, tableName);
                    sqlList.add(permissionConditionSql);
                }

        );

        for (int index = 0; index < sqlList.size(); index++) {
            String sql = sqlList.get(index);
            conditionBaseParser.jointSql(index,sqlList.size(),sql,"or",result);
        }
        return result.toString();
    }

    /**
     * 获取数据满足的动态权限
     * @param objId 配置ID
     * @param dataId 数据ID
     * @param dataPermissionType 需要满足的权限类型
     * @param user 当前用户
     * @param tableName 表名
     * @return 权限集合
     */
    public List<Permission> getMeetDynamicPermissionByDataId(Long objId , Long dataId,
                                                             DataPermissionTypeEnum dataPermissionType,
                                                             SimpleEmployee user, String tableName) {
        List<Permission> meetPermissions = new ArrayList<>();
        Map<String, DynamicPermissionHandler> beansOfType = applicationContext.getBeansOfType(DynamicPermissionHandler.class);
        beansOfType.forEach(
                (k,v)->{
                    // The file permission type is passed as null, so handlers match on the data
                    // permission type alone. Results from all handlers are appended without
                    // removing duplicates, and a null list from a handler would throw in addAll.
                    List<Permission> permissions = v.getMeetPermissionByDataId(objId, dataId, dataPermissionType, null, user, tableName);
                    meetPermissions.addAll(permissions);
                }

        );
        return meetPermissions;
    }

    /**
     * 根据审批绑定数据权限获取sql语句
     * @param objId 配置ID
     * @param shareDataList 审批数据权限集合
     * @param permissionType 权限类型
     * @param filePermissionType 文档权限类型
     * @param user 当前用户
     * @param tableName 表名/别名
     * @return
     */
    public String getPermissionConditionSqlFormShareData(Long objId,
                                                         List<ShareData> shareDataList,
                                                         DataPermissionTypeEnum permissionType,
                                                         FilePermissionType filePermissionType,
                                                         SimpleEmployee user,
                                                         String tableName) {
        StringBuilder result = new StringBuilder("");
        List<String> sqlList = new ArrayList<>();
        Map<String, DynamicPermissionHandler> beansOfType = applicationContext.getBeansOfType(DynamicPermissionHandler.class);
        beansOfType.forEach(
                (k,v)->{
                    // Each handler turns approval-bound share data into its own fragment, joined
                    // with "or" below like the other variants.
                    String permissionConditionSql = v.getPermissionConditionSqlFormShareData(objId, shareDataList, permissionType, filePermissionType, user, tableName);
                    sqlList.add(permissionConditionSql);
                }

        );

        for (int index = 0; index < sqlList.size(); index++) {
            String sql = sqlList.get(index);
            conditionBaseParser.jointSql(index,sqlList.size(),sql,"or",result);
        }
        return result.toString();
    }

    /**
     * 校验数据是否满足动态权限
     * @param objId 配置ID
     * @param dataId 数据ID
     * @param dataPermissionType 需要满足的权限类型
     * @param filePermissionType 文档权限类型
     * @param user 当前用户
     * @param tableName 表名
     * @return true满足 false不满足
     */
    public Boolean checkDynamicPermission(Long objId, Long dataId, DataPermissionTypeEnum dataPermissionType,
                                          FilePermissionType filePermissionType, SimpleEmployee user, String tableName) {
        // If every handler yields nothing, the combined condition is empty and judgeDataExist
        // returns false, so no dynamic permission means no access.
        String dynamicPermissionConditionSql = getDynamicPermissionConditionSql(objId, dataPermissionType, filePermissionType, user, tableName);
        return dynamicPermissionBaseHandler.judgeDataExist(objId,dataId,dynamicPermissionConditionSql,user);

    }

    /**
     * 校验数据是否满足指定 权限集合+ 权限类型的动态权限
     * @param objId 配置ID
     * @param dataId 数据ID
     * @param permissions 指定权限集合
     * @param dataPermissionType 需要满足的权限类型
     * @param filePermissionType 文档权限类型
     * @param user 当前用户
     * @param tableName 表名
     * @return true满足 false不满足
     */
    public Boolean checkDynamicPermission(Long objId, Long dataId, List<Permission> permissions, DataPermissionTypeEnum dataPermissionType,
                                          FilePermissionType filePermissionType, SimpleEmployee user, String tableName) {
        // Built from the given permissions only. An empty list gives "", and the check then
        // returns false.
        String conditionSql = getDynamicPermissionConditionSql(objId, permissions,  dataPermissionType, filePermissionType, user, tableName);
        return dynamicPermissionBaseHandler.judgeDataExist(objId,dataId,conditionSql,user);

    }


}
