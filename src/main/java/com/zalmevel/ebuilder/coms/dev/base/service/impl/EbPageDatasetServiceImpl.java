/*
 * Serves page datasets as row lists for page components. A dataset config is either loaded by page
 * and dataset id for the current tenant or passed in as a map, and its datasource groupId picks
 * the path. Configs with groupId "sql" use the legacy SQL list call. Other configs either query
 * raw field rows ("origin") or compute statistic values for each calc field ("calc") through the
 * digital panel service. Raw rows then go through reformatFieldsData, which adds browser name
 * columns, strips the object prefix for ETEAMS sources and normalizes date strings. getSqlData
 * builds a "sqlNew" datasource and a filter tree from request parameters, then reuses the same
 * getData path.
 */
package com.zalmevel.ebuilder.coms.dev.base.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.ImmutableMap;
import com.zalmevel.common.component.browser.remote.RemoteCustomBrowserService;
import com.zalmevel.common.component.browser.rest.CommonBrowserService;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.exception.BusinessException;
import com.zalmevel.ebuilder.common.module.designer.entity.PageDatasetEntity;
import com.zalmevel.ebuilder.common.proxy.DataSetServiceProxy;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.dev.base.dao.PageDatasetDao;
import com.zalmevel.ebuilder.coms.dev.base.service.EbPageDatasetService;
import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterBiz;
import com.zalmevel.ebuilder.coms.sdk.core.util.ShowTransUtil;
import com.zalmevel.ebuilder.coms.sdk.service.impl.BaseServiceImpl;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.DwQueryBuilder;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.datasource.api.util.FieldConvertUtil;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.teams.api.remote.RemoteTenantService;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EbPageDatasetServiceImpl extends BaseServiceImpl implements EbPageDatasetService {
    private final static Logger log = LoggerFactory.getLogger(EbPageDatasetServiceImpl.class);

    @Autowired
    private PageDatasetDao pageDatasetDao;

    /**
     * Not field-injected: the constructor sets it once from DataSetServiceProxy.getProxy(), and
     * every field and data query in this class goes through it.
     */
    private DataSetService dataSetService;

    @RpcReference
    private RemoteTenantService remoteTenantService;
    @Autowired
    private CommonBrowserService commonBrowserService;
    @Autowired
    private FieldConvertUtil fieldConvertUtil;
    @RpcReference
    private RemoteCustomBrowserService remoteCustomBrowserService;
    /**
     * Used only for "calc" datasets, to compute statistic values for each calc field.
     */
    @Autowired
    private DigitalPanelServiceImpl digitalPanelService;

    @Override
    public List<Map<String, Object>> getData(Long pageId, Long datasetId) {
        // The lookup is scoped to the current tenant key, so a dataset stored under another tenant
        // counts as missing and raises the business error below.
        PageDatasetEntity dataSetEntity = pageDatasetDao.getPageDataSetEntity(pageId, datasetId, TenantContext.getCurrentTenantKey());
        if (dataSetEntity == null) {
            throw new BusinessException(SystemEnv.getHtmlLabelName(105238L, "页面中不存在指定数据集"))
                    .setLogParam(new Object[]{pageId, datasetId});
        }
        // The entity is flattened to a map so that the config-map overload can read its
        // datasource, filter, fields and dataType keys.
        Map<String, Object> configMap = JSONUtil.convertBeanToMap(dataSetEntity);
        return getData(configMap);
    }

    @Override
    public List<Map<String, Object>> getData(Map<String, Object> configMap) {
        // Uses a page size of 1 and no runtime filter, so origin and sql datasets return at most
        // their first row through this overload.
        return getData(configMap, 1, null);
    }

    @Override
    public List<Map<String, Object>> getData(Map<String, Object> configMap, int pageSize, Map<String, Object> queryFilter) {
        return getData(configMap, pageSize, queryFilter, null);
    }

    /**
     * @param configMap
     * @param pageSize
     * @param queryFilter 过滤条件
     * @param permissionType 数据权限类型
     * @return
     */
    @Override
    public List<Map<String, Object>> getData(Map<String, Object> configMap, int pageSize, Map<String, Object> queryFilter, String permissionType) {
        JSONObject params = new JSONObject();
        Map<String, Object> datasource = (Map<String, Object>) configMap.get("datasource");
        // A config without a datasource has nothing to query, and the caller gets null rather than
        // an empty list.
        if (datasource == null) {
            return null;
        }
        String objId = Util.null2String(datasource.get("id"));
        // ETEAMS columns come back prefixed with the object id, and reformatFieldsData removes
        // this prefix. Example: datasource id 42 gives prefix o_42_, so column o_42_title becomes
        // title.
        String prefix = "o_" + objId + "_";
        List<Map<String, Object>> filterFields = new ArrayList<>();
        Map<String, Object> filterTree = new HashMap<>();
        List<Map<String, String>> queryFields = new ArrayList<>();
        Object filter = configMap.get("filter");
        boolean isEsbFilter = false;
        String dataType = MapUtils.getString(configMap, "dataType", "origin");
        // True for any value other than the string false, including a missing key. It is handed to
        // the filter analysis along with the config filter.
        Boolean filterIsNull = !"false".equals(Util.null2String(configMap.get("filterIsNull")));
        List<Map<String, Object>> originDatas = new ArrayList<>();
        // valueOf throws when the type is empty or is not a SourceType constant name, so the
        // datasource type must hold an exact constant name.
        SourceType sourceType = SourceType.valueOf(Util.null2String(datasource.get("type")));
        String datasourceId = Util.null2String(datasource.get("id"));
        String groupId = Util.null2String(datasource.get("groupId"));
        params.put("sourceType", sourceType);
        // Only ETEAMS datasources forward their configured dataPermissions into the query
        // parameters.
        if (SourceType.ETEAMS.equals(sourceType)) {
            params.put("dataPermissions", datasource.get("dataPermissions"));
        }
        Map<String, Object> ebuilderDataConfig = (Map<String, Object>) datasource.get("ebuilderDataConfig");
        if (Util.isNotEmpty(ebuilderDataConfig)) {
            params.put("ebuilderDataConfig", ebuilderDataConfig);
        }
        // groupId sql (any case) skips filter-tree analysis and gets its rows from the legacy
        // call. dataType still decides below whether those rows are reformatted or returned as
        // they are.
        if ("sql".equalsIgnoreCase(groupId)) {
            Map<String, Integer> pageParam = new HashMap<>();
            // Always the first page; pageSize only caps how many rows come back.
            pageParam.put("pageNo", 1);
            pageParam.put("pageSize", pageSize);
            params.put("pageParam", pageParam);
            params.put("datasetId", datasourceId);
            //把同一数据集多个不同入参整理成一个改数据集的传参
            params.putAll(getPageFilterParam4Sql(JSONUtil.stringify(filter)));
            //自定义sql 走历史接口
            Map<String, Object> originDatasMap = dataSetService.getSqlDatasForList(params);
            // Only the list entry of the response is used. If it is missing, origin formatting
            // turns the null into an empty list, while calc returns null.
            originDatas = (List<Map<String, Object>>) originDatasMap.get("list");
        } else {
            //兼容"组件的组件"旧版filter：old:filterList [{params:{},tree:[]}]   new: {params:{},tree:{}}
            if (filter instanceof Map) {
                // Map-form filter: it is analyzed into one tree, and its isEsb flag decides
                // whether an ESB condition is also sent.
                Map<String, Object> filterMap = (Map<String, Object>) filter;
                isEsbFilter = MapUtils.getBooleanValue(filterMap, "isEsb", false);
                filterTree = QueryFilterBiz.analysisConfigFilter(filterMap, null, filterIsNull);
            } else {
                // List-form filter (older layout): each entry becomes a flat filter field instead
                // of part of a tree. A null filter also takes this branch, because null is never
                // an instance of Map.
                filterFields.addAll(QueryFilterBiz.getConfigFilterFields((List) filter));
            }
            if (isEsbFilter) {
                // The filter is known to be a Map here, because isEsbFilter can only become true
                // in the Map branch.
                params.put("esbCondition", esbPageFilter((Map)filter, null));
            }

            if ("origin".equals(dataType)) {
                // getFieldsData fills queryFields in place. reformatFieldsData later reads those
                // same entries to find ImageComponent columns.
                originDatas = getFieldsData(configMap,pageSize,queryFilter,params,filterFields,filterTree,queryFields,filter,sourceType,datasourceId,groupId,permissionType);
            } else if ("calc".equals(dataType)) {
                // The stat calls read the datasource under the dataset key, so it is copied over.
                // This changes the caller's config map.
                configMap.put("dataset", configMap.get("datasource"));
                // With no calcFields the loop adds nothing, and the result is an empty list.
                List<Map<String, Object>> calcFields = (List<Map<String, Object>>) MapUtils.getObject(configMap, "calcFields", new ArrayList<>());
                // Keeps the dataset-level tree so that each calc field's own filter is merged onto
                // it, not onto the tree left by the previous calc field.
                Map<String, Object> filterTreeOrgin = filterTree;
                for (Map<String, Object> calcField : calcFields) {
                    Map<String, Object> calcDataMap = new HashMap<>();
                    List<Map<String, Object>> calculationFields = (List<Map<String, Object>>) calcField.get("calculationFields");
                    // An originalvalue aggregator is removed from the calc field itself, so the
                    // stat call sees no aggregator for it.
                    if ("originalvalue".equalsIgnoreCase(Util.null2String(calcField.get("aggregator")))) {
                        calcField.remove("aggregator");
                    }
                    if (CollectionUtils.isNotEmpty(calculationFields)) { // 组合运算
                        List<Map<String, Object>> data = digitalPanelService.getStatDatas(configMap, calcField, calculationFields, filterFields, filterTree, null, permissionType, null);
                        if (CollectionUtils.isNotEmpty(data)) {
                            // calcs keeps every stat row, and main takes the base value of the
                            // first row.
                            Map<String, Object> map = data.get(0);
                            calcDataMap.put("calcs", data);
                            if (MapUtils.isNotEmpty(map)) {
                                //兼容旧逻辑 main可能为null
                                calcDataMap.put("main", map.get("base"));
                            }
                        }
                    } else {
                        // remove() takes filters out of the calc field in the config, so a later
                        // call with the same map sees no filter for this field.
                        Object filters = calcField.remove("filters");
                        // 数字面板filter很旧，兼容key list<Map>  且map为 {params:{},tree:[]}
                        if (filters instanceof List) { //1
                            // filterFields is shared across loop iterations, so list-form filters
                            // added here also apply to every calc field handled after this one.
                            filterFields.addAll(QueryFilterBiz.getConfigFilterFields((List) filters));
                        } else if (filters instanceof Map) { //2
                            //Map合并过滤条件
                            //面板的统计字段的条件只有一个 且格式为 Map  `{}`
                            //优先合并每个Calc的filter
                            filterTree = QueryFilterBiz.mergeTrees(filterTreeOrgin, QueryFilterBiz.analysisConfigFilter((Map) filters, null, filterIsNull));
                            // A sql_where filter is merged a second time in its raw map form, on
                            // top of the analyzed tree.
                            if (Util.null2String(((Map) filters).get("type")).equals("sql_where")) {
                                filterTree = QueryFilterBiz.mergeTrees(filterTree, (Map) filters);
                            }
                        } else {
                            // 若没有 则 filterTree = 对象dataset下的filter
                            filterTree = filterTreeOrgin;
                        }
                        // main is the single statistic value returned as a string.
                        String main = digitalPanelService.getStatData(configMap, getStatField(calcField), filterFields, filterTree, null, permissionType, null);
                        calcDataMap.put("main", main);
                    }
                    // Each calc field yields a one-entry map keyed by its id. Example: field id c1
                    // with main "12" gives {c1={main=12}}.
                    originDatas.add(ImmutableMap.of(Util.null2String(calcField.get("id")), calcDataMap));
                }
            }
        }
        List<Map<String, Object>> resultData = null;
        // calc results are returned as built, and any other dataType yields null.
        if ("origin".equals(dataType)) {
            resultData = reformatFieldsData(prefix, queryFields, originDatas, sourceType);
        } else if ("calc".equals(dataType)) {
            resultData = originDatas;
        }
        return resultData;
    }

    /**
     * 把查询到的原始数据整理成格式化的结果：浏览按钮补充 _text，日期统一格式
     */
    private static List<Map<String, Object>> reformatFieldsData(String prefix, List<Map<String, String>> queryFields, List<Map<String, Object>> originDatas, SourceType sourceType) {
        // Indexes query fields by name to look up compType per result column; when two query
        // fields share a name, the first one seen is kept.
        final Map<String, Map<String, String>> finalFieldMap = queryFields.stream().collect(Collectors.toMap(queryField -> Util.null2String(queryField.get("fieldName")), queryField -> queryField, (e1, e2) -> e1));
        // Each row is copied into a new map, and columns whose value is null are left out.
        return originDatas == null ? new ArrayList<>() : originDatas.stream().map(map -> {
            Map<String, Object> valueMap = new HashMap<>();
            for (Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, Object> entry = iterator.next();
                String key = entry.getKey();

                // Both the lookup and the _compType key use the column name as returned, before
                // the ETEAMS prefix is stripped.
                if (!Util.isEmpty(finalFieldMap.get(key)) && "ImageComponent".equals(finalFieldMap.get(key).get("compType"))) {
                    valueMap.put(key + "_compType", finalFieldMap.get(key).get("compType"));
                }
                if (SourceType.ETEAMS.equals(sourceType)) {
                    // replace removes every occurrence of the prefix in the key, not only a
                    // leading one.
                    key = key.replace(prefix, "");
                }
                Object value = entry.getValue();
                // List values are browser selections. The list is kept and a comma-joined name
                // column is added, e.g. [{name:A},{name:B}] gives key_text "A,B". An item that
                // fails to convert adds an empty name.
                if (value instanceof List) { // 浏览按钮
                    valueMap.put(key, value);
                    String name = Util.null2String(((List) value).stream().map(p -> {
                        try {
                            p = Util.null2String(JSONUtil.convertBeanToMap(p).get("name"));
                        } catch (Exception e) {
                            p = "";
                        }
                        return p;
                    }).collect(Collectors.joining(",")));
                    valueMap.put(key + "_text", name);
                } else if (value instanceof Long) {
                    // Long values are returned as strings.
                    valueMap.put(key, Util.null2String(value));
                } else if (value instanceof Timestamp) {
                    // Timestamps are formatted down to whole seconds.
                    valueMap.put(key, DateUtil.formatDate(((Timestamp)value).getTime(), "yyyy-MM-dd HH:mm:ss"));
                } else {
                    if (value != null) {
                        valueMap.put(key, value);
                    }
                    if (value instanceof String) {
                        String stringValue = Util.null2String(value);
                        // Matches strings that start with a four-digit year, two-digit month and
                        // day, a space or T, then hh:mm:ss. Any text after the seconds does not
                        // stop the match.
                        String pattern = "^[0-9]{4}-[0-9]{2}-[0-9]{2}(\\s|T)[0-9]{2}:[0-9]{2}:[0-9]{2}";
                        Pattern r = Pattern.compile(pattern);
                        Matcher m = r.matcher(stringValue);
                        if(m.find()){
                            // A T anywhere in the string sends it to dealDateFormat, and if
                            // parsing fails the original string is kept. Otherwise DateUtil
                            // reformats the string with the same pattern.
                            if(stringValue.contains("T")){
                                try {
                                    valueMap.put(key, dealDateFormat(stringValue));
                                }catch (Exception e){
                                    valueMap.put(key, stringValue);
                                }
                            }else {
                                valueMap.put(key, DateUtil.formatDate(stringValue, "yyyy-MM-dd HH:mm:ss"));
                            }
                        }
                    }
                }
            }
            return valueMap;
        }).collect(Collectors.toList());
    }

    /**
     * Runs the origin-data query. It resolves the field list, turns fields into queryFields
     * (filled in place for the caller), fills params and returns the list entry of the dataset
     * service response.
     */
    private List<Map<String, Object>> getFieldsData(Map<String, Object> configMap, int pageSize, Map<String, Object> queryFilter, JSONObject params, List<Map<String, Object>> filterFields, Map<String, Object> filterTree, List<Map<String, String>> queryFields, Object filter, SourceType sourceType, String datasourceId, String groupId, String permissionType) {
        List<Map<String, Object>> fields = (List<Map<String, Object>>) configMap.get("fields");
        boolean containDetailTable = false;
        String appId = getAppIdFromDataset((Map<String, Object>) configMap.get("datasource"));
        // With no configured fields, the dataset's own fields are fetched, and only the first
        // returned group's field list is used.
        if (Util.isEmpty(fields)) {
            FieldQuery fieldQuery = new FieldQuery();
            fieldQuery.setSourceId(datasourceId);
            fieldQuery.setGroupId(groupId);
            fieldQuery.setSourceType(sourceType);
            fieldQuery.setFilter(false);
            fieldQuery.setEnableMerge(false);
            fieldQuery.setDetailGroup(true);
            fieldQuery.setNeedChild(false);
            fieldQuery.setFormatType("1");
            fieldQuery.setAppId(appId);
            List<Map<String, Object>> tables = dataSetService.getFields(fieldQuery);
            if (!Util.isEmpty(tables)) {
                fields = (List<Map<String, Object>>) Optional.ofNullable(tables.get(0).get("fields")).orElse(new ArrayList<>());
            }
        }
        // sqlNew datasets get all_data permission on themselves, and query-usage fields are
        // dropped because they are SQL parameters, not result columns.
        if ("sqlNew".equals(groupId)) {
            String dataPermissions = "[{\"objId\":\"" + datasourceId + "\",\"type\":\"all_data\"}]";
            params.put("dataPermissions", JSONUtil.parse(dataPermissions, List.class));
            fields = fields.stream().filter(p -> !"query".equals(p.get("usage"))).collect(Collectors.toList());
        }
        Map<String, Object> otherParm = new HashMap<>();
        if (Util.isNotEmpty(fields)) {
            // Example: field ids 7 and 9 give tableField "[id_7, id_9]", the List.toString form.
            List<String> tableFieldIdList = fields.stream().map(item -> "id_" + Util.null2String(item.get("id"))).collect(Collectors.toList());
            otherParm.put("tableField", tableFieldIdList.toString());
        }
        params.put("otherParm", otherParm);
        for (Map<String, Object> field : fields) {
            // A detail-table entry contributes its nested fields list through addDetailQueryField
            // instead of a single query field.
            if (field.containsKey("isDetailtable") && "true".equals(Util.null2String(field.get("isDetailtable")))) {
                addDetailQueryField(queryFields, (List) field.get("fields"));
                containDetailTable = true;
            } else {
                Map<String, String> queryField = new HashMap<>();
                String fieldId = Util.null2String(field.get("id"));
                //数据集预览会带这个字段过来 会查不到
                if ("-1".equals(fieldId)||"-3".equals(fieldId)) {
                    continue;
                }
                // A field is a main field unless isDetailField is the string true. Any detail
                // field sets containDetailTable.
                Boolean mainField = !"true".equals(Util.null2String(field.get("isDetailField")));
                if (!containDetailTable && !mainField) {
                    containDetailTable = true;
                }
                queryField.put("fieldId", fieldId);
                queryField.put("objId", Util.null2String(field.get("objId")));
                queryField.put("fieldName", Util.null2String(field.get("name")));
                queryField.put("fieldType", Util.null2String(field.get("type")));
                queryField.put("compType", Util.null2String(field.get("compType")));
                queryField.put("orderType", Util.null2String(field.get("orderType")));

                queryField.put("decimalLength", Util.null2String(field.get("decimalLength")));
                queryField.put("mainPrimaryKey", Util.null2String(field.get("mainPrimaryKey")));
                queryField.put("mainField", Util.null2String(mainField));

                queryFields.add(queryField);
            }
        }
        // Always the first page of pageSize rows.
        params.put("pageNo", 1);
        params.put("pageSize", pageSize);
        params.put("mainId", datasourceId);
        params.put("groupId", groupId);
        params.put("queryFields", queryFields);
        params.put("filterFields", filterFields);
        params.put("filterTree", filterTree);
        params.put("orderFields", null);
        params.put("appId", appId);
        params.put("compId", configMap.get("id"));
        params.put("compName", configMap.get("name"));
        params.put("callerServiceName", "weaver-ebuilder-coms");
        // Each call gets a freshly generated link key.
        params.put("linkRedisKey", IdGenerator.generate());
        // 如果能获得新的queryFilter条件，就刷掉原始的filterTree
        if(!Util.isEmpty(queryFilter)){
            params.put("filterTree",queryFilter);
        }
        // The second argument is true only for ETEAMS sources.
        QueryDto queryDto = DwQueryBuilder.build4DataList(params, sourceType == SourceType.ETEAMS ? true : false);
        queryDto.setPermissionType(permissionType);
        // 兼容不能选字段的情况 只能查全字段 所以要自己加多一层过滤条件
        QueryFilterBiz.buildSqlWhereParamsWithQueryDto(queryDto, true, filter);
        Map<String, Object> originResult = dataSetService.getListDatas(sourceType, queryDto);
        // May be null when the response has no list entry, and the caller handles that.
        List<Map<String, Object>> originDatas = (List<Map<String, Object>>) originResult.get("list");
        return originDatas;
    }

    @Override
    public List<Map<String, Object>> getFields(Long pageId, Long datasetId) {
        PageDatasetEntity dataSetEntity = pageDatasetDao.getPageDataSetEntity(pageId, datasetId, TenantContext.getCurrentTenantKey());
        if (dataSetEntity == null) {
            throw new BusinessException(SystemEnv.getHtmlLabelName(105238L, "页面中不存在指定数据集"))
                    .setLogParam(new Object[]{pageId, datasetId});
        }
        // A stored field list wins. The dataset service is asked only when none is stored.
        List<Map<String, Object>> fieldList = dataSetEntity.getFieldList();
        if (fieldList == null || fieldList.size() == 0) {
            List<Map<String, Object>> fields = new ArrayList<>();
            Map<String, Object> datasource = dataSetEntity.getDatasourceMap();
            if (datasource == null || datasource.size() == 0) {
                return fields;
            }
            String sourceType = Util.null2String(datasource.get("type"));
            String mainId = Util.null2String(datasource.get("id"));
            String groupId = Util.null2String(datasource.get("groupId"));
            // Only the first returned group's fields are used.
            List<Map<String, Object>> originResult = dataSetService.getFields(mainId, SourceType.valueOf(sourceType), groupId, false);
            if (originResult != null && originResult.size() != 0) {
                fields = (List<Map<String, Object>>) originResult.get(0).get("fields");
                // For legacy SQL datasets only measure-usage fields are returned.
                if ("sql".equalsIgnoreCase(groupId)) {
                    fields = fields.stream().filter(p -> "measure".equals(Util.null2String(p.get("usage")))).collect(Collectors.toList());
                }
            }
            return fields;
        } else {
            return fieldList;
        }
    }

    public EbPageDatasetServiceImpl(DataSetServiceProxy dataSetServiceProxy) {
        // Spring calls this constructor before it injects the annotated fields, so dataSetService
        // is ready before any method runs.
        this.dataSetService = dataSetServiceProxy.getProxy();
    }


    @Override
    public List<Map<String, Object>> getSqlData(Long datasetId, String params) {
        // The whole call is refused unless SQL configuration is enabled for the current tenant.
        if (!remoteTenantService.checkSqlConfig(TenantContext.getCurrentTenantKey())) {
            throw new BusinessException(SystemEnv.getHtmlLabelName(173605L, "当前租户sql配置功能未开启!"))
                    .setLogParam(new Object[]{datasetId});
        }
        Map<String, Object> configMap = new HashMap<>();
        // Builds an ETEAMS datasource in the sqlNew group with all-data permission on the
        // requested dataset. Because sqlNew is not the legacy sql group, getData sends it through
        // getFieldsData.
        Map<String, Object> datasource = (Map<String, Object>) JSONUtil.parse("{\n" +
                "    \"dataPermissions\": [\n" +
                "      {\n" +
                "        \"objId\": \"" + datasetId + "\",\n" +
                "        \"type\": \"all_data\"\n" +
                "      }\n" +
                "    ],\n" +
                "    \"id\": \"" + datasetId + "\",\n" +
                "    \"text\": \"sqlNew\",\n" +
                "    \"type\": \"ETEAMS\",\n" +
                "    \"groupId\": \"sqlNew\"\n" +
                "  }", Map.class);
        configMap.put("datasource", datasource);
        Map<String, Object> paramMap = new HashMap<>();
        // Without params, paramMap stays empty, no filter is built and all rows up to the default
        // page size are requested.
        if (Util.isNotEmpty(params)) {
            paramMap = (Map<String, Object>) JSONUtil.parse(params, Map.class);
        }
        List<Map<String, Object>> fields = new ArrayList<>();
        List<Map<String, Object>> queryFields;
        List<Map<String, Object>> normalFields;
        Map<String, Map<String, Object>> oldFieldMap = new HashMap<>();
        Map<String, Map<String, Object>> newFieldMap = new HashMap<>();
        // Fields are split into query-usage fields (SQL placeholders, in oldFieldMap) and all
        // others (in newFieldMap). Both maps are keyed by name, and the first field wins on a
        // duplicate name.
        List<Map<String, Object>> originResult = dataSetService.getFields(Util.null2String(datasetId), SourceType.ETEAMS, "sqlNew", false);
        if (originResult != null && originResult.size() != 0) {
            fields = (List<Map<String, Object>>) Optional.ofNullable(originResult.get(0).get("fields")).orElse(new ArrayList<>());
            queryFields = fields.stream().filter(p -> "query".equals(Util.null2String(p.get("usage")))).collect(Collectors.toList());
            oldFieldMap = queryFields.stream().collect(Collectors.toMap(field -> Util.null2String(field.get("name")), field -> field, (e1, e2) -> e1));
            normalFields = fields.stream().filter(p -> !"query".equals(Util.null2String(p.get("usage")))).collect(Collectors.toList());
            newFieldMap = normalFields.stream().collect(Collectors.toMap(field -> Util.null2String(field.get("name")), field -> field, (e1, e2) -> e1));
        }
        String filter = "";
        List<String> oldSqlFilterKey = new ArrayList<>();
        for (String key : paramMap.keySet()) {
            // A parameter matches a placeholder by its bare name or in $name$ form. For example,
            // param region matches a query field named $region$.
            if (oldFieldMap.containsKey(key) || oldFieldMap.containsKey(StringUtils.join("$", key, "$"))) {
                oldSqlFilterKey.add(key);
            }
        }
        List<String> newSqlFilterKey = new ArrayList<>();
        for (String key : paramMap.keySet()) {
            // The remaining params that name a result column become plain column filters. A key
            // that matches both kinds is handled only as a placeholder.
            if (newFieldMap.containsKey(key) && !oldSqlFilterKey.contains(key)) {
                newSqlFilterKey.add(key);
            }
        }
        if (Util.isNotEmpty(oldSqlFilterKey) || Util.isNotEmpty(newSqlFilterKey)) {
            // The current time in milliseconds is both the parent key and the parentNode of every
            // child condition, which ties them together.
            long parentNode = System.currentTimeMillis();
            filter += "{\n" +
                    "    \"isNewFilter\": true,\n" +
                    "    \"isParent\": true,\n" +
                    "    \"datas\": [\n";
            for (String key : oldSqlFilterKey) {
                // Tries the $key$ form first, then the bare key, then an empty map.
                Map<String, Object> field = Optional.ofNullable(oldFieldMap.get(StringUtils.join("$", key, "$")))
                        .orElse(Optional.ofNullable(oldFieldMap.get(key)).orElse(new HashMap<>()));
                // Placeholder condition: fieldName is written back as $key$ and fieldType as
                // Placeholder, with an eq comparison against the escaped parameter value.
                filter += "{\n" +
                        "        \"isParent\": false,\n" +
                        "        \"parentNode\": \"" + parentNode + "\",\n" +
                        "        \"id\": \"" + Util.null2String(field.get("id")) + "\",\n" +
                        //占位符恢复原始格式
                        "        \"fieldName\": \"$" + key + "$\",\n" +
                        "        \"fieldType\": \"Placeholder\",\n" +
                        "        \"optionType\": \"\",\n" +
                        "        \"text\": \"" + Util.null2String(field.get("text")) + "\",\n" +
                        "        \"objId\": \"" + datasetId + "\",\n" +
                        "        \"compType\": \"" + Util.null2String(field.get("compType")) + "\",\n" +
                        "        \"type\": \"condition\",\n" +
                        "        \"conditions\": {\n" +
                        "          \"func\": \"eq\",\n" +
                        "          \"value\": \"" + escapeJsonValue(Util.null2String(paramMap.get(key))) + "\",\n" +
                        "          \"type\": \"custom\",\n" +
                        "          \"text\": \"\",\n" +
                        "          \"isEsb\": false\n" +
                        "        },\n" +
                        "        \"multiSelect\": \"\",\n" +
                        "        \"originBrowserType\": \"\",\n" +
                        "        \"module\": \"\",\n" +
                        "        \"mainField\": true,\n" +
                        "        \"subTableId\": \"\",\n" +
                        "        \"formatType\": \"" + Util.null2String(field.get("formatType")) + "\",\n" +
                        "        \"key\": \"" + System.currentTimeMillis() + "\"\n" +
                        "      },";
            }
            for (String key : newSqlFilterKey) {
                Map<String, Object> field = newFieldMap.get(key);
                // Column condition: an eq comparison of the named result column against the
                // escaped parameter value.
                filter += "{\n" +
                        "        \"isParent\": false,\n" +
                        "        \"parentNode\": \"" + parentNode + "\",\n" +
                        "        \"id\": \"" + Util.null2String(field.get("id")) + "\",\n" +
                        "        \"fieldName\": \"" + Util.null2String(field.get("name")) + "\",\n" +
                        "        \"fieldType\": \"" + Util.null2String(field.get("type")) + "\",\n" +
                        "        \"optionType\": \"\",\n" +
                        "        \"text\": \"" + Util.null2String(field.get("text")) + "\",\n" +
                        "        \"objId\": \"" + datasetId + "\",\n" +
                        "        \"compType\": \"" + Util.null2String(field.get("compType")) + "\",\n" +
                        "        \"type\": \"condition\",\n" +
                        "        \"conditions\": {\n" +
                        "          \"func\": \"eq\",\n" +
                        "          \"value\": \"" + escapeJsonValue(Util.null2String(paramMap.get(key))) + "\",\n" +
                        "          \"type\": \"custom\",\n" +
                        "          \"text\": \"\",\n" +
                        "          \"isEsb\": false\n" +
                        "        },\n" +
                        "        \"multiSelect\": \"\",\n" +
                        "        \"originBrowserType\": \"\",\n" +
                        "        \"module\": \"\",\n" +
                        "        \"mainField\": true,\n" +
                        "        \"subTableId\": \"\",\n" +
                        "        \"formatType\": \"" + Util.null2String(field.get("formatType")) + "\",\n" +
                        "        \"key\": \"" + System.currentTimeMillis() + "\"\n" +
                        "      },";
            }
            // Drops the trailing comma after the last child. This branch is entered only when at
            // least one key matched, so there is always one to drop.
            filter = filter.substring(0, filter.length() - 1);
            // All children sit under one parent node with relationship "1".
            filter += "    ],\n" +
                    "    \"relationship\": \"1\",\n" +
                    "    \"key\": \"" + parentNode + "\"\n" +
                    "  }";
        }
        Map<String, Object> queryFilter = (Map<String, Object>) JSONUtil.parse(filter, Map.class);
        // The analyzed tree reaches getFieldsData as queryFilter and there replaces the dataset's
        // own filter tree.
        queryFilter = QueryFilterBiz.analysisConfigFilter(queryFilter, (String) null, false, SourceType.ETEAMS, "sqlNew", null);
        // pageSize comes from the params when it is present, and defaults to 200 rows.
        return getData(configMap, Util.isEmpty(paramMap.get("pageSize")) ? 200 : Util.getIntValue(paramMap.get("pageSize"))
                ,queryFilter);
    }

    /**
     * 转义拼接进JSON字符串中的值（不含两侧引号）
     */
    private static String escapeJsonValue(String value) {
        // toJSONString of a String returns a quoted, escaped literal, and dropping the first and
        // last character leaves the escaped body. Example: a"b becomes a\"b.
        String quoted = JSONObject.toJSONString(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    @Override
    public Map<String, Object> getBrowserData(String dataId, String componentKey, String params) {
        // null2String turns null params into a string before parsing, and a null parse result
        // falls back to an empty map.
        Map<String, Object> paramMap = Optional.ofNullable(JSONUtil.parse(Util.null2String(params), new TypeReference<Map<String, Object>>() {
        })).orElse(new HashMap<>());
        return ShowTransUtil.getBrowserData(dataId, componentKey, paramMap);
    }


    public static String dealDateFormat(String oldDateStr) throws ParseException {
        // SimpleDateFormat parses in the JVM default time zone, and parse reads only from the
        // start, so text after the seconds (fractions or an offset) is ignored.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date date = df.parse(oldDateStr);
        String formatDate = DateUtil.formatDate(date.getTime(), "yyyy-MM-dd HH:mm:ss");
        // The formatted string is passed through DateUtil again with the same pattern before being
        // returned.
        return DateUtil.formatDate(formatDate, "yyyy-MM-dd HH:mm:ss");
    }
}
