/*
 * Declares the permission calls for data-set tables: adding, listing, editing, deleting and
 * sorting permission entries, mapping table ids to permission record ids, keeping the
 * table-permission relation rows, and producing permission SQL. Almost every call is scoped by a
 * group id and a SourceType. The relation insert and the two SQL builders instead carry everything
 * in their single argument.
 */
package com.zalmevel.ebuilder.datasource.api.service;

import com.zalmevel.common.component.form.WeaForm;
import com.zalmevel.common.component.permission.table.model.PermissionFormListParam;
import com.zalmevel.common.component.table.WeaTable;
import com.zalmevel.common.mybatis.permission.model.PermissionShareBean;
import com.zalmevel.ebuilder.datasource.api.entity.DsTablePermissionRelation;
import com.zalmevel.ebuilder.datasource.api.entity.PermissionSqlParam;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import java.util.List;
import java.util.Map;

/**
 * Data-set table permissions; implemented by PermissionServiceImpl.
 */
public interface PermissionService {

    Map<String, String> tableAdd(String groupId, SourceType sourceType, List<Map<String, Object>> permissionList);

    Map<String, Object> tableAppletList(String groupId, SourceType sourceType, PermissionFormListParam permissionFormListParam);

    WeaTable tableList(String groupId, SourceType sourceType, PermissionFormListParam permissionFormListParam);

    WeaForm tableLInfo(String groupId, SourceType sourceType, PermissionFormListParam permissionFormListParam);

    Boolean tableUpdate(String groupId, SourceType sourceType, Map<String, Object> map);

    Object tableDelete(String groupId, SourceType sourceType, PermissionFormListParam permissionFormListParam);

    Object tableDeletePermission(String groupId, SourceType sourceType, List<Map<String, Object>> list);

    Boolean tableSort(String groupId, SourceType sourceType, PermissionShareBean permissionShareBean);

    /**
     * Maps string table ids to Long ids within the given group and source type.
     */
    Map<String, Long> getIdByTableIds(SourceType sourceType, String groupId, List<String> ids);

    List<Map> replaceId(String groupId, SourceType sourceType, List<Map> paramMap);

    /**
     * Takes ready-made relation rows and has no group or source type of its own, whereas
     * clearTablePermissionRelation is scoped by source type, group and table ids.
     */
    void insertTablePermissionRelation(List<DsTablePermissionRelation> tablePermissionRelations);

    void clearTablePermissionRelation(SourceType sourceType, String groupId, List<String> tableIds);

    String getPermissionSql(PermissionSqlParam permissionSqlParam);

    String getPermissionWhereSql(PermissionSqlParam permissionSqlParam);
}
