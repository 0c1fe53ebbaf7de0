/*
 * Routes data-set requests to a backend service chosen per SourceType through
 * dataSourceBeanUtil.getService. The requests cover tables, groups, fields, field options, chart,
 * list and stat data, tree search history, kanban and mind-map views, SQL execution and permission
 * checks. Query-style methods first pass the request's DynamicParamDto through queryDtoUtil and
 * write the returned instance back. They then attach tenant info with DSTenantUtil and, where a
 * QueryDto is involved, fill a default API query with checkApiQuery before dispatching. Results
 * are then reshaped: table and option rows are projected into fixed key sets, group trees are
 * flattened, and chart, list and stat rows go through fieldConvertUtil. Encrypted SQL conditions
 * are decrypted with weaverCrypto before being checked; most failures are logged and rethrown.
 */
package com.zalmevel.ebuilder.datasource.api.service.impl;

import cn.hutool.core.codec.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.component.exception.WeaException;
import com.zalmevel.common.component.table.WeaTable;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.security.transfer.WeaverCrypto;
import com.zalmevel.common.security.util.SecurityKey;
import com.zalmevel.datasource.utils.Util;
import com.zalmevel.datasource.utils.common.DsJSONUtil;
import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryDto;
import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryListDto;
import com.zalmevel.ebuilder.datasource.api.entity.CiphertextEntity;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.entity.FieldQueryEntity;
import com.zalmevel.ebuilder.datasource.api.entity.FuncParamsEntity;
import com.zalmevel.ebuilder.datasource.api.entity.GroupQueryEntity;
import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.ebuilder.datasource.api.entity.SqlPermissionEntity;
import com.zalmevel.ebuilder.datasource.api.enums.ApiType;
import com.zalmevel.ebuilder.datasource.api.enums.EtFieldType;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.DwQueryBuilder;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ApiQueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DSConditionCheckDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DynamicParamDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldInfoDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldInfoDtos;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.JoinDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.ebuilder.datasource.api.reps.LogicGroupReps;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.datasource.api.util.DSTenantUtil;
import com.zalmevel.ebuilder.datasource.api.util.DataSetGroupUtil;
import com.zalmevel.ebuilder.datasource.api.util.DataSourceBeanUtil;
import com.zalmevel.ebuilder.datasource.api.util.FieldConvertUtil;
import com.zalmevel.ebuilder.datasource.api.util.FieldUtils;
import com.zalmevel.ebuilder.datasource.api.util.QueryDtoUtil;
import com.zalmevel.ebuilder.form.client.entity.mindmap.MindMapDto;
import com.zalmevel.ebuilder.form.client.entity.mindmap.MindMapVo;
import com.zalmevel.ebuilder.form.client.entity.tree.TreeSearchHistoryEntity;
import com.zalmevel.framework.spring.annotation.AopClass;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring bean registered under the name "dsSetService"; its only fields are the logger and four
 * injected helpers, so no per-request data is kept on the instance between calls.
 */
@AopClass
@Service("dsSetService")
public class DSServiceImpl implements DataSetService {

    private final static Logger logger = LoggerFactory.getLogger(DSServiceImpl.class);

    @Autowired
    private QueryDtoUtil queryDtoUtil;

    @Autowired
    private FieldConvertUtil fieldConvertUtil;

    @Autowired
    private WeaverCrypto weaverCrypto;

    @Autowired
    private DataSourceBeanUtil dataSourceBeanUtil;

    /**
     * 获取数据去表列表。非主键id
     *
     * @param sourceType 数据源类型
     * @param groupId    数据源分组Id
     * @return
     */
    @Deprecated
    @Override
    public List<Map<String, Object>> getDataSets(SourceType sourceType, String groupId) {
        // Only groupId and sourceType are filled in; the dynamic params are left for
        // getDataSets(TableQuery) to build.
        TableQuery tableQuery = new TableQuery();
        tableQuery.setGroupId(groupId);
        tableQuery.setSourceType(sourceType);
        return getDataSets(tableQuery);
    }

    /**
     * 获取数据去表列表。非主键id
     *
     * @param tableQuery
     * @return
     */
    @Override
    public List<Map<String, Object>> getDataSets(TableQuery tableQuery) {
        // Setup order matters: the built params are stored on the query before buildTenantInfo
        // runs, so the tenant info lands on the instance the backend later reads through
        // getDynamicParamDto().
        DynamicParamDto dynamicParamDto = tableQuery.getDynamicParamDto();
        dynamicParamDto = queryDtoUtil.buildDynamicParamDto(dynamicParamDto);
        tableQuery.setDynamicParamDto(dynamicParamDto);
        DSTenantUtil.buildTenantInfo(dynamicParamDto);
        SourceType sourceType = tableQuery.getSourceType();
        try {
            List<Map<String, Object>> res = dataSourceBeanUtil.getService(sourceType).getTables(tableQuery);
            // Each backend row is copied into a new map whose keys are fixed by the source type; a
            // key missing from the row becomes a null value instead of being omitted. Example: an
            // EXTERNAL row {table_name: "t_order", remark: "x"} becomes {id: "t_order", name:
            // "t_order"}, and remark is dropped.
            return res.stream().map(m -> {
                Map<String, Object> item = new HashMap<>();
                if (sourceType == SourceType.EXTERNAL) {
                    item.put("id", m.get("table_name"));
                    item.put("name", m.get("table_name"));
                }else if (sourceType == SourceType.INNERAPI){
                    item.put("id",m.get("id"));
                    item.put("name",m.get("name"));
                    item.put("params",m.get("params"));
                    item.put("functionName",m.get("functionName"));
                }else if (sourceType == SourceType.FORM){
                    item.put("id",m.get("id"));
                    item.put("name",m.get("name"));
                    item.put("isPhysical", m.get("isPhysical"));
                    item.put("objType", m.get("objType"));
                    item.put("appId", m.get("appId"));
                }else {
                    item.put("usage", m.get("usage"));//数据集用途
                    item.put("id", m.get("id"));
                    item.put("name", m.get("name"));// 表名称
                    item.put("objType", m.get("objType"));
                    item.put("appId", m.get("appId"));//所属应用id
                    item.put("serviceMark", m.get("serviceMark"));//所属服务
                }
                return item;
            }).collect(Collectors.toList());
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            // Rethrowing the caught Exception needs no throws clause because the try body throws
            // only unchecked exceptions, so Java's precise rethrow applies; the same holds for the
            // identical catch blocks below.
            throw e;
        }
    }

    /**
     * 获取分页数据
     * @param sourceType
     * @param groupId
     * @param name
     * @param pageNo
     * @param pageSize
     * @return
     */
    @Deprecated
    @Override
    public Map<String, Object> getDataSetsByPage(SourceType sourceType, String groupId, String name, Integer pageNo, Integer pageSize) {
        // Copies groupId, name, pageNo and pageSize into a TableQuery and delegates to the
        // overload, which does the dynamic param and tenant setup.
        TableQuery tableQuery = new TableQuery();
        tableQuery.setGroupId(groupId);
        tableQuery.setName(name);
        tableQuery.setPageSize(pageSize);
        tableQuery.setPageNo(pageNo);
        return getDataSetsByPage(tableQuery);
    }

    /**
     * 获取分页数据
     * @param tableQuery
     * @return
     */
    @Override
    public Map<String, Object> getDataSetsByPage(TableQuery tableQuery) {
        // Same setup sequence as getDataSets, but the backend's paging map is returned as is, with
        // no per-row projection.
        SourceType sourceType = tableQuery.getSourceType();
        DynamicParamDto dynamicParamDto = tableQuery.getDynamicParamDto();
        dynamicParamDto = queryDtoUtil.buildDynamicParamDto(dynamicParamDto);
        tableQuery.setDynamicParamDto(dynamicParamDto);
        DSTenantUtil.buildTenantInfo(dynamicParamDto);
        try {
            return dataSourceBeanUtil.getService(sourceType).getTablesByPage(tableQuery);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    /**
     * 获取分组树结构数据源分组，不包含数据源表信息。
     *
     * @param sourceType     数据源类型
     * @param showSqlDataset 是否展示sql数据集
     * @return
     */
    @Deprecated
    @Override
    public List<Map<String, Object>> getDataGroups(SourceType sourceType, boolean showSqlDataset) {
        // Delegates to getDataGroups(GroupQuery) with only showSqlDataset and sourceType set.
        GroupQuery groupQuery = new GroupQuery();
        groupQuery.setShowSqlDataset(showSqlDataset);
        groupQuery.setSourceType(sourceType);
        return getDataGroups(groupQuery);
    }

    /**
     * 获取分组树结构数据源分组，不包含数据源表信息。
     *
     * @param groupQuery
     * @return
     */
    @Override
    public List<Map<String, Object>> getDataGroups(GroupQuery groupQuery) {
        SourceType sourceType = groupQuery.getSourceType();
        // showSqlDataset must be set on the query: it is unboxed into convertGroupTreeToList's
        // boolean parameter, and a null value would throw NullPointerException.
        Boolean showSqlDataset = groupQuery.getShowSqlDataset();
        DynamicParamDto dynamicParamDto = groupQuery.getDynamicParamDto();
        dynamicParamDto = queryDtoUtil.buildDynamicParamDto(dynamicParamDto);
        groupQuery.setDynamicParamDto(dynamicParamDto);
        DSTenantUtil.buildTenantInfo(dynamicParamDto);
        try {
            // The backend returns a nested group tree; passing a null target makes
            // convertGroupTreeToList start from a fresh list and flatten the tree into it.
            return convertGroupTreeToList(null, dataSourceBeanUtil.getService(sourceType).getGroups(groupQuery), showSqlDataset);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    /**
     * 获取数据表字段信息。
     *
     * @param mainId     数据源表Id
     * @param sourceType 数据源类型
     * @param groupId    数据源分组Id
     * @param filter     排除noData的字段
     * @return
     */
    @Deprecated
    @Override
    public List<Map<String, Object>> getFields(String mainId, SourceType sourceType, String groupId, boolean filter) {
        // The four-argument form always asks for fields without detail-group data.
        return getFields(mainId, sourceType, groupId, false, filter);
    }

    /**
     * 获取数据表字段信息。
     *
     * @param mainId      数据源表Id
     * @param sourceType  数据源类型
     * @param groupId     数据源分组Id
     * @param detailGroup 是否需要子表相关字段
     * @param filter      排除noData的字段
     * @return
     */
    @Deprecated
    @Override
    public List<Map<String, Object>> getFields(String mainId, SourceType sourceType, String groupId, boolean detailGroup, boolean filter) {
        // mainId becomes the FieldQuery's sourceId; everything else is taken straight from the
        // arguments.
        FieldQuery fieldQuery = new FieldQuery();
        fieldQuery.setGroupId(groupId);
        fieldQuery.setDetailGroup(detailGroup);
        fieldQuery.setFilter(filter);
        fieldQuery.setSourceType(sourceType);
        fieldQuery.setSourceId(mainId);
        return getFields(fieldQuery);
    }

    /**
     * 获取数据表字段信息。
     *
     * @param fieldQuery
     * @return
     */
    @Override
    public List<Map<String, Object>> getFields(FieldQuery fieldQuery) {
        // With params present the result is always a one-element list wrapping the fields, e.g.
        // [{name: "", id: sourceId, fields: [...]}]; the fields from getHandleFiedls come first
        // and backend table fields are appended only when isLocalTableField accepts the params.
        // Without params the getFieldLists output is returned directly.
        if (CollectionUtils.isNotEmpty(fieldQuery.getParams())) {
            List<Map<String, Object>> handleFiedls = DataSetGroupUtil.getHandleFiedls(fieldQuery.getParams());
            if (DataSetGroupUtil.isLocalTableField(fieldQuery.getParams())) {
                List<Map<String, Object>> list = getFieldLists(fieldQuery);
                handleFiedls.addAll(list);
                fieldQuery.setDetailGroup(false);
            }
            List<Map<String, Object>> handleResult = new ArrayList<>();
            HashMap<String, Object> resultMap = new HashMap<>();
            resultMap.put("name", "");
            resultMap.put("id", fieldQuery.getSourceId());
            resultMap.put("fields", handleFiedls);
            handleResult.add(resultMap);
            return handleResult;
        }
        return getFieldLists(fieldQuery);
    }

    /**
     * Shared field fetch: dynamic param and tenant setup, then the backend getFields, then
     * FieldUtils.parseFieldForBusiness, which is given the same query so that its settings are
     * available to the post-processing.
     */
    private List<Map<String, Object>> getFieldLists(FieldQuery fieldQuery) {
        DynamicParamDto dynamicParamDto = fieldQuery.getDynamicParamDto();
        dynamicParamDto = queryDtoUtil.buildDynamicParamDto(dynamicParamDto);
        fieldQuery.setDynamicParamDto(dynamicParamDto);
        DSTenantUtil.buildTenantInfo(dynamicParamDto);
        SourceType sourceType = fieldQuery.getSourceType();
        try {
            List<Map<String, Object>> fields = dataSourceBeanUtil.getService(sourceType).getFields(fieldQuery);
            return FieldUtils.parseFieldForBusiness(fields, fieldQuery);
        } catch (Exception e) {
            logger.error("the fields interface error:0", e);
            throw e;
        }
    }

    /**
     * 获取字段选择值。
     *
     * @param sourceType 数据源类型
     * @param tableId    数据源表id
     * @param fieldId    字段id
     * @return
     */
    @Deprecated
    @Override
    public List<Map<String, Object>> getFieldOptions(SourceType sourceType, String tableId, String fieldId) {
        // Wraps the three arguments into a FieldOptionQueryDto and delegates to the DTO overload.
        FieldOptionQueryDto fieldOptionQueryDto = new FieldOptionQueryDto();
        fieldOptionQueryDto.setSourceType(sourceType);
        fieldOptionQueryDto.setTableId(tableId);
        fieldOptionQueryDto.setFieldId(fieldId);
        return getFieldOptions(fieldOptionQueryDto);
    }

    /**
     * 获取字段选择值。
     *
     * @param fieldOptionQueryDto
     * @return
     */
    @Override
    public List<Map<String, Object>> getFieldOptions(FieldOptionQueryDto fieldOptionQueryDto) {
        SourceType sourceType = fieldOptionQueryDto.getSourceType();
        try {
            // A new empty DynamicParamDto is always built here, so any dynamic params already on
            // the incoming DTO are replaced; this path attaches no tenant info.
            DynamicParamDto dynamicParamDto = new DynamicParamDto();
            fieldOptionQueryDto.setDynamicParamDto(queryDtoUtil.buildDynamicParamDto(dynamicParamDto));
            List<Map<String, Object>> options = dataSourceBeanUtil.getService(sourceType).getFieldOptions(fieldOptionQueryDto);
            List<Map<String, Object>> result = new ArrayList<>();
            // A null or empty option list from the backend yields an empty result list, never
            // null.
            if (options != null && !options.isEmpty()) {
                for (Map<String, Object> option : options) {
                    // LinkedHashMap keeps the output keys in insertion order: id, name, pid,
                    // templateId, styleConfig, archive, then any otherParams keys.
                    Map<String, Object> map = new LinkedHashMap<>();
                    // parentId wins when non-empty, otherwise pid is used. Example: {parentId: "",
                    // pid: "7"} gives pid "7", while {parentId: "3", pid: "7"} gives "3".
                    String pid = StringUtils.isEmpty(Util.null2String(option.get("parentId"))) ? Util.null2String(option.get("pid")) : Util.null2String(option.get("parentId"));
                    String deleteMarkString = Util.null2String(option.get("deleteMark"));
                    Boolean queryDelete = fieldOptionQueryDto.getQueryDelete();
                    // An option is dropped only when deleteMark is non-empty, parses as true
                    // (Boolean.parseBoolean accepts "true" in any letter case), and the caller did
                    // not ask for deleted options; values such as "1" or "yes" keep it.
                    if (StringUtils.isNotEmpty(deleteMarkString)) {
                        boolean deleteMark = Boolean.parseBoolean(deleteMarkString);
                        // 不查询已删除的时，跳过已删除的选项
                        if (deleteMark && !queryDelete) {
                            continue;
                        }
                    }
                    String id = Util.null2String(option.get("id"));
                    String name = Util.null2String(option.get("name"));
                    String templateId = Util.null2String(option.get("templateId"));
                    // archive defaults to "0" when the option has no archive value or an empty
                    // one.
                    String archive = StringUtils.isEmpty(Util.null2String(option.get("archive"))) ? "0" : Util.null2String(option.get("archive"));
                    // A map-valued styleConfig is serialized to a JSON string and any other value
                    // is converted to a string, so the output field is always text.
                    String styleConfig = option.get("styleConfig") instanceof Map ? JSONObject.toJSONString(option.get("styleConfig")) : Util.null2String(option.get("styleConfig"));
                    // otherParams is round-tripped through JSON into a new Map, detaching it from
                    // the backend object; when absent an empty map is used, and the empty Feature
                    // array adds no parser features.
                    Map<String, Object> otherParams = option.get("otherParams") == null ? new HashMap<>() : JSON.parseObject(JSONObject.toJSONString(option.get("otherParams")), new TypeReference<Map<String, Object>>() {
                    }, new Feature[0]);
                    map.put("id", id);
                    map.put("name", name);
                    map.put("pid", pid);
                    map.put("templateId", templateId);
                    map.put("styleConfig", styleConfig);
                    map.put("archive", archive);
                    // putAll runs after the fixed keys, so otherParams entries override them.
                    // Example: otherParams {name: "Alias", color: "red"} changes name to "Alias"
                    // and adds color.
                    map.putAll(otherParams);
                    // subFieldOptions is copied by reference and only when non-null, so an absent
                    // value leaves the key out instead of storing null.
                    if (option.get("subFieldOptions") != null) {
                        map.put("subFieldOptions", option.get("subFieldOptions"));
                    }
                    result.add(map);
                }
            }
            return result;
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    /**
     * 获取组件展示数据。
     *
     * @param param 参数
     * @return
     */
    @Override
    public List<Map<String, Object>> getSqlDatas(Map<String, Object> param) {
        try {
            // The sourceType entry must spell an enum constant name exactly, since valueOf is
            // case-sensitive and throws IllegalArgumentException otherwise; param goes to the
            // backend unchanged, without dynamic param or tenant setup.
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).getSqlData(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    /**
     * 获取组件展示数据。
     *
     * @param param
     * @return
     */
    @Override
    public Map<String, Object> getSqlDatasForList(Map<String, Object> param) {
        try {
            // Same lookup rules as getSqlDatas; only the backend method and the return shape
            // differ.
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).getSqlDataForList(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    /**
     * 获取统计图展示数据。
     *
     * @param param 参数
     * @return
     */
    @Deprecated
    @Override
    public List<Map<String, Object>> getChartDatas(JSONObject param) {
        try {
            // The "biz" check ignores case, but the same string then goes through
            // SourceType.valueOf, which matches constant names exactly; this branch hands the raw
            // JSON to the backend with no query building or tenant step.
            if (StringUtils.equalsIgnoreCase(Util.null2String(param.get("sourceType")), "biz")) {
                return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).getChartData(param);
            } else {
                // isEtForm is true only for a sourceType of "form" in any case, and it is passed
                // to DwQueryBuilder.build to steer how the raw param becomes a QueryDto.
                boolean isEtForm = StringUtils.equalsIgnoreCase(Util.null2String(param.get("sourceType")), "form");
                QueryDto queryDto = DwQueryBuilder.build(param, isEtForm);
                DynamicParamDto dynamicParams = queryDto.getDynamicParams();
                dynamicParams = queryDtoUtil.buildDynamicParamDto(dynamicParams);
                queryDto.setDynamicParams(dynamicParams);
                DSTenantUtil.buildTenantInfo(dynamicParams);
                // checkApiQuery reads queryDto.getTableId(), so it runs after the builder has
                // populated the query.
                checkApiQuery(queryDto);
                List<Map<String, Object>> sourceType = dataSourceBeanUtil.getService(
                        SourceType.valueOf(Util.null2String(param.get("sourceType")))).getChartData(queryDto);
                //字段名称大小写处理
                List<Map<String, Object>> resultMap = fieldConvertUtil.delResultListForUpLowCase(sourceType);
                return resultMap;
            }
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    /**
     * 获取统计图展示数据。
     *
     * @return
     */
    @Override
    public List<Map<String, Object>> getChartDatas(SourceType sourceType, QueryDto queryDto) {
        // Typed chart path: build and store dynamic params, attach tenant info, default the API
        // query, dispatch, then pass the rows through fieldConvertUtil.
        try {
            DynamicParamDto dynamicParams = queryDto.getDynamicParams();
            dynamicParams = queryDtoUtil.buildDynamicParamDto(dynamicParams);
            queryDto.setDynamicParams(dynamicParams);
            DSTenantUtil.buildTenantInfo(dynamicParams);
            checkApiQuery(queryDto);
            List<Map<String, Object>> chartData = dataSourceBeanUtil.getService(sourceType).getChartData(queryDto);
            List<Map<String, Object>> resulMap = fieldConvertUtil.delResultListForUpLowCase(chartData);
            return resulMap;
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    /**
     * 获取列表展示数据。
     *
     * @param param 参数
     * @return
     */
    @Deprecated
    @Override
    public Map<String, Object> getListDatas(JSONObject param) {
        // Uses build4DataList instead of build, and returns the backend map untouched, unlike the
        // typed overload, which reprocesses its "list" entry.
        try {
            boolean isEtForm = StringUtils.equalsIgnoreCase(Util.null2String(param.get("sourceType")), "form");
            QueryDto queryDto = DwQueryBuilder.build4DataList(param, isEtForm);
            DynamicParamDto dynamicParams = queryDto.getDynamicParams();
            dynamicParams = queryDtoUtil.buildDynamicParamDto(dynamicParams);
            queryDto.setDynamicParams(dynamicParams);
            DSTenantUtil.buildTenantInfo(dynamicParams);
            checkApiQuery(queryDto);
            Map<String, Object> listData = dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).getListData(queryDto);
            return listData;
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    /**
     * 获取列表展示数据。
     *
     * @return
     */
    @Override
    public Map<String, Object> getListDatas(SourceType sourceType, QueryDto queryDto) {
        try {
            DynamicParamDto dynamicParams = queryDto.getDynamicParams();
            dynamicParams = queryDtoUtil.buildDynamicParamDto(dynamicParams);
            queryDto.setDynamicParams(dynamicParams);
            // Each join's sub-query gets the very same DynamicParamDto instance before
            // buildTenantInfo runs, so any tenant data set on that instance is seen by the joined
            // queries as well; only the top-level query goes through checkApiQuery.
            if (CollectionUtils.isNotEmpty(queryDto.getJoinDtos())) {
                for (JoinDto joinDto : queryDto.getJoinDtos()) {
                    joinDto.getQueryDto().setDynamicParams(dynamicParams);
                }
            }
            DSTenantUtil.buildTenantInfo(dynamicParams);
            checkApiQuery(queryDto);
            Map<String, Object> listData = dataSourceBeanUtil.getService(sourceType).getListData(queryDto);
            List<Map<String, Object>> dataList = new ArrayList<>();
            // A null backend map is returned as null; otherwise "list" is always rewritten, and a
            // missing list is stored as an empty processed list, so callers can rely on the key
            // being present.
            if (listData != null) {
                Object listObject = listData.get("list");
                if (listObject != null) {
                    dataList = (List<Map<String, Object>>) listObject;
                }
                listData.put("list", fieldConvertUtil.delResultListForUpLowCase(dataList));
            }
            return listData;
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    /**
     * 获取列表展示数据。
     *
     * @return
     */
    @Override
    public WeaResult<Map<String, Object>> getListDatasWithPermission(SourceType sourceType, QueryDto queryDto) {
        try {
            DynamicParamDto dynamicParams = queryDto.getDynamicParams();
            dynamicParams = queryDtoUtil.buildDynamicParamDto(dynamicParams);
            queryDto.setDynamicParams(dynamicParams);
            DSTenantUtil.buildTenantInfo(dynamicParams);
            checkApiQuery(queryDto);
            // The backend's WeaResult is returned unchanged, including its status and message,
            // with no row processing.
            WeaResult<Map<String, Object>> result = dataSourceBeanUtil.getService(sourceType).getListDatasWithPermission(queryDto);
            return result;
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    /**
     * 获取统计图展示数据。
     *
     * @return
     */
    @Override
    public WeaResult<List<Map<String, Object>>> getChartDataWithPermission(SourceType sourceType, QueryDto queryDto) {
        try {
            DynamicParamDto dynamicParams = queryDto.getDynamicParams();
            dynamicParams = queryDtoUtil.buildDynamicParamDto(dynamicParams);
            queryDto.setDynamicParams(dynamicParams);
            DSTenantUtil.buildTenantInfo(dynamicParams);
            checkApiQuery(queryDto);
            WeaResult<List<Map<String, Object>>> chartDataWithPermission = dataSourceBeanUtil.getService(sourceType).getChartDataWithPermission(queryDto);
            // Only the data part of the backend result survives; it is rewrapped with
            // WeaResult.success, so the returned result always reports success, and a null backend
            // result becomes success with an empty list.
            List<Map<String, Object>> resultMap = new ArrayList<>();
            if (chartDataWithPermission != null) {
                //字段名称大小写处理
                resultMap = fieldConvertUtil.delResultListForUpLowCase(chartDataWithPermission.getData());
            }
            WeaResult<List<Map<String, Object>>> weaResult = WeaResult.success(resultMap);
            return weaResult;
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    /**
     * 获取表样式展示数据。
     *
     * @param param 参数
     * @return
     */
    @Deprecated
    @Override
    public Map<String, Object> getStatDatas(JSONObject param) {
        try {
            Map<String, Object> resultMap;
            // The "biz" check ignores case; that branch sends the raw JSON to the backend, while
            // the other branch builds the query with build4DataList, the same builder the list
            // path uses.
            if (StringUtils.equalsIgnoreCase(Util.null2String(param.get("sourceType")), "biz")) {

                resultMap = dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).getStatData(param);
            } else {
                boolean isEtForm = StringUtils.equalsIgnoreCase(Util.null2String(param.get("sourceType")), "form");
                QueryDto queryDto = DwQueryBuilder.build4DataList(param, isEtForm);
                DynamicParamDto dynamicParams = queryDto.getDynamicParams();
                dynamicParams = queryDtoUtil.buildDynamicParamDto(dynamicParams);
                queryDto.setDynamicParams(dynamicParams);
                DSTenantUtil.buildTenantInfo(dynamicParams);
                checkApiQuery(queryDto);
                resultMap = dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).getStatData(queryDto);
            }
            return resultMap;
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }


    /**
     * 获取表样式展示数据。
     *
     * @return
     */
    @Override
    public Map<String, Object> getStatDatas(SourceType sourceType, QueryDto queryDto) {
        try {
            DynamicParamDto dynamicParams = queryDto.getDynamicParams();
            dynamicParams = queryDtoUtil.buildDynamicParamDto(dynamicParams);
            queryDto.setDynamicParams(dynamicParams);
            DSTenantUtil.buildTenantInfo(dynamicParams);
            checkApiQuery(queryDto);
            Map<String, Object> resultMap = dataSourceBeanUtil.getService(sourceType).getStatData(queryDto);
            // Only the "fields" entry is reprocessed, and only when the map is non-empty and that
            // entry is present; every other entry and an empty or null map pass through untouched.
            if (MapUtils.isNotEmpty(resultMap) && resultMap.get("fields") != null) {
                List<Map<String, Object>> result = fieldConvertUtil.delResultListForUpLowCase((List<Map<String, Object>>) resultMap.get("fields"));
                resultMap.put("fields", result);
            }
            return resultMap;

        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    /**
     * 获取表样式展示数据。
     *
     * @return
     */
    @Override
    public WeaResult<Map<String, Object>> getStatDatasWithPermission(SourceType sourceType, QueryDto queryDto) {
        try {
            DynamicParamDto dynamicParams = queryDto.getDynamicParams();
            dynamicParams = queryDtoUtil.buildDynamicParamDto(dynamicParams);
            queryDto.setDynamicParams(dynamicParams);
            DSTenantUtil.buildTenantInfo(dynamicParams);
            checkApiQuery(queryDto);
            // Returned exactly as the backend produced it; no fieldConvertUtil processing on this
            // permission path.
            WeaResult<Map<String, Object>> result = dataSourceBeanUtil.getService(sourceType).getStatDatasWithPermission(queryDto);
            return result;
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    /**
     * 获取数据集权限。
     *
     * @param mainId 数据源表Id
     * @return
     */
    @Override
    public List<Map<String, Object>> getDataSetPermission(String mainId) {
        // Always served by the ETEAMS backend whatever the data set's own type, and exceptions
        // propagate without being logged here.
        return dataSourceBeanUtil.getService(SourceType.ETEAMS).getDataSetPermission(mainId);
    }

    @Override
    public Map<String, Object> getDataSourceName(SourceType sourceType, String sourceId) {
        try {
            // Plain pass-through to the backend selected by sourceType.
            return dataSourceBeanUtil.getService(sourceType).getDataSourceName(sourceId);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    /**
     * 获取树型下拉初始化数据
     *
     * @return
     */
    @Deprecated
    @Override
    public List<WeaTreeNode> getInitTreeDatas(JSONObject param) {
        try {
            // The tree, search-history and Map-based view methods from here on take their source
            // type from the param's sourceType entry via valueOf and forward the whole param
            // unchanged.
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).getInitTreeDatas(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    /**
     * 下拉树获取模糊搜索结果
     *
     * @return
     */
    @Deprecated
    @Override
    public List<WeaTreeNode> quickSearchTree(JSONObject param) {
        try {
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).quickSearchTree(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    /**
     * 树形组件表格展开节点获取子节点列表
     *
     * @return
     */
    @Deprecated
    @Override
    public List<WeaTreeNode> getTreeData(JSONObject param) {
        try {
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).getTreeData(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    /**
     * 删除下拉树搜索历史
     *
     * @param param 参数
     * @return
     */
    @Override
    public Boolean deleteSearchHistory(JSONObject param) {
        try {
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).deleteSearchHistory(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    /**
     * 获取下拉树搜索历史
     *
     * @param param 参数
     * @return
     */
    @Override
    public List<TreeSearchHistoryEntity> querySearchHistory(JSONObject param) {
        try {
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).querySearchHistory(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    /**
     * 获取下拉树搜索历史
     *
     * @param param 参数
     * @return
     */
    @Override
    public List<Map<String, Object>> querySearchHistoryMap(JSONObject param) {
        try {
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).querySearchHistoryMap(param);
        } catch (Exception e) {
            // Unlike the other methods, this path logs at info level and only when that level is
            // enabled, and it records the exception as fastjson-serialized JSON instead of passing
            // it as the throwable argument.
            if (logger.isInfoEnabled()) {
                logger.info("DataSourceLog => Exception:{}", JSONObject.toJSONString(e));
            }
            throw e;
        }
    }

    /**
     * 新增下拉树搜索历史
     *
     * @param param 参数
     * @return
     */
    @Override
    public Boolean addSearchHistory(JSONObject param) {
        try {
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).addSearchHistory(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Deprecated
    @Override
    public Map<String, Object> getCalendarData(Map<String, Object> param) {
        // Calendar, resource-usage, occupy-list and view-designer calls below each forward the Map
        // param to the backend method of the same name, with no dynamic param or tenant setup.
        try {
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).getCalendarData(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Deprecated
    @Override
    public Map<String, Object> getCalendarFilters(Map<String, Object> param) {
        try {
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).getCalendarFilters(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Deprecated
    @Override
    public Map<String, Object> getResourceUsageView(Map<String, Object> param) {
        try {
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).getResourceUsageView(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Deprecated
    @Override
    public WeaTable getOccupyBottomList(Map<String, Object> param) {
        try {
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).getOccupyBottomList(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Deprecated
    @Override
    public Map<String, Object> getViewDesignerFilters(Map<String, Object> param) {
        try {
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).getViewDesignerFilters(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    /**
     * 通过api获取列表数据
     *
     * @return
     */
    @Override
    public Map<String, Object> callApi(SourceType sourceType, QueryDto query) {
        // Same setup order as the other QueryDto paths; any failure is logged with its stack trace
        // and rethrown as a WeaException carrying only the message, so callers see WeaException
        // whatever the original type was.
        try {
            DynamicParamDto dynamicParams = query.getDynamicParams();
            dynamicParams = queryDtoUtil.buildDynamicParamDto(dynamicParams);
            query.setDynamicParams(dynamicParams);
            DSTenantUtil.buildTenantInfo(dynamicParams);
            checkApiQuery(query);
            return dataSourceBeanUtil.getService(sourceType).callApi(query);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw new WeaException(e.getMessage());
        }
    }

    @Deprecated
    @Override
    public Map<String, Object> getApiInfo(SourceType sourceType, String sourceId) {
        try {
            return dataSourceBeanUtil.getService(sourceType).getApiInfo(sourceId);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Override
    public Map<String, Object> executeSql(SourceType sourceType, String groupId, String sql) {
        try {
            // The sql string is forwarded as given; the varargs executeSql overload further down
            // Base64-encodes it and wraps it in an ExecuteSqlEntity instead.
            return dataSourceBeanUtil.getService(sourceType).executeSql(groupId, sql);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Override
    public Map<String, Object> executeSqlWithMyBatis(SourceType sourceType, String groupId, String sql) {
        try {
            // Same shape as executeSql, dispatched to the backend's MyBatis-based method.
            return dataSourceBeanUtil.getService(sourceType).executeSqlWithMyBatis(groupId, sql);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Deprecated
    @Override
    public Map<String, Object> getKanbanData(Map<String, Object> param) {
        // Each kanban-related method from getKanbanData through getExtraCardInfo resolves the
        // backend from the param's sourceType with valueOf and forwards the param unchanged.
        try {
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).getKanbanData(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Deprecated
    @Override
    public Map<String, Object> addGroup(Map<String, Object> param) {
        try {
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).addGroup(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Deprecated
    @Override
    public Map<String, Object> updateGroup(Map<String, Object> param) {
        try {
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).updateGroup(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Deprecated
    @Override
    public Map<String, Object> deleteGroup(Map<String, Object> param) {
        try {
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).deleteGroup(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Deprecated
    @Override
    public Map<String, Object> getButtons(Map<String, Object> param) {
        try {
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).getButtons(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Deprecated
    @Override
    public Map<String, Object> getOptions(Map<String, Object> param) {
        try {
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).getOptions(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Deprecated
    @Override
    public Map<String, Object> getQuickSearch(Map<String, Object> param) {
        try {
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).getQuickSearch(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Deprecated
    @Override
    public Map<String, Object> getSearch(Map<String, Object> param) {
        try {
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).getSearch(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Deprecated
    @Override
    public Map<String, Object> getOrders(Map<String, Object> param) {
        try {
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).getOrders(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Deprecated
    @Override
    public Map<String, Object> addCard(Map<String, Object> param) {
        try {
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).addCard(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Deprecated
    @Override
    public Map<String, Object> deleteCards(Map<String, Object> param) {
        try {
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).deleteCards(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Deprecated
    @Override
    public Map<String, Object> dragCard(Map<String, Object> param) {
        try {
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).dragCard(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Deprecated
    @Override
    public Map<String, Object> transferGroupCard(Map<String, Object> param) {
        try {
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).transferGroupCard(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Deprecated
    @Override
    public Map<String, Object> saveKanbanOption(Map<String, Object> param) {
        try {
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).saveKanbanOption(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Deprecated
    @Override
    public Map<String, Object> getSelectFields(Map<String, Object> param) {
        try {
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).getSelectFields(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Deprecated
    @Override
    public Map<String, Object> dragOption(Map<String, Object> param) {
        try {
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).dragOption(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Deprecated
    @Override
    public Map<String, Object> getKanbanMenu(Map<String, Object> param) {
        try {
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).getKanbanMenu(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Deprecated
    @Override
    public Map<String, Object> getOptionMenu(Map<String, Object> param) {
        try {
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).getOptionMenu(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Deprecated
    @Override
    public Map<String, Object> getListData(Map<String, Object> param) {
        try {
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).getListData(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Deprecated
    @Override
    public Map<String, Object> getExtraCardInfo(Map<String, Object> param) {
        try {
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).getExtraCardInfo(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Deprecated
    @Override
    public List<MindMapVo> getInitMindMapData(MindMapDto mindMapDto) {
        try {
            // The deprecated DTO form resolves the enum by constant name with valueOf, whereas the
            // Map-based overloads near the end use SourceType.getSourceTypeByValue.
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(mindMapDto.getSourceType()))).getInitMindMapData(mindMapDto);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Deprecated
    @Override
    public List<MindMapVo> getNextMindMapData(MindMapDto mindMapDto) {
        try {
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(mindMapDto.getSourceType()))).getNextMindMapData(mindMapDto);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Deprecated
    @Override
    public Map<String, Object> executeForQuery(SourceType sourceType, String groupId, String sql) {
        try {
            return dataSourceBeanUtil.getService(sourceType).executeForQuery(groupId, sql);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Override
    public Map<String, Object> executeForQuery(ExecuteSqlEntity entity) {
        SourceType sourceType = entity.getSourceType();
        try {
            // The entity-based form takes its source type from the entity itself rather than from
            // a separate argument.
            return dataSourceBeanUtil.getService(sourceType).executeForQuery(entity);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Deprecated
    @Override
    public Map<String, Object> executeForUpdate(SourceType sourceType, String groupId, String sql) {
        try {
            return dataSourceBeanUtil.getService(sourceType).executeForUpdate(groupId, sql);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Override
    public Map<String, Object> queryForFieldByDataType(SourceType sourceType, String groupId, String table) {
        // Builds a FieldQueryEntity from the three arguments; this and the entity overload have no
        // try block, so exceptions reach the caller unlogged.
        FieldQueryEntity queryEntity = new FieldQueryEntity();
        queryEntity.setSourceType(sourceType);
        queryEntity.setGroupId(groupId);
        queryEntity.setTable(table);
        return queryForFieldByDataType(queryEntity);
    }

    @Override
    public Map<String, Object> queryForFieldByDataType(FieldQueryEntity queryEntity) {
        SourceType sourceType = queryEntity.getSourceType();
        return dataSourceBeanUtil.getService(sourceType).queryForFieldByDataType(queryEntity);
    }


    @Override
    public Map<String, Object> execute(SourceType sourceType, String groupId, String sql, Boolean format) {
        try {
            // format is forwarded as is, so a null Boolean reaches the backend unchanged.
            return dataSourceBeanUtil.getService(sourceType).execute(groupId, sql, format);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    /**
     * 获取数据条数
     * @param sourceType
     * @param queryDto
     * @return
     */
    @Override
    public Map<String, Object> getCountData(SourceType sourceType, QueryDto queryDto) {
        try {
            // Same setup order as the chart and list paths; the count map is returned without
            // further processing.
            DynamicParamDto dynamicParams = queryDto.getDynamicParams();
            dynamicParams = queryDtoUtil.buildDynamicParamDto(dynamicParams);
            queryDto.setDynamicParams(dynamicParams);
            DSTenantUtil.buildTenantInfo(dynamicParams);
            checkApiQuery(queryDto);
            Map<String, Object> countData = dataSourceBeanUtil.getService(sourceType).getCountData(queryDto);
            return countData;
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    /**
     * 获取审批列表数据
     */
    @Deprecated
    @Override
    public Map<String, Object> getApprovalListData(Map<String, Object> param) {
        try {
            DynamicParamDto dynamicParams = null;
            dynamicParams = queryDtoUtil.buildDynamicParamDto(dynamicParams);
            DSTenantUtil.buildTenantInfo(dynamicParams);
            return dataSourceBeanUtil.getService(SourceType.valueOf(Util.null2String(param.get("sourceType")))).getApprovalListData(param);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }


    /***
     * 提取树形节点结构数据，转换成前端需要的数据模型
     *
     * @param target        树形结构参数
     * @param source        树形结构参数
     * @param showSqlDataset 是否展示sql数据集
     * @return
     */
    private List<Map<String, Object>> convertGroupTreeToList(List<Map<String, Object>> target, List<Map<String, Object>> source, boolean showSqlDataset) {
        // Flattens a group tree depth-first into target, so each child follows its parent.
        // Example: [{id:"a", subGroups:[{id:"b"}, {id:"c", subGroups:[{id:"d"}]}]}, {id:"e"}]
        // gives a, b, c, d, e, where a and c are reduced to id and name.
        if (target == null) {
            target = new ArrayList<Map<String, Object>>();
        }

        // A null source leaves target as it is, which also ends a branch's recursion.
        if (source == null) {
            return target;
        }

        Map<String, Object> group = null;
        Map<String, Object> data = null;
        List<Map<String, Object>> copy = null;
        String id = "";
        for (int i = 0; i < source.size(); i++) {
            group = source.get(i);
            // This check runs before the leaf test and at every depth, so with showSqlDataset
            // false a group with id "sql" and everything under it is left out.
            if (!showSqlDataset && "sql".equals(Util.null2String(group.get("id")))) {
                continue;
            }
            // Leaf groups are added as the original map with all their keys; a group with children
            // is replaced by a new map holding only id and name, so its other keys, subGroups
            // included, do not reach the output.
            if (Util.isEmpty(group.get("subGroups"))) {
                target.add(group);
                continue;
            }
            data = new HashMap<String, Object>();
            id = Util.null2String(group.get("id"));
            data.put("id", id);
            data.put("name", Util.null2String(group.get("name")));
            target.add(data);
            // The "custom" group itself is listed, but its children are not descended into.
            if ("custom".equals(id)) {
                continue;
            }
            copy = (List<Map<String, Object>>) group.get("subGroups");
            // The recursive call appends into the same target list, which is what places children
            // directly after their parent; recursion depth equals tree depth.
            convertGroupTreeToList(target, copy, showSqlDataset);
        }
        return target;
    }

    /**
     * Moves SELECT fields that carry a parentId to the end of the list, grouped by parent and
     * ordered by "number", and gives every grouped item after the first cumulative comma-joined id
     * and name strings.
     */
    private void handleMultiSelect(List<Map<String, Object>> fields) {
        Map<String, List<Map<String, Object>>> multiSelect = new HashMap<>();
        // Removal goes through the iterator so the list can shrink during the loop without
        // ConcurrentModificationException; the items are re-added only after the loop ends.
        for (Iterator<Map<String, Object>> it = fields.iterator(); it.hasNext(); ) {
            Map<String, Object> map = it.next();
            if (EtFieldType.SELECT.value().equalsIgnoreCase(String.valueOf(map.get("fieldType"))) && Util.isNotEmpty(map.get("parentId"))) {
                Object parentId = map.get("parentId");
                List<Map<String, Object>> tempList = multiSelect.get(String.valueOf(parentId));
                if (Util.isEmpty(tempList)) {
                    tempList = new ArrayList<>();
                    multiSelect.put(String.valueOf(parentId), tempList);
                }
                tempList.add(map);
                it.remove();
            }
        }
        for (Map.Entry<String, List<Map<String, Object>>> entry : multiSelect.entrySet()) {
            List<Map<String, Object>> list = entry.getValue();
            // The "number" values within a group must be non-null and mutually Comparable,
            // otherwise the sort throws NullPointerException or ClassCastException.
            list.sort(Comparator.comparing(h -> (Comparable) h.get("number")));
            String fullName = "";
            String fullText = "";
            // Example: items numbered 1, 2, 3 with fieldIds f1, f2, f3 and names A, B, C give the
            // second item fullName "f1,f2" and fullText "A,B", the third "f1,f2,f3" and "A,B,C";
            // the first gets neither key. String concatenation turns a null fieldId into the text
            // "null".
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> item = list.get(i);
                if (i > 0) {
                    fullName += ',';
                    fullText += ',';
                }
                fullName += item.get("fieldId");
                fullText += item.get("fieldName");
                if (i > 0) {
                    item.put("fullName", fullName);
                    item.put("fullText", fullText);
                }
                // Groups are appended in HashMap iteration order, so their order relative to one
                // another is not fixed, while items inside a group keep the sorted order.
                fields.add(list.get(i));
            }
        }
    }

    @Override
    public List<LogicGroupReps> getGroupsOfLogic(SourceType sourceType, boolean showSqlDataset) {
        return dataSourceBeanUtil.getService(sourceType).getGroupsOfLogic();
    }

    @Override
    public Map<String, Object> queryForField(SourceType sourceType, String groupId, String table) {
        return dataSourceBeanUtil.getService(sourceType).queryForField(groupId, table);
    }

    @Override
    public Map<String, Object> getChartDatasWithCount(SourceType sourceType, QueryDto query) {
        try {
            DynamicParamDto dynamicParams = query.getDynamicParams();
            dynamicParams = queryDtoUtil.buildDynamicParamDto(dynamicParams);
            query.setDynamicParams(dynamicParams);
            DSTenantUtil.buildTenantInfo(dynamicParams);
            checkApiQuery(query);
            // The "data" entry is reprocessed only when the map is non-empty; it is cast unchecked
            // to a list of row maps, and all other entries are left as returned.
            Map<String, Object> charDatasWithCount = dataSourceBeanUtil.getService(sourceType).getCharDatasWithCount(query);

            if (MapUtils.isNotEmpty(charDatasWithCount)) {
                charDatasWithCount.put("data", fieldConvertUtil.delResultListForUpLowCase((List<Map<String, Object>>) charDatasWithCount.get("data")));
            }

            return charDatasWithCount;
        } catch (
                Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    /**
     * 字段信息映射编码转换
     *
     * @param fieldInfoDtos
     * @return
     */
    @Override
    public List<FieldInfoDto> fieldMapConvert(FieldInfoDtos fieldInfoDtos) {
        SourceType sourceType = fieldInfoDtos.getSourceType();
        // sourceType is the one field checked here; without it a WeaException is thrown before any
        // backend is looked up.
        if (sourceType == null) {
            throw new WeaException("sourceType 为必传参数.");
        }
        return dataSourceBeanUtil.getService(sourceType).fieldMapConvert(fieldInfoDtos);
    }

    /**
     * 接口查询方式默认值处理
     * @param queryDto
     */
    private void checkApiQuery(QueryDto queryDto){
        // Only an absent API query is defaulted: ESB type, with the query's tableId as the API id.
        // An existing API query is never changed.
        if (queryDto.getApiQuery() == null) {
            ApiQueryDto apiQueryDto = new ApiQueryDto();
            apiQueryDto.setApiType(ApiType.ESB);
            apiQueryDto.setApiId(queryDto.getTableId());
            queryDto.setApiQuery(apiQueryDto);
        }
    }

    /**
     * 执行增删改sql生产变更自动化
     *
     * @param entity
     */
    @Override
    public Map<String, Object> executeForUpdate(ExecuteSqlEntity entity) {
        try {
            // Dispatched on the entity's own source type; the failure is logged and rethrown
            // unchanged.
            return dataSourceBeanUtil.getService(entity.getSourceType()).executeForUpdate(entity);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    /**
     * 执行查询sql
     *
     * @param entity
     */
    @Override
    public Map<String, Object> executeSql(ExecuteSqlEntity entity) {
        try {
            // The entity-based SQL call is the default branch of executeSqlAll and the path the
            // varargs overload ends in.
            return dataSourceBeanUtil.getService(entity.getSourceType()).executeSql(entity);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    /**
     * 执行删增改
     *
     * @param entity
     * @return
     */
    @Override
    public Map<String, Object> executeLargeSql(ExecuteSqlEntity entity) {
        try {
            // Its log message differs from the common one, so failures here are distinguishable in
            // the log.
            return dataSourceBeanUtil.getService(entity.getSourceType()).executeLargeSql(entity);
        } catch (Exception e) {
            logger.error("DataSourceLog => executeLargeSql Exception:", e);
            throw e;
        }
    }

    /**
     * 批量获取字段选择值。
     *
     * @param queryListDto
     * @return
     */
    @Override
    public Map<String, List<Map<String, Object>>> getFieldOptionsList(FieldOptionQueryListDto queryListDto) {
        try {
            // The source type comes from the first entry only, so every field in the batch is
            // served by that one backend; an empty list throws IndexOutOfBoundsException here.
            SourceType sourceType = queryListDto.getFieldOptionList().get(0).getSourceType();

            Map<String, List<Map<String, Object>>> resultMap = dataSourceBeanUtil.getService(sourceType).getFieldOptionsList(queryListDto);
            //过滤已删除的选项
            Map<String, FieldOptionQueryDto> optionQueryDtoMap = queryListDto.getFieldOptionList().stream().collect(Collectors.toMap(FieldOptionQueryDto::getFieldId, Function.identity()));
            Map<String, List<Map<String, Object>>> resultDataMap = new HashMap<>();
            if (MapUtils.isNotEmpty(resultMap)) {
                for (Map.Entry<String, List<Map<String, Object>>> entry : resultMap.entrySet()) {
                    List<Map<String, Object>> optionsList = new ArrayList<>();
                    List<Map<String, Object>> value = entry.getValue();
                    String key = entry.getKey();
                    FieldOptionQueryDto fieldOptionQueryDto = optionQueryDtoMap.get(key);
                    Boolean queryDelete = fieldOptionQueryDto.getQueryDelete();
                    if (CollectionUtils.isNotEmpty(value)) {
                        for (Map<String, Object> map : value) {
                            // An option counts as deleted only when deleteMark is present and
                            // parses as true; whether it is dropped depends on the queryDelete
                            // flag of that field's own query.
                            boolean deleteMark = map.get("deleteMark") != null && Boolean.parseBoolean(Util.null2String(map.get("deleteMark")));
                            // 不查询已删除的时，跳过已删除的选项
                            if (!queryDelete && deleteMark) {
                                continue;
                            }
                            optionsList.add(map);
                        }
                    }
                    // Every key returned by the backend appears in the output, with an empty list
                    // when its options were empty or all filtered out.
                    resultDataMap.put(entry.getKey(), optionsList);
                }
            }
            return resultDataMap;
        } catch (Exception e) {
            // Rethrown without logging, unlike most methods in this class.
            throw e;
        }
    }

    /**
     * 函数校验。
     *
     * @param sourceType
     * @param funcParamsEntity
     */
    @Override
    public void checkFunction(SourceType sourceType, FuncParamsEntity funcParamsEntity) {
        try {
            // Returns nothing; any exception from the backend reaches the caller unlogged.
            dataSourceBeanUtil.getService(sourceType).checkFunction(funcParamsEntity);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * sql数据集权限校验。
     *
     * @param sqlPermissionEntity
     */
    @Override
    public Boolean sqlPermissionCheck(SqlPermissionEntity sqlPermissionEntity) {
        // Any exception, including a failed backend lookup, is logged and turned into false
        // instead of propagating.
        try {
            SourceType sourceType = sqlPermissionEntity.getSourceType();
            return dataSourceBeanUtil.getService(sourceType).sqlPermissionCheck(sqlPermissionEntity);
        } catch (Exception e) {
            logger.error("sqlPermissionCheckError:", e);
            return false;
        }
    }

    @Override
    public Map<String, Object> checkPermissionData(SqlPermissionEntity sqlPermissionEntity) {
        try {
            SourceType sourceType = sqlPermissionEntity.getSourceType();
            // Exceptions propagate unlogged; the backend's map is returned unchanged.
            return dataSourceBeanUtil.getService(sourceType).checkPermissionData(sqlPermissionEntity);
        } catch (Exception e) {
            throw e;
        }
    }


    /**
     * 操作数据集权限数据
     *
     * @param sqlPermissionEntity 操作数据集权限数据实体
     * @return
     */
    @Override
    public Map<String, Object> operateData(SqlPermissionEntity sqlPermissionEntity) {
        try {
            SourceType sourceType = sqlPermissionEntity.getSourceType();
            // Same pass-through as checkPermissionData, dispatched on the entity's source type.
            return dataSourceBeanUtil.getService(sourceType).operateData(sqlPermissionEntity);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * The key must be decrypted first, because the SecurityKey it yields is needed to decrypt the
     * content; any failure in either step is logged and replaced by a WeaException with a fixed
     * message.
     */
    public String getContent(String encryptKey, String encryptContent) {
        try {
            //解密key
            SecurityKey key = weaverCrypto.decryptKey(encryptKey);
            //解密内容
            return weaverCrypto.decrypt(encryptContent, key);
        } catch (Exception e) {
            logger.error("err", e);
            throw new WeaException("DataSourceLogError--sql where condition check decryption error");
        }
    }

    @Override
    public Map<String, Object> conditionCheck(DSConditionCheckDto dsConditionCheckDto) {
        String conditionStr = dsConditionCheckDto.getConditionStr();
        // conditionStr must be JSON that parses into a CiphertextEntity holding the encrypted key
        // and the encrypted condition.
        CiphertextEntity sqlWhereEntity = (CiphertextEntity) DsJSONUtil.parse(conditionStr, CiphertextEntity.class);
        String content = this.getContent(sqlWhereEntity.getKey(), sqlWhereEntity.getEncrypted());
        // The caller's DTO is modified: from here on conditionStr holds the decrypted plain
        // condition, and that is what the backend checks.
        dsConditionCheckDto.setConditionStr(content);
        Map<String, Object> resultMap = dataSourceBeanUtil.getService(dsConditionCheckDto.getSourceType()).conditionCheck(dsConditionCheckDto);
        // Only a status that reads as "true" in any letter case passes; any other value, or no
        // status, raises a WeaException carrying the backend's message.
        if (Boolean.parseBoolean(Util.null2String(resultMap.get("status")))) {
            return resultMap;
        } else {
            throw new WeaException(Util.null2String(resultMap.get("message")));
        }
    }

    @Override
    public Map<String, Object> executeBatchLargeSql(ExecuteSqlEntity entity) {
        try {
            // Reached from executeSqlAll when the entity has no transactionId but a non-empty
            // sqlList.
            return dataSourceBeanUtil.getService(entity.getSourceType()).executeBatchLargeSql(entity);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw e;
        }
    }

    @Override
    public Map<String, Object> callApi(SourceType sourceType, QueryDto query, Boolean isAllData) {
        try {
            DynamicParamDto dynamicParams = query.getDynamicParams();
            dynamicParams = queryDtoUtil.buildDynamicParamDto(dynamicParams);
            query.setDynamicParams(dynamicParams);
            DSTenantUtil.buildTenantInfo(dynamicParams);
            checkApiQuery(query);
            return dataSourceBeanUtil.getService(sourceType).callApi(query, isAllData);
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            throw new WeaException(e.getMessage());
        }
    }

    @Override
    public List<Map<String, Object>> getInitMindMapData(Map<String, Object> mindMapDto) {
        try {
            // Resolves the enum by its value through getSourceTypeByValue, not by constant name as
            // the deprecated DTO overload does.
            String sourceType = Util.null2String(mindMapDto.get("sourceType"));
            return dataSourceBeanUtil.getService(SourceType.getSourceTypeByValue(sourceType)).getInitMindMapData(mindMapDto);
        } catch (Exception e) {
            logger.error("getInitMindMapData:error:", e);
            throw e;
        }
    }

    @Override
    public List<Map<String, Object>> getNextMindMapData(Map<String, Object> mindMapDto) {
        try {
            String sourceType = Util.null2String(mindMapDto.get("sourceType"));
            return dataSourceBeanUtil.getService(SourceType.getSourceTypeByValue(sourceType)).getNextMindMapData(mindMapDto);
        } catch (Exception e) {
            logger.error("getNextMindMapData:error:", e);
            throw e;
        }
    }

    @Override
    public String getFinalSql(SourceType sourceType, QueryDto query) {
        // The query goes straight to the backend, without the dynamic param, tenant or API-default
        // steps the other QueryDto methods run.
        return dataSourceBeanUtil.getService(sourceType).getFinalSql(query);
    }

    /**
     * 执行事务sql
     * @param entity
     * @return
     */
    @Override
    public Map<String, Object> executeSqlWithTransaction(ExecuteSqlEntity entity) {
        try {
            SourceType sourceType = entity.getSourceType();
            // Reached from executeSqlAll whenever the entity carries a transactionId.
            return dataSourceBeanUtil.getService(sourceType).executeSqlWithTransaction(entity);
        } catch (Exception e) {
            logger.error("getNextMindMapData:error:", e);
            throw e;
        }
    }

    @Override
    public Map<String, Object> getTableById(TableQuery tableQuery) {
        try {
            // Dispatched on the query's own source type; no dynamic param or tenant setup is done.
            return dataSourceBeanUtil.getService(tableQuery.getSourceType()).getTableById(tableQuery);
        } catch (Exception e) {
            logger.error("getTableById:error:", e);
            throw e;
        }
    }

    /**
     * 执行sql
     * @param sourceType
     * @param groupId
     * @param sql
     * @param appId
     * @param args
     * @return
     */
    @Override
    public Map<String, Object> executeSql(SourceType sourceType, String groupId, String sql, String appId, Object[]... args) {
        // The SQL is Base64-encoded before it is stored on the entity, while the parameter values
        // stay as given.
        ExecuteSqlEntity entity = new ExecuteSqlEntity();
        entity.setSourceType(sourceType);
        entity.setGroupId(groupId);
        entity.setSql(Base64.encode(sql));
        entity.setAppId(appId);
        // Argument arrays are flattened in order into one parameter list. Example: args ({1, 2},
        // {"x"}) give params [1, 2, "x"]; with no args, setParams is never called.
        if (!Objects.isNull(args) && args.length > 0) {
            List<SqlParamEntity> sqlParamEntities = new ArrayList<>();
            for (Object[] arg : args) {
                for (Object param : arg) {
                    SqlParamEntity sqlParamEntity = new SqlParamEntity();
                    sqlParamEntity.setObjValue(param);
                    sqlParamEntities.add(sqlParamEntity);
                }
            }
            entity.setParams(sqlParamEntities);
        }

        try {
            return dataSourceBeanUtil.getService(sourceType).executeSql(entity);
        } catch (Exception e) {
            logger.error("getTableById:error:", e);
            throw e;
        }
    }

    @Override
    public List<Map<String, Object>> getGroups(GroupQueryEntity groupQuery) {
        try {
            // Always served by the ETEAMS backend, whatever the query holds.
            return dataSourceBeanUtil.getService(SourceType.ETEAMS).getGroups(groupQuery);
        } catch (Exception e) {
            logger.error("DataSourceLog =>getGroups  Exception:", e);
            throw e;
        }
    }

    /**
     * 执行通用sql，支持事务
     *
     * @param entity
     * @return
     */
    @Override
    public Map<String, Object> executeSqlAll(ExecuteSqlEntity entity) {
        // Chooses the path in a fixed order: a non-null transactionId wins, then a non-empty
        // sqlList, then the single-statement call. Example: an entity with both a transactionId
        // and a sqlList goes to executeSqlWithTransaction.
        if (entity.getTransactionId() != null) {
            return executeSqlWithTransaction(entity);
        } else if (CollectionUtils.isNotEmpty(entity.getSqlList())) {
            return executeBatchLargeSql(entity);
        } else {
            return executeSql(entity);
        }
    }
}
