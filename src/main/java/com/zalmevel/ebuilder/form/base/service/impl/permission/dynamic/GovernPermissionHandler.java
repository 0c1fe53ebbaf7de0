/*
 * Builds the SQL condition that limits form data rows by govern-unit permission sources. Each
 * public entry point gets a permission list (passed in, loaded for the user, or copied from share
 * data) and filters it with permissionsFilter by permission type, file right, OrgType.govern and
 * the user's security level. It then hands the list to getGovernPermissionSql. That method asks
 * the remote govern service for one rule SQL per permission id, turns each rule into a predicate
 * with getSingleGovernPermissionSql, and joins the predicates with "or". getMeetPermissionByDataId
 * follows the same path one permission at a time and runs a one-row query to see which sources
 * match a given data row.
 */
package com.zalmevel.ebuilder.form.base.service.impl.permission.dynamic;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.hrm.service.HrmCommonEmployeePlusService;
import com.zalmevel.ebuilder.form.base.parser.condition.enums.ConditionTypeEnum;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.CommonConditionHandler;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.service.govern.ComsDubboService;
import com.zalmevel.ebuilder.form.common.entity.appsetting.GovernUnitPermission;
import com.zalmevel.ebuilder.form.common.entity.permission.CodeType;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.FilePermissionType;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.share.ShareData;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 功能说明：管控单元分享，处理权限sql
 *
 */
@Component
public class GovernPermissionHandler extends DynamicPermissionBaseHandler implements DynamicPermissionHandler {

    public static final Logger log = LoggerFactory.getLogger(GovernPermissionHandler.class);

    @Autowired
    protected HrmCommonEmployeePlusService hrmCommonEmployeePlusService;
    @Autowired
    private EbBaseSelectService ebBaseSelectService;
    /**
     * Remote service in the "govern" group that maps a list of permissions to rule SQL keyed by
     * permission id.
     */
    @RpcReference(group = "govern")
    private ComsDubboService comsDubboService;

    /******************************** 根据已有权限集合生成权限sql，权限集合没有根据查询条件过滤 *************************************/
    @Override
    public String getPermissionConditionSql(Long objId, List<Permission> permissions, DataPermissionTypeEnum permissionType, FilePermissionType filePermissionType, SimpleEmployee user, String tableName) {
        log.info("GovernPermissionHandler》》》getPermissionConditionSqlA  {} ", JSON.toJSONString(permissions));
        // Only the caller's list is used here; it is narrowed to sources of the requested
        // permission and file type that the user's security level allows.
        List<Permission> realPermission = permissionsFilter(permissions, permissionType, filePermissionType, OrgType.govern, user.getSecLevel());
        return getGovernPermissionSql(realPermission, objId, user, tableName);
    }
    /******************************** 重载判断当前人的权限，然后出sql *************************************/
    @Override
    public String getPermissionConditionSql(Long objId, DataPermissionTypeEnum permissionType,
                                            FilePermissionType filePermissionType, SimpleEmployee user, String tableName) {
        // Unlike the overload above, the permission sources are loaded for the current user and
        // object rather than supplied by the caller.
        List<Permission> permissions = getPermissionByType(user, objId, CodeType.govern, OrgType.govern);
        log.info("GovernPermissionHandler》》》getPermissionConditionSqlB  {} ", JSON.toJSONString(permissions));
        List<Permission> realPermission = permissionsFilter(permissions, permissionType, filePermissionType, OrgType.govern, user.getSecLevel());
        return getGovernPermissionSql(realPermission, objId, user, tableName);
    }

    /****************************** 根据dataId 以及权限源，判断符合该dataId的权限源集合 ****************************/
    @Override
    public List<Permission> getMeetPermissionByDataId(Long objId, Long dataId, DataPermissionTypeEnum permissionType, FilePermissionType fileRight, SimpleEmployee user, String tableName) {
        List<Permission> meetPermissions = new ArrayList<>();
        List<Permission> permissionUnits = getPermissionByType(user, objId, CodeType.govern, OrgType.govern);
        log.info("GovernPermissionHandler》》》getMeetPermissionByDataId  {} ", JSON.toJSONString(permissionUnits));
        List<Permission> permissionUnitsByType = permissionsFilter(permissionUnits, permissionType, fileRight, OrgType.govern, user.getSecLevel());
        for (Permission permissionUnit : permissionUnitsByType) {
            // A one-element list makes the generated SQL cover only this source, so each source is
            // tested against the data row on its own.
            List<Permission> forHandlePermission = Arrays.asList(permissionUnit);
            String permissionConditionSql = getGovernPermissionSql(forHandlePermission, objId, user, tableName);
            String selectSql = getDataSelectCountSql(objId, dataId, permissionConditionSql, user);
            // Page 1 of size 1 with counting turned off, because only the existence of a matching
            // row matters.
            Page page = new Page(1L, 1L);
            page.setSearchCount(false);
            ebBaseSelectService.executePageSelectSql(page, selectSql, new ArrayList(), objId, user);
            // A non-empty result means the row identified by dataId satisfies this source's
            // condition, so the source is kept.
            if (Util.isNotEmpty(page.getRecords())) {
                meetPermissions.add(permissionUnit);
            }
        }

        // Empty when no source matches or when the user has no govern sources of this type.
        return meetPermissions;
    }

    /*************************** 通过分享数据 换成权限源数据，进行通过权限源，生成权限sql **********************/
    @Override
    public String getPermissionConditionSqlFormShareData(Long objId, List<ShareData> permissions,
                                                         DataPermissionTypeEnum permissionType, FilePermissionType filePermissionType, SimpleEmployee user, String tableName) {
        // Share data is copied property by property into Permission beans, so only properties with
        // matching names carry over.
        List<Permission> permissionUnits = getGovernPermissions(permissions);
        List<Permission> realPermission = permissionsFilter(permissionUnits, permissionType, filePermissionType, OrgType.govern, user.getSecLevel());
        return getGovernPermissionSql(realPermission, objId, user, tableName);
    }

    /**************************************** 调用管控生成规则sql ******************************************/
    public String getGovernPermissionSql(List<Permission> permissions, Long objId, SimpleEmployee user, String tableName) {
        // With no sources, an empty string is returned and the remote service is not called.
        if (Util.isEmpty(permissions)) {
            return "";
        }
        StringBuilder governSql = new StringBuilder("");
        Map<String, Object> params = new HashMap<>();
        // objId and the user go to the remote service alongside the permission list.
        params.put("objId", objId);
        params.put("user", user);
        // Any failure, including the remote call, is logged and swallowed; the partial result is
        // then replaced by an always-false predicate so that no rows are granted.
        try {
            Map<Long, String> governPermissionSqlMap = comsDubboService.getGovernPermissionSqlMap(permissions, params);
            log.info("GovernPermissionHandler》》》governPermissionSqlMap  {} ", JSON.toJSONString(governPermissionSqlMap));
            // The prefix qualifies column names in the per-permission conditions.
            String tablePrefix = getTablePrefix(objId, user, tableName);
            // Decides whether field-bound rules are resolved through physical columns or through
            // the option-field parser in getConditionSql.
            boolean isPhysicalTable = physicalTableUtil.checkIsPhysicalTableByObjId(objId);

            if (Util.isNotEmpty(permissions) && permissions.size() > 0) {
                for (int i = 0; i < permissions.size(); i++) {
                    Permission permission = permissions.get(i);
                    // A permission whose id is absent from the map gets null here, which
                    // getSingleGovernPermissionSql turns into an always-false predicate.
                    String governRuleString = governPermissionSqlMap.get(permission.getId());
                    String curPermissionSql = getSingleGovernPermissionSql(permission, governRuleString, objId, isPhysicalTable, user, tablePrefix);
                    // The index and total let jointSql place the "or" connectors, so rows pass if
                    // any single source grants them.
                    conditionBaseParser.jointSql(i, permissions.size(), curPermissionSql, "or", governSql);
                }
            }
        } catch (Exception e) {
            log.error(ExceptionUtils.getStackTrace(e), e);
            governSql.setLength(0);
            governSql.append(" 'noGovernRight' != 'noGovernRight' ");
        }
        return governSql.toString();
    }

    /**
     * 通过单个规则，以及规则sql，出具单个规则权限sql
     */
    public String getSingleGovernPermissionSql(Permission permission, String governRuleString, Long objId, boolean isPhysicalTable, SimpleEmployee user, String tablePrefix) {
        StringBuilder sqlStr = new StringBuilder("");
        // An empty rule returns at once, so this permission's outer condition from getConditionsql
        // is not added either.
        if (Util.isEmpty(governRuleString)) {
            sqlStr.append(" 'noGovernRight' != 'noGovernRight' ");
            return sqlStr.toString();
        }

        // Without a governDataRelation, no rule predicate is added and only the outer condition
        // below can contribute.
        if (Util.isNotEmpty(permission) && Util.isNotEmpty(permission.getGovernDataRelation())) {
            String governDataRelation = permission.getGovernDataRelation();
            GovernUnitPermission governUnitPermission = JSON.parseObject(governDataRelation, GovernUnitPermission.class);
            String handledSql = governRuleString;
            // Object type "3" binds the rule result to a form field whose id is objectValue; any
            // other type uses the rule SQL as a full predicate.
            if ("3".equals(governUnitPermission.getObjectType())) {
                String handleFieldIds = Util.null2String(governUnitPermission.getObjectValue());
                String conditionsql = getConditionSql(objId, handleFieldIds, handledSql, isPhysicalTable, tablePrefix, user);
                sqlStr.append(conditionsql);
            } else {
                sqlStr.append(handledSql);
            }

        }

        // Extra condition configured on the permission itself, built by the base handler.
        String governConditionsql = getConditionsql(permission, isPhysicalTable, objId, tablePrefix, user);
        // If there is an outer condition but no rule predicate, an always-true predicate goes
        // first, so the appended outer condition still follows a predicate. With a rule predicate
        // it is appended directly after it.
        if (Util.isNotEmpty(governConditionsql) && Util.isEmpty(sqlStr.toString())) {
            sqlStr.append(" 'haveGovernOuterConditionSql' = 'haveGovernOuterConditionSql' ");
        }
        sqlStr.append(governConditionsql);
        return sqlStr.toString();
    }

    /******************** 通过组件表单里的权限源格式统一 ******************************/
    private List<Permission> getGovernPermissions(List<ShareData> shareDataList) {
        List<Permission> governPermissions = new ArrayList<>();
        if (Util.isNotEmpty(shareDataList)) {
            for (ShareData shareData : shareDataList) {
                Permission permission = new Permission();
                BeanUtils.copyProperties(shareData, permission);
                governPermissions.add(permission);
            }
        }

        return governPermissions;
    }

    /**
     * Builds a condition that matches a field's value against the rule SQL result, which is used
     * as the IN list or subquery.
     */
    public String getConditionSql(Long objId, String handleFieldIds, String handledSql, boolean isPhysicalTable, String tablePrefix, SimpleEmployee user) {
        StringBuilder sqlStr = new StringBuilder("");
        if (isPhysicalTable) {
            // Field map for the object, looked up by field id string.
            Map<String, ModuleField> moduleFieldByIdOrderMap = physicalTableFieldsUtil.getModuleFieldByObjId(objId, user);
            // objectValue is used directly as the map key; an id not present in the field map
            // yields an always-false predicate for this permission.
            ModuleField moduleField = moduleFieldByIdOrderMap.get(handleFieldIds);
            if (moduleField == null) {
                sqlStr.append(" 'noGovernRight' != 'noGovernRight' ");
                return sqlStr.toString();
            }
            String columnName = moduleField.getFieldColumn();
            // Multi-select fields store several values in one column, so matching is delegated to
            // CommonConditionHandler instead of a plain IN.
            if (moduleField.getMultiSelect()) {
                // 判断字段是单选，还是多选
                sqlStr.append(CommonConditionHandler.getMultiFieldCondition(columnName, handledSql, true, tablePrefix, false));
            } else {
                // For example, prefix "t.", column "dept" and rule "select id from u" give
                // "t.dept", the IN comparison, then " (select id from u) ".
                sqlStr.append(tablePrefix).append(columnName).append(ConditionTypeEnum.IN.getCompareType()).append(" (").append(handledSql).append(") ");
            }

        } else {
            // 非物理表时按选项字段拼接条件
            sqlStr.append(conditionBaseParser.getOptionFieldSql(tablePrefix, ConditionTypeEnum.IN.value(), handleFieldIds, handledSql, user.getTenantKey()));
        }
        // Empty only if the branch that was taken appended nothing.
        return sqlStr.toString();
    }


}
