/*
 * Builds SQL filter fragments and per-record permission matches from data permissions that point
 * at stored custom SQL templates for a form object. Permissions of the custom-SQL org type are
 * loaded for the object and filtered. Each one's org id is then used as a key into the stored
 * templates, whose content is URL-Base64 decoded, has system variables filled in for the current
 * user, and is wrapped in parentheses. The list path ORs these fragments together, grouping them
 * by workflow with a workflow-id test when the object needs it, then runs a check query before
 * swapping the "t1." alias for the caller's prefix. The per-record path keeps only the permissions
 * whose fragment matches the given data id.
 */
package com.zalmevel.ebuilder.form.base.service.impl.permission.dynamic;

import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.service.permission.config.RightSqlTempService;
import com.zalmevel.ebuilder.form.base.utils.Base64Util;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.EbuilderConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.right.BaseRightUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.FilePermissionType;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.permission.SimplePermission;
import com.zalmevel.ebuilder.form.common.entity.share.ShareData;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.permission.po.RightSqlTempPO;
import com.zalmevel.ebuilder.form.core.service.permission.PermissionBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class CustomSqlPermissionHandler extends DynamicPermissionBaseHandler implements DynamicPermissionHandler {

    private final static Logger log = LoggerFactory.getLogger(CustomSqlPermissionHandler.class);
    @Autowired
    private FieldPublicDao fieldPublicDao;
    @Autowired
    private BaseRightUtil baseRightUtil;
    @Autowired
    private ConditionBaseParser conditionBaseParser;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private PermissionBaseService permissionBaseService;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private PhysicalTableConditionUtil physicalTableConditionUtil;

    @Autowired
    private EbuilderConditionUtil ebuilderConditionUtil;
    @Autowired
    private EbBaseSelectService ebBaseSelectService;

    @Autowired
    private RightSqlTempService rightSqlTempService;

    /**
     * 自定义sql没有传人员可以直接传空
     */
    @Override
    public String getPermissionConditionSql(Long objId, List<Permission> permissions, DataPermissionTypeEnum permissionType, FilePermissionType filePermissionType, SimpleEmployee user, String tableName) {
        // Ignores the supplied permission list and always yields no condition; the overload
        // without a list loads its own permissions.
        return "";
    }


    /**
     * Returns "" when the object is not found, no custom-SQL permission applies, no workflow is
     * enabled, no fragment is built, or the check query throws.
     */
    @Override
    public String getPermissionConditionSql(Long objId, DataPermissionTypeEnum permissionType, FilePermissionType filePermissionType, SimpleEmployee user, String tableName) {
        // The lookup is scoped by the user's tenant key, so user must not be null on this path.
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        if (obj == null) {
            return "";
        }

        //用户的数据获取别名
        String tablePrefix = getTablePrefix(objId, user, tableName);

        List<Permission> permissionList = getCustomSqlPermission(permissionType, filePermissionType, user, obj);
        if (CollectionUtils.isEmpty(permissionList)) {
            return "";
        }

        // Templates are fetched once for all permissions and keyed by id, so each fragment is
        // built from a map lookup instead of its own query.
        Map<Long, RightSqlTempPO> rightSqlMap = getRightSqlMap(user, permissionList);

        // Stays "" unless at least one fragment is produced.
        String sqlStr = "";
        //判断该表单是否是流程类型
        if (worlfowIdFilter(permissionType, objId, user)) {
            // 去掉没有被授权工作流
            List<Long> enableWorkflowIds = enableWorkflowIds(objId, user);
            // Without any enabled workflow no record can qualify, so no condition is returned.
            if (CollectionUtils.isEmpty(enableWorkflowIds)) {
                return "";
            }

            // 流程需要根据workflowId过滤，所以需要将permissionList按照workflowId分组
            Map<Long, List<Permission>> workflowPermissionMap = permissionList.stream().filter(p -> p.getRefId() != null && enableWorkflowIds.contains(p.getRefId())).collect(Collectors.groupingBy(Permission::getRefId));
            StringBuilder pCondSql = new StringBuilder();
            // Each workflow group's fragments are ORed, then ANDed with t1.eb_workflow_id equal to
            // that group's id. Groups 5 and 7 end up as "(G5 and t1.eb_workflow_id=5) or (G7 and
            // t1.eb_workflow_id=7)".
            workflowPermissionMap.forEach((workflowId, pList) -> {
                StringBuilder workflowSqlBuilder = getPermissionSql(user, pList, tablePrefix, rightSqlMap);
                //判断sql是否为不为空
                if (Util.isNotEmpty(workflowSqlBuilder)) {
                    //如果为流程类型，则需要添加对应的流程id添加过滤条件
                    String workflowSql = new StringBuilder()
                            .append("(").append(workflowSqlBuilder.toString())
                            .append(" and t1.").append("eb_workflow_id")
                            .append("=").append(workflowId).append(")").toString();

                    // " or " goes in only between non-empty groups, so a group whose templates all
                    // produced nothing leaves no dangling operator.
                    if (Util.isNotEmpty(pCondSql)) {
                        pCondSql.append(" or ");
                    }
                    //拼接子流程sql(workflowId=1 and data_code=1) or (workflowId=2 and data_code=1) or......
                    pCondSql.append(workflowSql);
                }
            });

            // The outer parentheses keep the OR chain together when it is combined with other
            // conditions.
            if (!Util.isEmpty(pCondSql)) {
                sqlStr = "(" + pCondSql + ")";
            }
        } else {
            // Non-workflow objects: all fragments are ORed with no workflow test.
            StringBuilder sql = getPermissionSql(user, permissionList, tablePrefix, rightSqlMap);
            if (!Util.isEmpty(sql))
                sqlStr = sql.toString();
        }
        // The fragment, still using the t1 alias, is placed in a check statement for this object
        // and tenant and executed as an employee built only from the tenant key. Any exception
        // throws away the whole fragment.
        String conditionBuilderStr = ebuilderConditionUtil.buildConditionCheckBaseStr(Util.getLongValue(objId), user.getTenantKey(), sqlStr);
        try {

            ebBaseSelectService.executeSelectSql(conditionBuilderStr, new ArrayList<>(), obj, new SimpleEmployee(user.getTenantKey()));
            // The alias is rewritten only after the check succeeds.
            return sqlStr.replace("t1.", tablePrefix);
        } catch (Exception e) {
            log.error("checkCondtition err:", e);
        }
        // Reached only when the check query fails.
        return "";
    }

    /**
     * Builds one entry per permission, with "" for a missing or undecodable template. Each entry
     * goes to jointSql with its index, the total count and "or". The result is never null but can
     * be empty.
     */
    @NotNull
    private StringBuilder getPermissionSql(SimpleEmployee user, List<Permission> permissionList, String tablePrefix, Map<Long, RightSqlTempPO> rightSqlMap) {
        List<String> conditionSqlList = new ArrayList<>(permissionList.size());
        permissionList.forEach(permission -> conditionSqlList.add(getSingleCustomSqlPermissionConditionSql(permission, tablePrefix, rightSqlMap, user)));
        //拼接sql条件
        StringBuilder sql = new StringBuilder();
        for (int i = 0; i < conditionSqlList.size(); i++) {
            conditionBaseParser.jointSql(i, conditionSqlList.size(), conditionSqlList.get(i), "or", sql);
        }
        return sql;
    }

    /**
     * For custom-SQL permissions the org id is the template id, so the org ids are passed straight
     * to the template lookup.
     */
    private Map<Long, RightSqlTempPO> getRightSqlMap(SimpleEmployee user, List<Permission> permissionList) {
        List<Long> sqlIdList = permissionList.stream().map(SimplePermission::getOrgId).collect(Collectors.toList());
        List<RightSqlTempPO> listByIds = rightSqlTempService.getListByIds(sqlIdList, user);
        Map<Long, RightSqlTempPO> rightSqlMap = Util.toMap(listByIds, BaseEntity::getId, sqlPO -> sqlPO);
        return rightSqlMap;
    }


    /**
     * Keeps only permissions whose org type is custom_sql before the type-specific filtering, so
     * other org types never reach the template lookup.
     */
    @NotNull
    private List<Permission> getCustomSqlPermission(DataPermissionTypeEnum permissionType, FilePermissionType filePermissionType, SimpleEmployee user, Obj obj) {
        List<Permission> permissionList = permissionBaseService.getPermissionBeanByObjId(obj.getId(), 1, 1, user);
        //筛选自定义sql
        permissionList = permissionList.stream().filter(p -> p.getOrgType() == OrgType.custom_sql).collect(Collectors.toList());
        //去掉重复的以及false的不需要做
        permissionList = permissionsFilter(permissionList, permissionType, filePermissionType, OrgType.custom_sql, null);
        return permissionList;
    }

    /**
     * 获取自定义sql权限sql
     */
    private String getSingleCustomSqlPermissionConditionSql(Permission permission, String tablePrefix, Map<Long, RightSqlTempPO> sqlMap, SimpleEmployee user) {
        // A permission with no matching template contributes "" rather than failing.
        RightSqlTempPO rightSqlTempPO = sqlMap.get(Util.getLongValue(permission.getOrgId()));
        if (rightSqlTempPO == null) {
            return "";
        }
        String customSql = Util.null2String(rightSqlTempPO.getSqlContent());
        if (Util.isEmpty(customSql)) {
            return "";
        }
        try {
            // Decoding and variable substitution run in this order. Any exception from either is
            // logged and turns this permission into "". The parentheses stop an OR inside the
            // template from binding to neighbouring fragments.
            customSql = Base64Util.urlDecode(customSql);
            return "(" + SystemVariableParser.parse(customSql, user) + ")";
        } catch (Exception e) {
            log.error("getSingleCustomSqlPermissionConditionSql error:", e);
        }
        return "";
    }


    /**
     * 判断该角色是否包含有该数据的权限
     */
    @Override
    public List<Permission> getMeetPermissionByDataId(Long objId, Long dataId, DataPermissionTypeEnum permissionType, FilePermissionType fileRight, SimpleEmployee user, String tableName) {
        // Returns the subset of custom-SQL permissions whose condition matches the record dataId,
        // or an empty list.
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        if (obj == null) {
            return Collections.emptyList();
        }
        List<Permission> customSqlPermission = getCustomSqlPermission(permissionType, fileRight, user, obj);

        if (CollectionUtils.isEmpty(customSqlPermission)) {
            return Collections.emptyList();
        }

        //流程类型需要判断流程默认权限，没有的话直接返回空
        if (worlfowIdFilter(permissionType, objId, user)) {
            // 去掉没有被授权工作流
            List<Long> enableWorkflowIds = enableWorkflowIds(objId, user);
            //得到该数据id的相应流程id
            Long workflowIdByDataId = getWorkflowIdByDataId(obj, dataId, user);
            // A record whose workflow is not enabled matches nothing, whatever its templates say.
            if (CollectionUtils.isEmpty(enableWorkflowIds) || !enableWorkflowIds.contains(workflowIdByDataId)) {
                return Collections.emptyList();
            }
            // 只保留workflowIdByDataId对应流程的权限
            customSqlPermission = customSqlPermission.stream().filter(p->Util.equals(p.getRefId(),workflowIdByDataId)).collect(Collectors.toList());
        }
        // The workflow filter can empty the list, so the check is repeated here before any
        // templates are loaded.
        if(CollectionUtils.isEmpty(customSqlPermission)){
            return Collections.emptyList();
        }
        Map<Long, RightSqlTempPO> rightSqlMap = getRightSqlMap(user, customSqlPermission);
        //找到所在视图以及别名
        String tablePrefix = getTablePrefix(objId, user, "");
        //得到视图条件
        List<Permission> resultPermissionList = customSqlPermission.stream().filter(permission -> {
            String singleCustomSqlPermissionConditionSql = getSingleCustomSqlPermissionConditionSql(permission, tablePrefix, rightSqlMap, user);
            if(Util.isEmpty(singleCustomSqlPermissionConditionSql)) return false;
            // Here the alias is rewritten before the existence test runs, the reverse of the list
            // path.
            singleCustomSqlPermissionConditionSql = singleCustomSqlPermissionConditionSql.replace("t1.", tablePrefix);

            Boolean dataExist = null;
            try {
                // Each permission is tested on its own. A failing template counts as no match and
                // does not remove the others.
                dataExist = judgeDataExist(objId,dataId,singleCustomSqlPermissionConditionSql,user);
            } catch (Exception e) {
                log.error("judgeDataExist checkCondtition err:", e);
                dataExist = false;
            }
            // A null result is treated the same as false.
            return dataExist != null && dataExist;
        }).collect(Collectors.toList());

        return resultPermissionList;
    }


    /**
     * 自定义sql没有传视图条件和人员信息可以直接传空
     */
    @Override
    public String getPermissionConditionSqlFormShareData(Long objId, List<ShareData> shareDataList, DataPermissionTypeEnum permissionType, FilePermissionType filePermissionType, SimpleEmployee user, String tableName) {
        // Share data adds no custom-SQL condition, so this always returns "".
        return "";
    }
}
