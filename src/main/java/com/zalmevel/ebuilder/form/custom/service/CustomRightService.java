/*
 * Turns a batch of submitted rows for a form object into permission-share records, plus any
 * permission-module-target records not yet stored. analyzeDataRight loads the object and stops
 * early on empty input or non-physical tables. It then builds an inline union-all select from the
 * rows and a per-id map of their values as strings. The permission services produce unconditional
 * shares, and each conditional permission is then checked in parallel against the inline select.
 * Everything is returned in one AnalyzeDataRightVO, with a where clause on source_id and tenant
 * for edits.
 */
package com.zalmevel.ebuilder.form.custom.service;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.mybatis.permission.model.PermissionModuleTargetBean;
import com.zalmevel.common.mybatis.permission.model.PermissionShareBean;
import com.zalmevel.common.mybatis.permission.service.PermissionModuleTargetService;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionMergeService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.EbuilderPermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.exception.NoSuchFormOrListException;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.custom.request.AnalyzeDataRightRequest;
import com.zalmevel.ebuilder.form.custom.vo.AnalyzeDataRightVO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class CustomRightService {
    private static final Logger log = LoggerFactory.getLogger(CustomRightService.class);
    /**
     * Keys are spliced unquoted into SQL as column aliases, so only identifier-shaped keys are
     * kept: "name" or "_a1" pass, while "my col" or "a-b" are dropped from the inline select.
     */
    private static final Pattern COLUMN_ALIAS_PATTERN = Pattern.compile("^[A-Za-z_][A-Za-z0-9_]*$");

    @Autowired
    private ObjDao objDao;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private PermissSpecificService permissSpecificService;
    @Autowired
    private PermissionMergeService permissionMergeService;
    @Autowired
    private FieldPublicDao fieldPublicDao;
    @Autowired
    private EbuilderPermissionUtils ebuilderPermissionUtils;
    @Autowired
    private PermissionModuleTargetService permissionModuleTargetService;

    /**
     * 分析数据权限
     *
     * @param analyzeDataRightRequest 分析数据权限请求
     * @param user                    登录用户
     * @return 分析数据权限结果
     */
    public AnalyzeDataRightVO analyzeDataRight(AnalyzeDataRightRequest analyzeDataRightRequest, SimpleEmployee user) {
        // Created before any check so that each early return yields an empty VO rather than null.
        AnalyzeDataRightVO analyzeDataRightVO = new AnalyzeDataRightVO();
        Long objId = analyzeDataRightRequest.getObjId();
        List<Map<String, Object>> dataList = analyzeDataRightRequest.getDataList();
        if (CollectionUtils.isEmpty(dataList)) {
            return analyzeDataRightVO;
        }
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        if (obj == null) {
            throw new NoSuchFormOrListException();
        }
        // Only objects whose table type is "physical" are analyzed; others get an empty VO, with
        // no delete clause and no share beans.
        if (!Util.equals("physical", obj.getTableType())) {
            return analyzeDataRightVO;
        }
        // Must run while dataList is known to be non-empty, because the builder reads the column
        // list from the first row.
        String conditionTableNameSql = getConditionTableNameSql(dataList);
        // Keyed by each row's id, so rows sharing an id collapse to the last one and dataIds can
        // be shorter than dataList.
        Map<Long, Map<String, String>> fieldValuesMaps = handleData(dataList);
        List<Long> dataIds = fieldValuesMaps.keySet().stream().collect(Collectors.toList());
        Map<String, String> physicalTableFieldsDbNameMap = physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(obj.getFormId()), user);

        // 编辑时，生成删除已有数据的条件
        if (analyzeDataRightRequest.isEdit()) {
            analyzeDataRightVO.setDeleteSqlWhere(getDeleteSqlWhere(dataIds, user.getTenantKey()));
        }
        // An empty permission id makes analyzePermissionShareBean return an empty list, so no new
        // module targets are produced either.
        String permissionId = permissSpecificService.checkPermissionTable(objId, user.getTenantKey());
        List<PermissionShareBean> permissionShareBeanList = analyzePermissionShareBean(obj, permissionId, dataIds, fieldValuesMaps, physicalTableFieldsDbNameMap, conditionTableNameSql, user);
        analyzeDataRightVO.setPermissionShareBeanList(permissionShareBeanList);
        List<PermissionModuleTargetBean> permissionModuleTargetBeanList = analyzePermissionModuleTargetBean(user, permissionId, permissionShareBeanList);
        analyzeDataRightVO.setPermissionModuleTargetBeanList(permissionModuleTargetBeanList);
        return analyzeDataRightVO;
    }

    @NotNull
    private List<PermissionModuleTargetBean> analyzePermissionModuleTargetBean(SimpleEmployee user, String permissionId, List<PermissionShareBean> permissionShareBeanList) {
        // The target table name is derived from the permission id, e.g. permission id "123" gives
        // "ebdf_data_ph_123".
        String permissionTableName = "ebdf_data_ph_" + permissionId;
        PermissionModuleTargetBean permissionModuleTargetBean = new PermissionModuleTargetBean();
        permissionModuleTargetBean.setPermissionId(permissionId);
        List<PermissionModuleTargetBean> permissionModuleTargetBeans = permissionModuleTargetService.find(permissionModuleTargetBean);
        // A null or empty lookup becomes an empty set, so every target type found in the share
        // beans counts as new.
        Set<Integer> existedTargetTypes = CollectionUtils.isEmpty(permissionModuleTargetBeans) ? new HashSet<>() : permissionModuleTargetBeans.stream().map(PermissionModuleTargetBean::getTargetType).collect(Collectors.toSet());
        // Collecting into a set removes duplicates: share types 1, 1, 2 with stored {2} give new
        // types {1}. A null type can pass this filter and is skipped in the loop.
        Set<Integer> newTargetTypes = permissionShareBeanList.stream().map(PermissionShareBean::getTargetType)
                .filter(type -> !existedTargetTypes.contains(type))
                .collect(Collectors.toSet());
        List<PermissionModuleTargetBean> permissionModuleTargetBeanList = new ArrayList<>();
        for (Integer targetType : newTargetTypes) {
            if (Objects.isNull(targetType)) {
                continue;
            }
            PermissionModuleTargetBean newPermissionModuleTargetBean = new PermissionModuleTargetBean();
            // Base attributes come from the user first; the id and permission fields are set
            // afterwards.
            BaseEntityUtil.initBaseAttr(newPermissionModuleTargetBean, user);
            newPermissionModuleTargetBean.setId(IdGenerator.generate());
            newPermissionModuleTargetBean.setPermissionId(permissionId);
            newPermissionModuleTargetBean.setTargetType(targetType);
            newPermissionModuleTargetBean.setTableName(permissionTableName);
            permissionModuleTargetBeanList.add(newPermissionModuleTargetBean);
        }
        return permissionModuleTargetBeanList;
    }

    /**
     * Returns an immutable empty list when the permission id is empty; otherwise it returns the
     * mutable list filled by both analysis passes.
     */
    public List<PermissionShareBean> analyzePermissionShareBean(Obj obj, String permissionId, List<Long> dataIds, Map<Long, Map<String, String>> fieldValuesMaps, Map<String, String> physicalTableFieldsDbNameMap, String conditionTableName, SimpleEmployee user) {
        List<PermissionShareBean> permissionShareBeanList = new ArrayList<>();
        Long objId = obj.getId();
        String tenantKey = user.getTenantKey();
        if (!StringUtils.isEmpty(permissionId)) {
            // 查询数据权限,流程和非流程
            List<Permission> flowDataPermissions = permissionMergeService.getDataPermissions(tenantKey, objId, true);
            List<Permission> dataPermissions = permissionMergeService.getDataPermissions(tenantKey, objId, false);
            // 查询监控权限
            List<Permission> monitorPermissions = permissionMergeService.getObjMonitorPermissions(objId, null, tenantKey);
            // Monitor permissions without condition data are dropped; the rest are added to both
            // lists, so each is evaluated for flow and non-flow data.
            monitorPermissions = monitorPermissions.stream().filter(p -> Util.isNotEmpty(p.getConditionData())).collect(Collectors.toList());
            if (!org.apache.commons.collections4.CollectionUtils.isEmpty(monitorPermissions)) {
                flowDataPermissions.addAll(monitorPermissions);
                dataPermissions.addAll(monitorPermissions);
            }
            // A null result from either lookup is replaced by an empty list, so the later
            // isNotEmpty checks and getBackFields never see null.
            List<Map<String, Object>> permissionFields = Optional.ofNullable(permissionMergeService.getPermissionField(objId, tenantKey)).orElse(new ArrayList<>());
            List<Map<String,Object>> permissionDetailFields =  Optional.ofNullable(permissionMergeService.getPermissionDetailField(objId, tenantKey)).orElse(new ArrayList<>());
            List<Long> permissionFieldIds = new ArrayList<>();
            if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(permissionFields)) {
                // Each entry's "fieldId" is converted with getLongValue; ids from main and detail
                // fields are merged into one list for a single lookup.
                permissionFieldIds.addAll(permissionFields.stream().map(pf -> Util.getLongValue(pf.get("fieldId"))).collect(Collectors.toList()));
            }
            if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(permissionDetailFields)) {
                permissionFieldIds.addAll(permissionDetailFields.stream().map(pf -> Util.getLongValue(pf.get("fieldId"))).collect(Collectors.toList()));
            }
            // Stays empty when no field ids exist, so the DAO is never queried with an empty id
            // list.
            List<Field> permissionFieldInfos = new ArrayList<>(permissionFieldIds.size());
            if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(permissionFieldIds)) {
                permissionFieldInfos = fieldPublicDao.getFieldInfoByIds(objId, permissionFieldIds, user);
            }
            //获取各对象类型的权限(定义的条件关系)
            List<Permission> conditionAndEbuilderFieldPermissions = new ArrayList<>();
            // conditionAndEbuilderFieldPermissions is filled, if at all, only by
            // noCondRightAnalyze below. That call must therefore come before
            // conditionPermissionAnalyze, which iterates the same list. Both calls append to
            // permissionShareBeanList.
            List<String> backFields = ebuilderPermissionUtils.getBackFields(
                    objId, tenantKey, physicalTableFieldsDbNameMap, permissionFields, permissionDetailFields);

            // 没有条件的基础解析
            permissSpecificService.noCondRightAnalyze(fieldValuesMaps, dataIds, obj.getTableName(),
                    physicalTableFieldsDbNameMap, flowDataPermissions,
                    dataPermissions, conditionAndEbuilderFieldPermissions,
                    backFields, user, permissionFieldInfos,
                    permissionShareBeanList, permissionId);

            // 获取申请人存在条件时权限分析
            conditionPermissionAnalyze(obj, permissionFieldInfos, conditionAndEbuilderFieldPermissions,
                    physicalTableFieldsDbNameMap, fieldValuesMaps, backFields, permissionId, permissionShareBeanList, conditionTableName, user);
            return permissionShareBeanList;

        }
        return Collections.emptyList();
    }

    /**
     * 获取申请人存在条件时权限分析
     */
    private void conditionPermissionAnalyze(Obj obj, List<Field> permissionFieldInfos, List<Permission> conditionAndEbuilderFieldPermissions, Map<String, String> physicalTableFieldsDbNameMap, Map<Long, Map<String, String>> fieldValuesMaps, List<String> backFields, String permissionId, List<PermissionShareBean> permissionShareBeanList, String conditionTableName, SimpleEmployee user) {
        // Each conditional permission runs as its own future and returns its own list, so no
        // shared list is written concurrently; results are merged after doAll on the calling
        // thread.
        CompletableFutureUtil<List<PermissionShareBean>> completableFutureUtil = new CompletableFutureUtil<>("conditionPermissionAnalyze");
        for (Permission conditionPermission : conditionAndEbuilderFieldPermissions) {
            List<Field> finalPermissionFieldInfos = permissionFieldInfos;
            completableFutureUtil.addSupplyFuture(() -> {
                List<PermissionShareBean> permissionShareBeans = new ArrayList<>();
                List<Long> tempIds = new ArrayList<>();
                // A permission is evaluated only if it has both a condition id and condition SQL,
                // or if it has condition data; otherwise it contributes nothing.
                if ((!Util.isEmpty(conditionPermission.getConditionId()) &&
                        !Util.isEmpty(conditionPermission.getConditionSql())) ||
                        !Util.isEmpty(conditionPermission.getConditionData())) {
                    String conditionSql = permissSpecificService.getConditionsql(conditionPermission, true, obj.getId(), user);

                    // A blank generated condition means nothing can be matched, so the permission
                    // is skipped without running a query.
                    if (Util.isEmpty(conditionSql)) {
                        return permissionShareBeans;
                    }
                    // Workflow permissions only see rows with is_flow = 1 and flow_status '3' or
                    // '4'; all others only see non-flow rows. conditionSql is appended right after
                    // this clause and must continue it.
                    String flowSqlWhere = Util.equals("workflow", conditionPermission.getBelong()) ?
                            " where form_table_data.is_flow = 1 and form_table_data.flow_status in ('3','4')" :
                            " where (form_table_data.is_flow is null or is_flow = 0)";

                    StringBuilder permissionCondCheckSql = new StringBuilder();
                    // Rows "{id:5,name:a}" give "select id from ( select '5' as id,'a' as name)
                    // form_table_data where ... <condition>". This needs an "id" key among the
                    // first row's kept columns.
                    permissionCondCheckSql
                            .append("select id")
                            .append(" from (")
                            .append(conditionTableName)
                            .append(") form_table_data")
                            .append(flowSqlWhere)
                            .append(conditionSql);
                    List<Map<String, Object>> checkedDatas = objDao.executeSelectSql(permissionCondCheckSql.toString());

                    if (CollectionUtils.isEmpty(checkedDatas)) {
                        return permissionShareBeans;
                    }
                    // The id column is read case-insensitively, since the database may return it
                    // as "ID".
                    tempIds = checkedDatas.stream().map(data -> Util.getLongValue(MapUtil.getObjectIgnoreCase(data, "id")))
                            .collect(Collectors.toList());
                    // Only the rows that matched this permission's condition (tempIds) are turned
                    // into share beans, and they go into this future's local list.
                    permissSpecificService.addCondAndEBFieldPermission(fieldValuesMaps, obj.getTableName(), physicalTableFieldsDbNameMap, conditionPermission, user, finalPermissionFieldInfos, backFields, permissionId, tempIds, permissionShareBeans);
                }

                return permissionShareBeans;
            });
        }
        completableFutureUtil.doAll();
        for (List<PermissionShareBean> shareBeans : completableFutureUtil.get()) {
            if (!CollectionUtils.isEmpty(shareBeans)) {
                // Ids are assigned here on the calling thread, after all futures have finished,
                // and each bean gets a fresh id.
                shareBeans.forEach(sb -> sb.setId(IdGenerator.generate()));
                permissionShareBeanList.addAll(shareBeans);
            }
        }

    }

    /**
     * 处理数据
     *
     * @param dataList 数据列表
     * @return 处理后的数据
     */
    public Map<Long, Map<String, String>> handleData(List<Map<String, Object>> dataList) {
        // Copies every key of each row as a string. It then adds camel-case aliases creator,
        // flowId and flowStatus, taken case-insensitively from creator, flow_id and flow_status,
        // so both spellings can be read later.
        Map<Long, Map<String, String>> fieldValuesMaps = new HashMap<>();
        for (Map<String, Object> data : dataList) {
            // The row id is read case-insensitively and converted with getLongValue; a later row
            // with the same id replaces an earlier one.
            Long id = Util.getLongValue(MapUtil.getObjectIgnoreCase(data, "id"));
            Map<String, String> tempData = new HashMap<>();
            data.forEach((key, value) -> {
                tempData.put(key, Util.null2String(value));
            });
            tempData.put("creator", Util.null2String(MapUtil.getObjectIgnoreCase(data, "creator")));
            tempData.put("flowId", Util.null2String(MapUtil.getObjectIgnoreCase(data, "flow_id")));
            tempData.put("flowStatus", Util.null2String(MapUtil.getObjectIgnoreCase(data, "flow_status")));
            fieldValuesMaps.put(id, tempData);
        }
        return fieldValuesMaps;
    }

    /**
     * 获取删除sql
     *
     * @param sourceIds 源id
     * @return 删除sql
     */
    public String getDeleteSqlWhere(List<Long> sourceIds, String tenantKey) {
        StringBuilder deleteSqlWhere = new StringBuilder();
        // Ids [5, 7] with tenant "t1" give " source_id in (5,7) and tenant_key = 't1'". Ids are
        // numbers, so they are joined without quotes.
        deleteSqlWhere.append(" source_id in (")
                .append(String.join(",", sourceIds.stream().map(Util::null2String)
                        .collect(Collectors.toList())))
                .append(")").append(" and tenant_key = '")
                .append(tenantKey).append("'");
        return deleteSqlWhere.toString();
    }

    /**
     * 获取条件表名sql
     *
     * @param dataList 数据列表
     * @return 条件表名sql
     */
    public String getConditionTableNameSql(List<Map<String, Object>> dataList) {
        StringBuilder tableNameSql = new StringBuilder();
        // The column list comes only from the first row. Later rows are read with the same keys
        // through a case-insensitive lookup, and their extra keys are ignored.
        List<String> fieldKeys = getFieldKeys(dataList.get(0)).stream()
                .filter(fieldKey -> fieldKey != null && COLUMN_ALIAS_PATTERN.matcher(fieldKey).matches())
                .collect(Collectors.toList());
        // Each row becomes one select of string literals, and each select is prefixed with " union
        // all " so that the rows stack into one derived table.
        dataList.forEach(data -> {
            tableNameSql.append(" union all ");
            tableNameSql.append(" select ");
            List<String> backFields = new ArrayList<>(fieldKeys.size());
            fieldKeys.forEach(fieldKey -> {
                String valueString = Util.null2String(MapUtil.getObjectIgnoreCase(data, fieldKey));
                // 转义单引号，避免值中的引号破坏sql
                String fieldValue = "'" + valueString.replace("'", "''") + "'";
                // Quotes are doubled before quoting, so O'Brien becomes 'O''Brien' as name; every
                // column is therefore text.
                backFields.add(fieldValue + " as " + fieldKey);
            });
            tableNameSql.append(String.join(",", backFields));

        });
        // Only the leading " union all " is removed. Two rows give " select '5' as id union all
        // select '7' as id".
        return tableNameSql.toString().replaceFirst(" union all ", "");
    }

    public Set<String> getFieldKeys(Map<String, Object> data) {
        // Returns the map's own key view, so column order follows the map's iteration order.
        return data.keySet();
    }

}
