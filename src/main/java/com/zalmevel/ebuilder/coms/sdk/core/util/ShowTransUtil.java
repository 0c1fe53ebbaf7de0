/*
 * Resolves a comma-separated list of data ids into display text for a browser-type field,
 * returning a map from each id to its text. getBrowserData picks a route by component key:
 * standard browsers are answered by CommonBrowserService, while form components and browsers whose
 * type starts with customBrowser_ go through getBrowserDatas. That method builds an id filter and
 * hands it to getData, getFieldsData and reformatFieldsData, which query the dataset service and
 * normalise row values. Apart from the constant caller service name, every value travels between
 * the methods in the configMap and params maps.
 */
package com.zalmevel.ebuilder.coms.sdk.core.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.zalmevel.common.component.browser.entity.BrowserEntity;
import com.zalmevel.common.component.browser.entity.BrowserParam;
import com.zalmevel.common.component.browser.entity.WeaBrowserBean;
import com.zalmevel.common.component.browser.rest.CommonBrowserService;
import com.zalmevel.ebuilder.common.proxy.DataSetServiceProxy;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import com.zalmevel.ebuilder.common.util.ComponentUtil;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.common.util.StringUtil;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterBiz;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import com.zalmevel.ebuilder.coms.sdk.service.impl.BaseServiceImpl;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.DwQueryBuilder;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.util.FieldConvertUtil;
import com.zalmevel.teams.security.context.UserContext;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ShowTransUtil {
    /**
     * Sent as callerServiceName with every list query built in getFieldsData.
     */
    private final static String callerServiceName = "weaver-ebuilder-coms";

    /**
     * Returns an id-to-text map, and ids the backing source does not return are simply absent. For
     * example dataId "7,9" gives ids [7, 9]; an empty dataId gives the single id "" because
     * String.split keeps one element when there is no separator.
     */
    public static Map<String,Object> getBrowserData(String dataId,String componentKey,Map<String,Object> paramMap){
        List<String> ids = Arrays.stream(dataId.split(",")).collect(Collectors.toList());
        Map<String,Object> result = new HashMap<>();
        // Form and ebuilder components use paramMap itself as the datasource config, so it must
        // carry the dataset's type (read by getData) and groupId, and its fieldName names the
        // column whose text is wanted.
        if(("Ebuilder".equalsIgnoreCase(componentKey) || "FormComponent".equalsIgnoreCase(componentKey))){
            Map<String, Object> configMap = new HashMap<>();
            configMap.put("datasource",paramMap);
            String objId = Util.null2String(paramMap.get("id"));
            String fieldName = Util.null2String(paramMap.get("fieldName"));
            getBrowserDatas(ids, result, configMap, objId,fieldName,null);
        }else{
            String browserBeanModule = "";
            String browserBeanType = "";
            Map<String,Object> customParam = new HashMap<String,Object>();
            if("Browser".equalsIgnoreCase(componentKey)){
                browserBeanModule = Util.null2String(paramMap.get("module"));
                browserBeanType = Util.null2String(paramMap.get("type"));
                // Only the Browser key carries custom params, parsed from a JSON string; every
                // other key keeps the empty map.
                customParam = JSONUtil.parse(StringUtil.vString(paramMap.get("params")), new TypeReference<Map<String,Object>>() {});
            }else{
                // For any other key the module and type come from the field converter's bean for
                // that key. A null bean is replaced by an empty one, so the check below skips the
                // lookup and the result stays empty.
                WeaBrowserBean weaBrowserBean = Optional
                        .ofNullable(
                                EbuilderSpringUtils.getBean(FieldConvertUtil.class)
                                        .getWeaBrowserBean(componentKey, true)
                        ).orElse(new WeaBrowserBean());

                browserBeanModule = Util.null2String(weaBrowserBean.getModule());
                browserBeanType = Util.null2String(weaBrowserBean.getType());
            }
            // Without both a module and a type there is nothing to query and an empty map is
            // returned.
            if(!"".equals(browserBeanModule) && !"".equals(browserBeanType)){
                if(browserBeanType.startsWith("customBrowser_")) {
                    // 自定义浏览框
                    String fieldName = Util.null2String(paramMap.get("fieldName"));
                    // Custom browsers are backed by a dataset: the tenant's browser definition
                    // supplies the source id, group and type, which are reshaped into the same
                    // datasource config the form path uses, and the definition is passed on so its
                    // primary key can be found.
                    Map<String, Object> browserInfo = EbuilderSpringUtils.getBean(RpcServiceUtil.class)
                            .getRemoteCustomBrowserService()
                            .getBrowserInfo(browserBeanType, TenantContext.getCurrentTenantKey());
                    String sourceId = Util.null2String(browserInfo.get("sourceId"));
                    String sourceGroup = Util.null2String(browserInfo.get("sourceGroup"));
                    String sourceType = Util.null2String(browserInfo.get("sourceType"));
                    Map<String, Object> configMap = new HashMap<>();
                    Map<String, Object> datasource = new HashMap<>();
                    datasource.put("id", sourceId);
                    datasource.put("groupId", sourceGroup);
                    datasource.put("type", sourceType);
                    configMap.put("datasource", datasource);
                    getBrowserDatas(ids, result, configMap, sourceId, fieldName, browserInfo);
                }else{
                    //标准浏览框
                    List<BrowserParam> paramList = new ArrayList<>();
                    BrowserParam param = new BrowserParam();
                    param.setModule(browserBeanModule);
                    param.setFromModule("ebuilder");
                    param.setBrowserType(browserBeanType);
                    param.setDataIds(ids);
                    param.setUser(UserContext.getCurrentUser());
                    param.setCustomParam(customParam);
                    paramList.add(param);
                    // One BrowserParam is sent, and the service answers with lists of entities
                    // keyed by browser type.
                    Map<String, List<BrowserEntity>> map = EbuilderSpringUtils.getBean(CommonBrowserService.class).queryBrowserByParam(paramList);
                    // Dictionary browsers are read back under a key that adds the property type,
                    // e.g. type dictionary with propertyType "x" is read from "dictionary_x"; with
                    // no propertyType in customParam the key ends in "_null".
                    if("dictionary".equalsIgnoreCase(browserBeanType)){
                        browserBeanType += "_" + customParam.get("propertyType");
                    }
                    List<BrowserEntity> list = map.get(browserBeanType);
                    if(Util.isNotEmpty(list)){
                        // A later entity with the same data id overwrites an earlier one.
                        for(BrowserEntity browser : list){
                            result.put(browser.getDataId(),browser.getContent());
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Fills result with primary-key value to display text for the rows whose primary key equals
     * one of ids. objId goes into each condition, fieldName names the column to read, and
     * browserInfo, which is null on the form path, may name the primary key.
     */
    private static void getBrowserDatas(List<String> ids, Map<String, Object> result, Map<String, Object> configMap
            ,  String objId, String fieldName, Map<String, Object> browserInfo) {
        //查询条件拼接
        String tmpl = "{\n" +
                "  \"key\": \"System.currentTimeMillis()\",\n" +
                "  \"relationship\": \"0\",\n" +
                "  \"isParent\": true,\n" +
                "  \"isNewFilter\": true,\n" +
                "  \"parentNode\": \"\",\n" +
                "  \"datas\": [\n";

        // The key defaults to id; when several fieldInfo entries are flagged as primary key, the
        // last one wins.
        String primaryKey = "id";
        if (Util.isNotEmpty(browserInfo) && browserInfo.get("fieldInfo") instanceof List) {
            List<Map<String, Object>> fieldInfo = MapUtils.getListMapObject(browserInfo, "fieldInfo",
                    new ArrayList<>());
            for (Map<String, Object> field : fieldInfo) {
                if(("true").equals(Util.null2String(field.get("isPrimaryKeyBool")))){
                    primaryKey = Util.null2String(field.get("fieldName"));
                }
            }
        }

        Map<String, Object> datasource = MapUtils.getMapObject(configMap, "datasource");
        String type = Util.null2String(datasource.get("type"));
        String groupId = Util.null2String(datasource.get("groupId"));
        // LOGIC datasets of the form report group are keyed by formDataId, and this overrides any
        // key found in fieldInfo.
        if("LOGIC".equals(type) && "weaver-formreport-service".equals(groupId)){ //表单报表
            primaryKey = "formDataId";
        }

        Dataset.from(datasource);

        // values are written as JSON string literals so that quotes in them cannot change the filter structure
        for(String id : ids){
            // One eq condition is appended per id, each ending in a comma. E.g. ids [7, 9] with
            // key id give the conditions id eq "7" and id eq "9"; duplicate ids give duplicate
            // conditions.
            tmpl += "    {\n" +
                    "      \"fieldAlias\": \"\",\n" +
                    "      \"isParent\": false,\n" +
                    "      \"fieldName\": "+JSON.toJSONString(primaryKey)+",\n" +
                    "      \"mainField\": true,\n" +
                    "      \"objId\": "+JSON.toJSONString(objId)+",\n" +
                    "      \"type\": \"condition\",\n" +
                    "      \"conditions\": {\n" +
                    "        \"func\": \"eq\",\n" +
                    "        \"value\": "+JSON.toJSONString(id)+"\n" +
                    "      },\n" +
                    "      \"fieldType\": \"String\",\n" +
                    "      \"key\": "+JSON.toJSONString(id)+"\n" +
                    "    },";
        }
        // Drops the comma after the last condition so the array parses; if ids were empty the
        // removed character is the newline after the opening bracket and the array stays empty.
        tmpl = tmpl.substring(0,tmpl.length() -1);
        tmpl += "  ],\n" +
                "  \"isEdit\": \"1\"\n" +
                "}";

        Map<String, Object> queryFilter = JSONUtil.parse(tmpl, Map.class);
        // pageSize equals the id count, so the single first page has room for one row per
        // requested id.
        List<Map<String, Object>> datas = getData(configMap, ids.size(), queryFilter);
        if(Util.isNotEmpty(datas)){
            // A _text column, which reformatFieldsData adds for list values, is preferred over the
            // raw column; a missing raw value is stored as an empty string.
            String fieldNameText = fieldName + "_text";
            for(Map<String, Object> data : datas){
                // A row without the primary key column is stored under the empty id, and rows
                // sharing a key overwrite each other.
                String id = Util.null2String(data.get(primaryKey));
                if(data.containsKey(fieldNameText)) {
                    result.put(id, Util.null2String(data.get(fieldNameText)));
                }else{
                    result.put(id, Util.null2String(data.get(fieldName)));
                }
            }
        }
    }

    /**
     * Returns the rows of the datasource in configMap, or null when configMap has no datasource
     * map, after building the query params, fetching fields and rows, and normalising the rows.
     */
    private static List<Map<String, Object>> getData(Map<String, Object> configMap, int pageSize, Map<String, Object> queryFilter) {
        JSONObject params = new JSONObject();

        Map<String, Object> datasource = MapUtils.getMapObject(configMap, "datasource");
        if(datasource == null){
            return null;
        }
        String objId = Util.null2String(datasource.get("id"));
        // Column prefix built from the datasource id and handed to reformatFieldsData.
        String prefix = "o_" + objId + "_";

        List<Map<String, Object>> filterFields = new ArrayList<>();

        Map<String, Object> filterTree = new HashMap<>();

        List<Map<String, String>> queryFields = new ArrayList<>();
        Object filter = configMap.get("filter");

        boolean isEsbFilter = false;
        // filterIsNull is true unless the config holds exactly the string false, so an absent key
        // counts as true.
        boolean filterIsNull = !"false".equals(Util.null2String(configMap.get("filterIsNull")));

        // Enum.valueOf throws IllegalArgumentException when type is empty or not a SourceType
        // name, so every datasource reaching here needs a valid type.
        SourceType sourceType = SourceType.valueOf(Util.null2String(datasource.get("type")));
        String datasourceId = Util.null2String(datasource.get("id"));
        String groupId = Util.null2String(datasource.get("groupId"));
        params.put("sourceType", sourceType);
        // Only ETEAMS sources take data permissions from the datasource config; sqlNew groups get
        // theirs in getFieldsData.
        if (SourceType.ETEAMS.equals(sourceType)) {
            params.put("dataPermissions", datasource.get("dataPermissions"));
        }

        //逻辑表
        Map<String, Object> ebuilderDataConfig = MapUtils.getMapObject(datasource, "ebuilderDataConfig");
        if (Util.isNotEmpty(ebuilderDataConfig)) {
            params.put("ebuilderDataConfig", ebuilderDataConfig);
        }

        // A map filter becomes a filter tree and may ask for an ESB condition; anything else,
        // including no filter, goes to the list-based parser. The configs built in this class
        // never set filter, so for them the list branch runs.
        if (filter instanceof Map) {
            Map<String, Object> filterMap = (Map<String, Object>) filter;
            isEsbFilter = MapUtils.getBooleanValue(filterMap, "isEsb", false);
            filterTree = QueryFilterBiz.analysisConfigFilter(filterMap, null, filterIsNull);
        } else {
            filterFields.addAll(QueryFilterBiz.getConfigFilterFields((List<Map<String, Object>>) filter));
        }
        if (isEsbFilter) {
            params.put("esbCondition", BaseServiceImpl.esbPageFilter((Map) filter, null));
        }

        List<Map<String, Object>> originDatas = getFieldsData(configMap, pageSize, queryFilter, params, filterFields,
                filterTree, queryFields, filter, sourceType, datasourceId, groupId);

        return reformatFieldsData(prefix, queryFields, originDatas, sourceType);
    }

    /**
     * Resolves the fields to select, fills params with paging, field and filter settings, and
     * returns the list part of the dataset service's response. queryFields is filled here and read
     * afterwards by reformatFieldsData.
     */
    private static List<Map<String, Object>> getFieldsData(Map<String, Object> configMap, int pageSize, Map<String, Object> queryFilter, JSONObject params, List<Map<String, Object>> filterFields, Map<String, Object> filterTree, List<Map<String, String>> queryFields, Object filter, SourceType sourceType, String datasourceId, String groupId) {
        List<Map<String, Object>> fields = (List<Map<String, Object>>) configMap.get("fields");
        boolean containDetailTable = false;
        String appId = getAppIdFromDataset((Map<String, Object>) configMap.get("datasource"));

        // With no fields configured, as with the configs built in this class, the fields of the
        // first table the dataset service returns are used, with detail groups requested.
        if(Util.isEmpty(fields)){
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

            List<Map<String, Object>> tables = DataSetServiceProxy.get().getFields(fieldQuery);
            if (!Util.isEmpty(tables)) {
                fields = (List<Map<String, Object>>) Optional.ofNullable(tables.get(0).get("fields")).orElse(new ArrayList<>());
            }
        }

        // sqlNew sources are granted all_data permission on their own object and lose fields whose
        // usage is query, e.g. source 42 gives [{"objId":"42","type":"all_data"}].
        if("sqlNew".equals(groupId)){
            String dataPermissions = "[{\"objId\":\"" + datasourceId + "\",\"type\":\"all_data\"}]";
            params.put("dataPermissions", JSONUtil.parse(dataPermissions, List.class));
            fields = fields.stream().filter(p -> !"query".equals(p.get("usage"))).collect(Collectors.toList());
        }

        Map<String,Object> otherParm = new HashMap<>();
        if(Util.isNotEmpty(fields)) {
            // tableField holds the list's string form, e.g. fields with ids 3 and 5 give "[id_3,
            // id_5]".
            List<String> tableFieldIdList = fields.stream()
                    .map(item -> "id_" + Util.null2String(item.get("id"))).collect(Collectors.toList());
            otherParm.put("tableField", tableFieldIdList.toString());
        }
        params.put("otherParm", otherParm);

        for (Map<String, Object> field : fields) {
            // A detail table entry adds its nested fields instead of itself.
            if (field.containsKey("isDetailtable") && "true".equals(Util.null2String(field.get("isDetailtable")))) {
                addDetailQueryField(queryFields, (List<Map<String, Object>>) field.get("fields"));
                containDetailTable = true;
                continue;
            }
            Map<String, String> queryField = new HashMap<>();
            String fieldId = Util.null2String(field.get("id"));
            // Fields with id -1 or -3 are left out of the selection.
            if("-1".equals(fieldId) || "-3".equals(fieldId)){
                continue;
            }
            // A field is a main field unless isDetailField is the string true; the flag is stored
            // as "true" or "false".
            Boolean mainField = !("true").equals(Util.null2String(field.get("isDetailField")));
            if(!containDetailTable && !mainField){
                containDetailTable = true;
            }
            queryField.put("fieldId", fieldId);
            queryField.put("objId", Util.null2String(field.get("objId")));
            queryField.put("fieldName", Util.null2String(field.get("name")));
            queryField.put("fieldType", Util.null2String(field.get("type")));
            queryField.put("compType", Util.null2String(field.get("compType")));
            queryField.put("orderType", Util.null2String(field.get("orderType")));
            queryField.put("decimalLength", Util.null2String(field.get("decimalLength")));
            //含从表,且主表也需要展示
            queryField.put("mainPrimaryKey", Util.null2String(field.get("mainPrimaryKey")));
            queryField.put("mainField", Util.null2String(mainField));
            queryFields.add(queryField);
        }

        params.put("pageNo", 1);
        params.put("pageSize", pageSize);
        params.put("mainId", datasourceId);
        params.put("groupId", groupId);
        params.put("queryFields", queryFields);
        params.put("filterFields", filterFields);
        params.put("filterTree", filterTree);
        params.put("orderFields", null);
        params.put("appId",appId);
        params.put("compId", configMap.get("id"));
        params.put("compName", configMap.get("name"));
        params.put("callerServiceName",callerServiceName);
        // A non-empty queryFilter replaces the configured filter tree, so on the browser paths the
        // id conditions are the only tree filter.
        if (Util.isNotEmpty(queryFilter)) {
            params.put("filterTree", queryFilter);
        }

        // The second argument marks ETEAMS sources; the built query then gets SQL where params
        // from the raw filter before it runs.
        QueryDto queryDto = DwQueryBuilder.build4DataList(params, sourceType == SourceType.ETEAMS);
        QueryFilterBiz.buildSqlWhereParamsWithQueryDto(queryDto, true, filter);

        Map<String, Object> originResult = DataSetServiceProxy.get().getListDatas(sourceType, queryDto);

        // Only the list entry of the response is returned.
        List<Map<String, Object>> originDatas = MapUtils.getListMapObject(originResult, "list");
        return originDatas;
    }

    /**
     * Builds a new map per raw row: list values gain a comma-joined _text entry of their names,
     * Longs become strings, timestamps and date-time strings are rewritten as yyyy-MM-dd HH:mm:ss,
     * and null values are dropped. A null row list gives an empty list.
     */
    private static List<Map<String, Object>> reformatFieldsData(String prefix, List<Map<String, String>> queryFields, List<Map<String, Object>> originDatas, SourceType sourceType) {
        // Indexes query fields by name; on duplicate names the first is kept, which also keeps
        // Collectors.toMap from throwing.
        Map<String, Map<String, String>> finalFieldMap = queryFields.stream().collect(Collectors.toMap(
                queryField -> Util.null2String(queryField.get("fieldName")),
                queryField -> queryField, (f1, f2) -> f1));
        List<Map<String, Object>> finalDatas = originDatas == null ? new ArrayList<>() : originDatas.stream().map(map -> {

            Map<String, Object> valueMap = new HashMap<>();
            Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                String key = entry.getKey();
                // Columns of image component fields get a companion key_compType entry.
                if(!Util.isEmpty(finalFieldMap.get(key)) && "ImageComponent".equals(finalFieldMap.get(key).get("compType"))){
                    valueMap.put(key+"_compType",finalFieldMap.get(key).get("compType"));
                }
                if ("ETEAMS".equals(sourceType)) {
                    //去掉字段前缀
                    key = key.replace(prefix, "");
                }
                Object value = entry.getValue();
                if (value instanceof List) {
                    valueMap.put(key, value);
                    // Each element is converted to a map and its name taken, and an element that
                    // fails to convert adds an empty name. E.g. [{name:A},{name:B}] gives key_text
                    // "A,B".
                    String name = Util.null2String(((List) value).stream().map(p -> {
                        try {
                            p = Util.null2String(JSONUtil.convertBeanToMap(p).get("name"));
                        } catch (Exception e1) {
                            p = "";
                        }
                        return p;
                    }).collect(Collectors.joining(",")));
                    valueMap.put(key + "_text", name);
                } else if (value instanceof Long) {
                    valueMap.put(key, Util.null2String(value));
                } else if (value instanceof Timestamp) { //2023-02-10 09:40:00
                    valueMap.put(key, DateUtil.formatDate(((Timestamp) value).getTime(), "yyyy-MM-dd HH:mm:ss"));
                } else {
                    // Null values are not copied, so the key is absent from the row and
                    // getBrowserDatas then reads an empty string.
                    if (value != null) {
                        valueMap.put(key, value);
                    }

                    if(value instanceof String) { //2020-10-13T17:51:37.000+0800
                        String stringValue = Util.null2String(value);
                        // Anchored only at the start: a date, then a space or T, then a time, so
                        // trailing fractions or offsets still match.
                        String pattern = "^[0-9]{4}-[0-9]{2}-[0-9]{2}(\\s|T)[0-9]{2}:[0-9]{2}:[0-9]{2}";
                        Pattern r = Pattern.compile(pattern);
                        Matcher m = r.matcher(stringValue);
                        if (m.find()) {
                            // The T check covers the whole string; when dealDateFormat fails the
                            // original string stays in place.
                            if(stringValue.contains("T")){
                                try {
                                    valueMap.put(key, dealDateFormat(stringValue));
                                }catch (Exception e){
                                    valueMap.put(key, stringValue);
                                }
                            }else {
                                // Space-separated values are reformatted by DateUtil into the same
                                // output pattern.
                                valueMap.put(key, DateUtil.formatDate(stringValue, "yyyy-MM-dd HH:mm:ss"));
                            }
                        }
                    }
                }
            }
            return valueMap;
        }).collect(Collectors.toList());
        return finalDatas;
    }

    /**
     * 将类似2022-09-22T21:20:154的日期字符串转换为标准的日期字符串
     */
    private static String dealDateFormat(String oldDateStr) throws ParseException {
        // DateFormat.parse(String) reads from the start and ignores trailing text, so for
        // 2020-10-13T17:51:37.000+0800 only 2020-10-13T17:51:37 is read, in the JVM default time
        // zone, and the +0800 offset is not applied. A start that does not fit the pattern throws
        // ParseException.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date date = df.parse(oldDateStr);
        String formatDate = DateUtil.formatDate(date.getTime(), "yyyy-MM-dd HH:mm:ss");
        return DateUtil.formatDate(formatDate, "yyyy-MM-dd HH:mm:ss");
    }



    /**
     * Returns an empty app id for a null dataset and otherwise delegates to ComponentUtil.
     */
    private static String getAppIdFromDataset(Map<String, Object> dataset) {
        if(dataset==null){
            return "";
        }
        return ComponentUtil.getAppIdFromDataset(dataset);
    }

    /**
     * Adds one query field per nested detail field, each marked as not a main field; unlike main
     * fields, no ids are skipped and no compType or mainPrimaryKey is set. A null or empty list
     * adds nothing.
     */
    private static void addDetailQueryField(List<Map<String, String>> queryFields, List<Map<String, Object>> fields) {
        if (fields == null || fields.size() == 0) {
            return;
        }
        for (Map<String, Object> field : fields) {
            Map<String, String> queryField = new HashMap<>();
            queryField.put("fieldId", Util.null2String(field.get("id")));
            queryField.put("objId", Util.null2String(field.get("objId")));
            queryField.put("fieldName", Util.null2String(field.get("name")));
            queryField.put("fieldType", Util.null2String(field.get("type")));
            queryField.put("orderType", Util.null2String(field.get("orderType")));
            queryField.put("decimalLength", Util.null2String(field.get("decimalLength")));
            queryField.put("mainField", "false");
            queryFields.add(queryField);
        }
    }
}
