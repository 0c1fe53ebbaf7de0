/*
 * Checks which form records a user may act on. It maps the requested permission type to a read,
 * update or delete right, gets the ids holding that right from DataRightUtil, and wraps each one
 * in a PermissionCheckDto marked as allowed. The deprecated paths work differently: they build a
 * plain id-filter SELECT over either the shared ebdf_data table or a physical form table, let
 * PermissionUtils expand it with right conditions driven by an annotation-value map, and run it
 * through EbBaseSelectService. Matrix condition configs are also turned into field descriptors,
 * with custom-browser configs filling a fixed relate-browser JSON template after one batched
 * browser lookup.
 */
package com.zalmevel.ebuilder.form.base.utils.permission;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.hrm.dto.matrix.HrmMatrixConditionConfigDto;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.dto.permission.MatrixConditionFieldDto;
import com.zalmevel.ebuilder.form.base.dto.permission.OperabilitDataDto;
import com.zalmevel.ebuilder.form.base.dto.permission.PermissionCheckDto;
import com.zalmevel.ebuilder.form.base.dto.permission.PermissionParamDto;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.base.utils.right.DataRightUtil;
import com.zalmevel.ebuilder.form.base.utils.right.DataSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightSqlUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.data.DataRightEnum;
import com.zalmevel.ebuilder.form.common.entity.field.MatrixConditionFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.service.CustomBrowserService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 数据权限工具类
 */
@Component
public class PermissionCommonUtil {

    private static final Logger logger = LoggerFactory.getLogger(PermissionCommonUtil.class);

    private static final int PAGESIZE = 500;

    /**
     * Key under which buildCompletableFuture looks up its executor in
     * EbuilderFormThreadPoolConfig.
     */
    private static final String POOLNAME = "permissionBatchThreadPool";

    @Autowired
    @Qualifier("PermissionServiceImpl")
    private PermissionService permissionService;

    @Autowired
    private DataDao dataDao;

    @Autowired
    private EbBaseSelectService ebBaseSelectService;

    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;

    @Autowired
    private PermissionUtils permissionUtils;

    @Autowired
    private RightSqlUtil rightSqlUtil;

    @Qualifier("ebuilderform_EbCommonCustomBrowserServiceImpl")
    @Autowired
    private CustomBrowserService customBrowserService;

    @Autowired
    private DataSqlUtil dataSqlUtil;

    @Autowired
    private DataRightUtil dataRightUtil;

    /**
     * Each call returns a new CompletableFutureUtil bound to the executor registered under
     * POOLNAME, so separate callers do not share one helper instance.
     */
    private CompletableFutureUtil<Void> buildCompletableFuture() {
        Executor executor = EbuilderFormThreadPoolConfig.getThreadPool(POOLNAME);
        CompletableFutureUtil<Void> completableFutureUtil = new CompletableFutureUtil<Void>(executor);
        return completableFutureUtil;
    }

    /**
     * Returns one allowed entry per id that DataRightUtil hands back. Ids it leaves out produce no
     * entry at all rather than an entry with hasRight false, so callers detect denial by absence.
     */
    public List<PermissionCheckDto> checkDataPermission(PermissionParamDto paramDto) {
        List<PermissionCheckDto> permissionCheckDtos = new ArrayList<PermissionCheckDto>();
        SimpleEmployee user = paramDto.getUser();
        Obj obj = paramDto.getObj();
        Long objId = obj.getId();
        List<Long> dataIds = paramDto.getDataIds();
        DataPermissionTypeEnum dataPermissionType = paramDto.getDataPermissionType();
        // data_update and data_archived_update need UPDATE, data_delete and data_archived_delete
        // need DELETE, and every other type falls back to READ. For example, data_archived_delete
        // maps to DELETE.
        DataRightEnum dataRightEnum = dataPermissionType == DataPermissionTypeEnum.data_update
                || dataPermissionType == DataPermissionTypeEnum.data_archived_update ? DataRightEnum.UPDATE
                        : (dataPermissionType == DataPermissionTypeEnum.data_delete
                                || dataPermissionType == DataPermissionTypeEnum.data_archived_delete ? DataRightEnum.DELETE
                                        : DataRightEnum.READ);
        // The ids returned here, not the requested dataIds, become the result rows.
        List<Long> hasRightIds = dataRightUtil.hasRightIds(objId, dataIds, true, dataRightEnum, user);
        permissionCheckDtos.addAll(extractPermissionCheck(paramDto, hasRightIds));
        return permissionCheckDtos;
    }

    /**
     * Copies the object id and both the share and flow permission type values from paramDto into
     * each entry, so getFlowPermissionType must be set whenever ids are given. Ids that
     * Util.isEmpty treats as empty give an immutable empty list, which callers must not add to.
     */
    public List<PermissionCheckDto> extractPermissionCheck(PermissionParamDto paramDto, List<Long> dataIds) {
        if (Util.isEmpty(dataIds)) {
            return Collections.emptyList();
        }
        List<PermissionCheckDto> permissionCheckDtos = new ArrayList<PermissionCheckDto>(dataIds.size());
        dataIds.forEach(dataId -> {
            PermissionCheckDto permissionCheckDto = new PermissionCheckDto();
            permissionCheckDto.setDataId(dataId);
            permissionCheckDto.setObjId(paramDto.getObj().getId());
            permissionCheckDto.setShareRightType(paramDto.getDataPermissionType().getValue());
            permissionCheckDto.setFlowRightType(paramDto.getFlowPermissionType().getValue());
            // Every id passed in is treated as already checked, so hasRight is set with no further
            // lookup.
            permissionCheckDto.setHasRight(true);
            permissionCheckDtos.add(permissionCheckDto);
        });
        return permissionCheckDtos;
    }

    /**
     * Builds a new settings map for a right-SQL expansion. It names the shared ebdf_data table
     * aliased by tabeleName, id as primary key, equality comparison of the permission type,
     * subordinates off, and the user's tenant and employee id. The map carries no permissionType,
     * which callers set themselves.
     */
    @Deprecated
    public Map<String, String> getAnnotationValueMap(String permissionId, String tabeleName, SimpleEmployee user) {
        Map<String, String> annotationValueMap = new HashMap<>();
        annotationValueMap.put("permissionExtra", "1");
        annotationValueMap.put("mainDataTable", "ebdf_data");
        annotationValueMap.put("mainDataTableAlias", tabeleName);
        annotationValueMap.put("permissionId", permissionId);
        annotationValueMap.put("permissionSubordinate", "0");
        annotationValueMap.put("primaryKey", "id");
        annotationValueMap.put("permissionTypeCompare", "=");
        annotationValueMap.put("tenantKey", user.getTenantKey());
        annotationValueMap.put("currentUserId", Util.null2String(user.getEmployeeId()));
        return annotationValueMap;
    }

    /**
     * Builds the base query over ebdf_data that the deprecated paths pass to eruptRightSql. Flow
     * mode keeps records that have a flow with status 3 or 4, and non-flow mode keeps records with
     * no flow. For objId 7, tenant t1, ids "5, 9" and flow false, it yields: select ebdf_data.id
     * from ebdf_data where obj_id = 7 and ebdf_data.tenant_key = 't1' and flow_id is null and
     * ebdf_data.id in (5,9).
     */
    public String packingShareDataSql(OperabilitDataDto dataDto) {
        StringBuilder dataSql = new StringBuilder();
        dataSql.append("select ebdf_data.id from ebdf_data");
        // The opening quote of the tenant literal is written here and closed by whichever branch
        // follows, so both branch strings must begin with a quote.
        dataSql.append(" where obj_id = ").append(dataDto.getObjId()).append(" and ebdf_data.tenant_key = '")
                .append(quoteLiteral(dataDto.getTenantKey()));
        if (dataDto.isFlow()) {
            dataSql.append("' and flow_id is not null and flow_status in (3,4) ");
        } else {
            dataSql.append("' and flow_id is null ");
        }
        // getIds is a comma-separated string, and every entry is parsed as a long before being
        // appended, so a non-numeric entry throws NumberFormatException before any SQL is
        // returned.
        dataSql.append(" and ebdf_data.id in (").append(joinNumericIds(dataDto.getIds())).append(")");
        return dataSql.toString();
    }

    /**
     * Doubles backslashes and single quotes so the tenant key stays inside its quoted literal; for
     * example a'b becomes a''b. A null key is returned as null, which StringBuilder appends as the
     * text null.
     */
    private static String quoteLiteral(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Splits on commas, trims each part and re-renders it through Long.parseLong, so " 12, 0034"
     * becomes 12,34. An empty string or a blank entry throws NumberFormatException, and a null
     * string throws NullPointerException.
     */
    private static String joinNumericIds(String ids) {
        return java.util.Arrays.stream(ids.split(",")).map(id -> String.valueOf(Long.parseLong(id.trim()))).collect(Collectors.joining(","));
    }

    /**
     * Same query shape as packingShareDataSql, but over the physical table named in dataDto,
     * aliased form_table_data, and without an obj_id condition. The table name is appended as
     * given.
     */
    public String packingPhysicalDataSql(OperabilitDataDto dataDto) {
        StringBuilder dataSql = new StringBuilder();
        dataSql.append("select form_table_data.id from ").append(dataDto.getTableName()).append(" form_table_data");
        dataSql.append(" where form_table_data.tenant_key = '").append(quoteLiteral(dataDto.getTenantKey())).append("' ");
        if (dataDto.isFlow()) {
            dataSql.append("and form_table_data.flow_id is not null and flow_status in (3,4) ");
        } else {
            dataSql.append("and form_table_data.flow_id is null ");
        }
        dataSql.append(" and form_table_data.id in (").append(joinNumericIds(dataDto.getIds())).append(")");
        return dataSql.toString();
    }

    /**
     * Returns the ids in dataDto that the user may operate on outside workflows. A user holding
     * the all-data right for the object gets the ids straight from a DAO. Otherwise a non-flow
     * base query is wrapped with right conditions and executed.
     */
    @Deprecated
    public List<Long> getOperabilitDatas(PermissionParamDto paramDto, OperabilitDataDto dataDto) {
        Long objId = dataDto.getObjId();
        SimpleEmployee user = paramDto.getUser();
        String permissionId = dataDto.getPermissionId();
        String permissionTypeData = paramDto.getDataPermissionType().getValue();
        // The all-data check is made at object scope, with the same type value that is later
        // stored as permissionType.
        boolean canOperatData = rightSqlUtil.hasAllDataRight(objId, user,
                paramDto.getDataPermissionType().getValue(), "obj");
        if (canOperatData) {
            if (dataDto.isPhyscial()) {
                // The physical branch uses paramDto's id list and the user's tenant, while the
                // shared branch uses dataDto's id string, table name and tenant key, so callers
                // have to fill both DTOs consistently.
                return physicalTableDataDao.getCanDelDataByIds("", "", objId, paramDto.getDataIds(),
                        user.getTenantKey());
            } else {
                return dataDao.getAllCanDelDataIds(dataDto.getTableName(), permissionId, objId, dataDto.getIds(),
                        dataDto.getTenantKey());
            }
        } else {
            // The annotation map is changed in place, so permissionType and containCreatorSelf
            // stay set on dataDto after the call. The map must already exist, or this throws
            // NullPointerException.
            dataDto.getAnnotationValueMap().put("permissionType", permissionTypeData);
            // Forcing flow off before building the SQL makes the base query keep only records
            // without a flow.
            dataDto.setFlow(false);
            String dataSql;
            if (dataDto.isPhyscial()) {
                dataSql = packingPhysicalDataSql(dataDto);
            } else {
                dataSql = packingShareDataSql(dataDto);
            }
            // Only this non-flow path sets containCreatorSelf; getOperabilitFlowDatas never does.
            dataDto.getAnnotationValueMap().put("containCreatorSelf", "1");
            String canDelDataIdRightSql = permissionUtils.eruptRightSql(paramDto.getObj(), dataSql, new ArrayList<>(),
                    dataDto.getAnnotationValueMap(), user);
            // The expanded SQL runs with an empty parameter list and a null third argument, and
            // its result is returned directly as the operable ids.
            return ebBaseSelectService.getCanDelDataIdsProvider(canDelDataIdRightSql, new ArrayList(), null, objId,
                    user);
        }
    }

    /**
     * Flow counterpart of getOperabilitDatas. It returns nothing when the object has no workflow
     * mapping. When the count of workflows with the all-data right equals the count of workflows
     * in the mapping, it returns the DAO's flow ids directly. Otherwise it expands a flow base
     * query with rights, and may union in a workflow-restricted query.
     */
    @Deprecated
    public List<Long> getOperabilitFlowDatas(PermissionParamDto paramDto, OperabilitDataDto dataDto) {
        Long objId = dataDto.getObjId();
        SimpleEmployee user = paramDto.getUser();
        String permissionId = dataDto.getPermissionId();
        String permissionTypeFlow = paramDto.getFlowPermissionType().getValue();

        Map<Long, Boolean> workflowSwitchMapping = rightSqlUtil.getWorkflowSwitchMapping(objId, user);
        if (Util.isEmpty(workflowSwitchMapping)) {
            return Collections.emptyList();
        }
        List<Long> validWorkflowIdsByObjId = workflowSwitchMapping.keySet().stream().collect(Collectors.toList());
        if (CollectionUtils.isEmpty(validWorkflowIdsByObjId)) {
            return Collections.emptyList();
        }

        // The key list above holds every workflow in the mapping, but only the ids
        // DataSqlUtil.getEnableWorkflowIds picks from it are checked for the all-data right.
        List<Long> allDataRightRefId = rightSqlUtil.allDataRightRefId(
                DataSqlUtil.getEnableWorkflowIds(workflowSwitchMapping), objId,
                paramDto.getFlowPermissionType().getValue(), user);
        // Only the counts are compared. With 3 mapped workflows and 3 returned ids the shortcut
        // applies; with 3 against 2 it falls through to the SQL path. A null list from
        // allDataRightRefId would throw here.
        if (validWorkflowIdsByObjId.size() == allDataRightRefId.size()) {
            if (dataDto.isPhyscial()) {
                return physicalTableDataDao.getCanDelFlowDataByIds("", "", objId, paramDto.getDataIds(),
                        user.getTenantKey());
            } else {
                // The shared branch queries ebdf_data by name rather than dataDto's table name.
                return dataDao.getAllCanDelFlowDataIds("ebdf_data", permissionId, objId, dataDto.getIds(),
                        dataDto.getTenantKey());
            }
        }
        // As in the non-flow path, the annotation map is changed in place, here with the flow
        // type. Flow mode is turned on, so the base query requires a flow with status 3 or 4.
        dataDto.getAnnotationValueMap().put("permissionType", permissionTypeFlow);
        dataDto.setFlow(true);
        String dataSql;
        if (dataDto.isPhyscial()) {
            dataSql = packingPhysicalDataSql(dataDto);
        } else {
            dataSql = packingShareDataSql(dataDto);
        }
        String canDelFlowDataIdRightSql = permissionUtils.eruptRightSql(paramDto.getObj(), dataSql, new ArrayList<>(),
                dataDto.getAnnotationValueMap(), user);
        StringBuilder canDelRightSqlBuilder = new StringBuilder(canDelFlowDataIdRightSql);
        // With more than one workflow and at least one all-data-right workflow, the raw base query
        // plus the condition DataSqlUtil builds from those ids is unioned in, so those rows skip
        // the right expansion. For 3 workflows with 1 in allDataRightRefId, a second SELECT
        // carrying that one id's condition is added. A single workflow never gets a union.
        if (validWorkflowIdsByObjId.size() > 1 && !CollectionUtils.isEmpty(allDataRightRefId)) {
            canDelRightSqlBuilder.append(" union ").append(dataSql).append(dataSqlUtil
                    .getWorkflowIdSqlCondition(null, objId, "", allDataRightRefId, user));
        }
        canDelFlowDataIdRightSql = canDelRightSqlBuilder.toString();

        return ebBaseSelectService.getCanDelDataIdsProvider(canDelFlowDataIdRightSql, new ArrayList(), null, objId,
                user);
    }

    /**
     * Collects draft ids. Physical mode keeps rows with data status 0 created by the current user,
     * taking their form table id. Shared mode keeps every row the DAO returns, plus the flow id of
     * rows whose flow_status is "0".
     */
    @Deprecated
    public List<Long> getStagingDatas(PermissionParamDto paramDto, OperabilitDataDto dataDto) {
        List<Long> stagingDataList = new ArrayList<>();
        if (dataDto.isPhyscial()) {
            List<PhysicalData> physicalDataList = physicalTableDataDao
                    .getPhysicalDataByFormTableIds(paramDto.getDataIds());
            for (PhysicalData physicalData : physicalDataList) {
                Long stagingDataId = Util.getLongValue(Util.null2String(physicalData.getFormTableId()));
                int dataStatus = Util.getIntValue(Util.null2String(physicalData.getDataStatus()));
                Long creator = physicalData.getCreator();
                // A null creator throws NullPointerException on unboxing. Rows created by other
                // users are skipped even when their status is 0.
                if (dataStatus == 0 && creator.longValue() == paramDto.getUser().getEmployeeId()) {
                    stagingDataList.add(stagingDataId);
                }
            }
        } else {
            List<Map<String, Object>> stagingDatas = dataDao.getStagingDatasByIds(dataDto.getIds(),
                    dataDto.getTenantKey());
            for (Map<String, Object> stagingData : stagingDatas) {
                Long stagingDataId = Util.getLongValue(Util.null2String(stagingData.get("id")));
                // Row ids are de-duplicated with a linear contains check, so the cost grows with
                // the square of the row count.
                if (!stagingDataList.contains(stagingDataId)) {
                    stagingDataList.add(stagingDataId);
                }
                // Flow ids go into the same list as record ids without the duplicate check, so a
                // flow id already present is added again.
                if (Util.null2String(stagingData.get("flow_status")).equals("0")
                        && !Util.isEmpty(stagingData.get("flow_id"))) {
                    Long stagingFlowId = Util.getLongValue(Util.null2String(stagingData.get("flow_id")));
                    stagingDataList.add(stagingFlowId);
                }
            }
        }
        return stagingDataList;
    }

    /**
     * 矩阵条件字段信息
     */
    public List<MatrixConditionFieldDto> getMatrixConditionFieldList(
            List<HrmMatrixConditionConfigDto> conditionConfigList, SimpleEmployee user) {
        // The batch browser lookup only runs when at least one config has the custom-browser type.
        // A null conditionConfigList throws here, before the emptiness check below.
        boolean containsCustomBrowser = conditionConfigList.stream().anyMatch(
                config -> MatrixConditionFieldEnum.customBrowser.getValue().equals(config.getType()));
        // 获取字段自定义浏览框浏览框类型和id(过滤不包含自定义浏览框的字段)
        List<String> fieldBrowserTypeList = new ArrayList<>();
        List<String> browserIds = new ArrayList<>();
        if (Util.isNotEmpty(conditionConfigList) && containsCustomBrowser) {
            // Custom-browser configs without a customBrowser map are left out of the lookup only.
            List<HrmMatrixConditionConfigDto> relateBrowserInfos = conditionConfigList.stream().filter(config -> {
                return Objects.nonNull(config.getCustomBrowser())
                        && MatrixConditionFieldEnum.customBrowser.getValue().equals(config.getType());
            }).collect(Collectors.toList());
            relateBrowserInfos.forEach(relateBrowserInfo -> {
                Map<String, String> customBrowser = relateBrowserInfo.getCustomBrowser();
                // The type list serves only as the non-empty signal for the lookup, while the ids,
                // passed through null2String, are what getBrowserInfoById receives.
                fieldBrowserTypeList.add(customBrowser.get("type"));
                browserIds.add(Util.null2String(customBrowser.get("id")));
            });
        }
        Map<String, Map<String, Object>> customBrowserEntityList = new HashMap<>();
        if (Util.isNotEmpty(fieldBrowserTypeList)) {
            // The returned map is keyed by browser id and read once per config below.
            customBrowserEntityList.putAll(customBrowserService.getBrowserInfoById(browserIds, user.getTenantKey()));
        }
        List<MatrixConditionFieldDto> matrixConditionFieldDtoList = new ArrayList<>();
        conditionConfigList.forEach(config -> {
            MatrixConditionFieldDto matrixConditionFieldDto = new MatrixConditionFieldDto();
            // The config's own customBrowser map is mutated with configId, matrixFieldName and
            // singleType, which packageRelateBrowser reads back. A custom-browser config with no
            // map throws NullPointerException here, because the earlier filter only skipped it for
            // the lookup.
            if (MatrixConditionFieldEnum.customBrowser.getValue().equals(config.getType())) {
                Map<String, String> customBrowser = config.getCustomBrowser();
                customBrowser.put("configId", Util.null2String(config.getId()));
                customBrowser.put("matrixFieldName", Util.null2String(config.getName()));
                customBrowser.put("singleType", Util.null2String(config.getSingleType()));
                Map<String, Object> customBrowserEntity = customBrowserEntityList
                        .get(Util.null2String(customBrowser.get("id")));
                matrixConditionFieldDto = packageRelateBrowser(customBrowser, customBrowserEntity);
            } else {
                // Configs of any other type become a bare descriptor holding just id, name and
                // type.
                matrixConditionFieldDto.setId(config.getId());
                matrixConditionFieldDto.setName(config.getName());
                matrixConditionFieldDto.setType(config.getType());
            }
            // Descriptors that Util.isNotEmpty rejects are dropped, and the output keeps the order
            // of conditionConfigList.
            if (Util.isNotEmpty(matrixConditionFieldDto))
                matrixConditionFieldDtoList.add(matrixConditionFieldDto);
        });
        return matrixConditionFieldDtoList;
    }

    /**
     * 设置自建字段关联浏览框信息
     *
     * @param customBrowser
     * @param customBrowserEntity
     * @return
     */
    public MatrixConditionFieldDto packageRelateBrowser(Map<String, String> customBrowser,
            Map<String, Object> customBrowserEntity) {
        // Builds a relate-browser descriptor by parsing the fixed JSON template into a new DTO,
        // then overwriting its browser, config and identity fields from customBrowser.
        MatrixConditionFieldDto matrixConditionFieldDto = new MatrixConditionFieldDto();
        // The template supplies every default not overwritten below, including the condition
        // operators and the nested browserParams and config maps that are edited afterwards.
        // Parsing it again on each call gives every descriptor its own nested maps.
        String relateBrowserJson = "{\"conditionTypeValue\":\"inC\",\"usage\":\"\",\"subTableId\":\"\",\"type\":\"RelateBrowser\",\"lazyLoad\":false,"
                + "\"compTypec\":\"\",\"browserType\":\"browser\",\"optionType\":\"\",\"compType\":\"RelateBrowser\",\"disAllowedUsage\":[],"
                + "\"id\":\"\",\"text\":\"关联浏览\",\"mainPrimaryKey\":false,\"formInfo\":{\"fieldId\":\"\"},\"mainField\":true,\"module\":\"\","
                + "\"deleteType\":false,\"parentId\":\"\",\"browserParams\":{\"disabledTabCache\":false,\"dataParams\":{\"formParam\":\"{}\"},"
                + "\"conditionDataParams\":{\"formParam\":\"{}\"},\"multType\":false,\"disableQuickSearchSetting\":false,\"module\":\"bcw\","
                + "\"multiple\":true,\"enableExtendButton\":false,\"defaultAccount\":false,\"type\":\"\",\"propParams\":{\"formParam\":\"{}\"},"
                + "\"serviceModule\":\"ebuilderform\",\"defaultStopDept\":false,\"hasAdvanceSearch\":true,\"completeParams\":{\"formParam\":\"{}\"},"
                + "\"defaultCheckStrictly\":true,\"enableAddData\":false,\"destDataParams\":{\"formParam\":\"{}\"},"
                + "\"historyParams\":{\"formParam\":\"{}\"},\"canSelectAllUser\":false,\"defaultOpen\":false,\"formId\":\"\","
                + "\"fieldId\":\"\",\"layoutId\":\"\"},\"placeholderMark\":false,\"objId\":\"\",\"name\":\"\",\"dbFieldType\":\"\","
                + "\"richEditor\":false,\"conditionType\":[{\"id\":\"inC\",\"content\":\"包含\",\"disabled\":false},"
                + "{\"id\":\"notInC\",\"content\":\"不包含\",\"disabled\":false},{\"id\":\"isNull\",\"content\":\"为空\",\"disabled\":false},"
                + "{\"id\":\"isNotNull\",\"content\":\"不为空\",\"disabled\":false}],\"config\":{\"formId\":\"\",\"relateExt\":{\"displayOccupyDetail\":false,"
                + "\"filterConflicts\":false},\"viewDataDetail\":true,\"groupId\":\"-1\",\"title\":\"关联浏览\",\"browserType\":{\"extProperties\":{\"isEBuilderBrowser\":false},"
                + "\"module\":\"bcw\",\"name\":\"自定义浏览看\",\"id\":\"954301287519551489\",\"type\":\"customBrowser_zdyllk\"},"
                + "\"dataCount\":0,\"dataKey\":\"glll_vlef\",\"displayType\":\"space\",\"isDefault\":false,\"isSingle\":false,"
                + "\"name\":\"关联浏览\",\"showOrder\":7.0,\"defaultExtend\":{\"customValue\":[],\"type\":\"custom\"},"
                + "\"describe\":\"\",\"placeholder\":\"\",\"componentKey\":\"RelateBrowser\",\"columnName\":\"\",\"fieldId\":\"\"},"
                + "\"multiSelect\":\"true\"}";
        // On any exception the error is logged and the DTO is returned in whatever state it
        // reached, which may be the blank one created above. Callers therefore get a partial
        // descriptor instead of an exception.
        try {
            matrixConditionFieldDto = JSONObject.parseObject(relateBrowserJson, MatrixConditionFieldDto.class);
            String id = Util.null2String(customBrowser.get("id"));
            String name = Util.null2String(customBrowser.get("name"));
            String type = Util.null2String(customBrowser.get("type"));
            // singleType is inverted: a true singleType gives multiple false. A missing value is
            // resolved by Util.getBooleanValue.
            boolean mulselect = !Util.getBooleanValue(customBrowser.get("singleType"));
            // 修改浏览框属性
            Map<String, Object> browserParam = matrixConditionFieldDto.getBrowserParams();
            if (Util.isNotEmpty(browserParam)) {
                // browserParams.type takes the raw type value, which may be null, while the other
                // fields go through null2String.
                browserParam.put("type", customBrowser.get("type"));
                browserParam.put("module", "bcw");
                browserParam.put("fieldId", id);
                browserParam.put("multiple", mulselect);
            }
            Map<String, Object> formInfo = new HashMap<>();
            formInfo.put("fieldId", id);
            // 修改配置信息
            Map<String, Object> config = matrixConditionFieldDto.getConfig();
            if (Util.isNotEmpty(config)) {
                // formId comes from the looked-up browser's sourceId, or is empty when the browser
                // was not found.
                config.put("formId",
                        Util.isNotEmpty(customBrowserEntity) ? Util.null2String(customBrowserEntity.get("sourceId"))
                                : "");
                // The template's browserType is a JSON object, so it parses to a map, which is
                // edited in place.
                Map<String, Object> browserType = (Map<String, Object>) config.get("browserType");
                if (Util.isNotEmpty(browserType)) {
                    browserType.put("id", id);
                    browserType.put("type", type);
                    browserType.put("name", name);
                }
                // dataKey and fieldId both take the browser id and columnName takes the browser
                // type, replacing the template's defaults.
                config.put("dataKey", id);
                config.put("columnName", type);
                config.put("fieldId", id);
            }
            // configId was stored as a string by getMatrixConditionFieldList and is parsed back to
            // a long here.
            matrixConditionFieldDto.setId(Util.getLongValue(customBrowser.get("configId")));
            matrixConditionFieldDto.setName(Util.null2String(customBrowser.get("matrixFieldName")));
            matrixConditionFieldDto.setType("RelateBrowser");
            // module is read from customBrowser, where getMatrixConditionFieldList never sets it,
            // so it keeps whatever the config map already carried.
            matrixConditionFieldDto.setModule(customBrowser.get("module"));
            matrixConditionFieldDto.setBrowserParams(browserParam);
            matrixConditionFieldDto.setBrowserType("browser");
            matrixConditionFieldDto.setCompType("RelateBrowser");
            matrixConditionFieldDto.setFormInfo(formInfo);
            // The text is looked up by label id, with the Chinese text as the fallback.
            matrixConditionFieldDto.setText(SystemEnv.getHtmlLabelName(135152L, "关联浏览"));
            matrixConditionFieldDto.setObjId(0L);
            matrixConditionFieldDto.setComponentKey("RelateBrowser");
            matrixConditionFieldDto.setFieldName(name);
            matrixConditionFieldDto.setMultiSelect(mulselect);
        } catch (Exception e) {
            logger.error("packageRelateBrowser exception :{}", e);
        }
        return matrixConditionFieldDto;
    }

}
