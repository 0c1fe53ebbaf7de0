/*
 * Post-processes the rows of a data-source query so that each value is ready for display. Key case
 * is normalised, aliases are mapped back to fields and numbers are rounded, then raw ids of
 * select, custom and linked-record fields are replaced by id/name option lists. formatDatas drives
 * these steps in a fixed order and shares per-call settings through the static thread-local map,
 * which it removes in a finally block. Linked ids are resolved in batches through
 * CommonBrowserService and file ids through FileClientService; select and custom values go through
 * a LogicFieldService bean chosen by group id.
 */
package com.zalmevel.ebuilder.datasource.api.util;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.zalmevel.common.component.browser.entity.BrowserEntity;
import com.zalmevel.common.component.browser.entity.BrowserParam;
import com.zalmevel.common.component.browser.entity.WeaBrowserBean;
import com.zalmevel.common.component.browser.rest.CommonBrowserService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.datasource.utils.Util;
import com.zalmevel.datasource.utils.common.DsJSONUtil;
import com.zalmevel.datasource.utils.common.DsMapUtils;
import com.zalmevel.ebuilder.datasource.api.configration.PreConfiguration;
import com.zalmevel.ebuilder.datasource.api.configration.ServiceListConfig;
import com.zalmevel.ebuilder.datasource.api.cost.CostWatch;
import com.zalmevel.ebuilder.datasource.api.dto.StatFieldResult;
import com.zalmevel.ebuilder.datasource.api.entity.CustomBrowserEntity;
import com.zalmevel.ebuilder.datasource.api.entity.DsLinkInfo;
import com.zalmevel.ebuilder.datasource.api.entity.LogicField;
import com.zalmevel.ebuilder.datasource.api.entity.ParseBrowserParams;
import com.zalmevel.ebuilder.datasource.api.entity.SelectConvertEntity;
import com.zalmevel.ebuilder.datasource.api.enums.FieldType;
import com.zalmevel.ebuilder.datasource.api.enums.FieldUsageEnum;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.ex.DsBaseException;
import com.zalmevel.ebuilder.datasource.api.query.dto.AggregatorType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DynamicParamDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupStatFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.StatFieldDto;
import com.zalmevel.ebuilder.datasource.api.service.LogicFieldService;
import com.zalmevel.ebuilder.datasource.api.service.impl.LogicBaseCache;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.eteams.file.client.remote.FileClientService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 查询结果单独处理日期、用户、关联类型的值
 */
@Service
public class FieldConvertUtil {
    private static final Logger logger = LoggerFactory.getLogger(FieldConvertUtil.class);

    /**
     * Per-thread settings for one formatDatas call: "sourceType", "tableId", "maxParseNumber",
     * "groupId", and "queryType" if the caller put it there beforehand. getWeaBrowserBean,
     * handleBrowserField, delNumberValue and handleCustomBrowserData read these entries instead of
     * taking them as parameters. They therefore only work while formatDatas runs on the same
     * thread, and formatDatas removes the map when it returns.
     */
    public static final ThreadLocal<Map<String, String>> fieldConvertUtilLocal = new ThreadLocal<>();

    /**
     * Batch lookup of linked-record names; handleBrowserField sends the BrowserParam of every
     * linked field in a single call.
     */
    @Autowired
    private CommonBrowserService commonBrowserService;

    /**
     * Resolves file, image, signature, audio and video ids to file objects. It is injected through
     * the RPC reference annotation rather than by Spring autowiring.
     */
    @RpcReference
    private FileClientService fileClientService;

    /**
     * Finds the group-specific LogicFieldService bean from a group id and a bean name.
     */
    @Autowired
    private DataSourceBeanUtil dataSourceBeanUtil;

    /**
     * Source of field definitions, user details and link-trace entries used throughout the
     * pipeline.
     */
    @Autowired
    private LogicBaseCache logicBaseCache;

    @Autowired
    private QueryDtoUtil queryDtoUtil;

    /**
     * Its checkGroupId decides, per group id, whether select and custom fields take the
     * handleCustomFieldForEteams path.
     */
    @Resource
    private ServiceListConfig serviceListConfig;

    /**
     * Supplies the switch that checkCusBrowParseCondition reads before enabling per-row custom
     * parsing of linked fields.
     */
    @Qualifier("preConfiguration")
    @Autowired
    private PreConfiguration preConfiguration;

    /**
     * Entry point that records the source type before running the pipeline. An existing non-empty
     * thread-local map is reused, so entries a caller placed there earlier, such as "queryType",
     * survive. The delegated formatDatas removes the whole map in its finally block, so nothing
     * set here outlives this call.
     */
    public List<Map<String, Object>> formatDatas(List<Map<String, Object>> dataList, List<LogicField> fields,
                                                 String groupId,
                                                 String tableId,
                                                 Set<String> groupFields, QueryDto queryDto, SourceType sourceType) {
        Map<String, String> threadLocalMap = fieldConvertUtilLocal.get();
        if (MapUtils.isEmpty(threadLocalMap)) {
            threadLocalMap = new HashMap<>();
        }
        // sourceType must not be null, because getFace() is called on it directly. The stored face
        // is later compared with the ETEAMS face and turned back into a SourceType by
        // delNumberValue.
        threadLocalMap.put("sourceType", sourceType.getFace());
        fieldConvertUtilLocal.set(threadLocalMap);
        return formatDatas(dataList, fields, groupId, tableId, groupFields, queryDto);
    }

    /**
     * 查询结果单独处理
     * 
     * @param dataList
     * @param groupId
     * @param groupFields
     * @return
     */
    public List<Map<String, Object>> formatDatas(List<Map<String, Object>> dataList, List<LogicField> fields,
                                                 String groupId,
                                                 String tableId,
                                                 Set<String> groupFields,
                                                 QueryDto queryDto) {
        // The group-specific service is optional at this point. A failed lookup is logged and the
        // pipeline runs without the perHandleData and postHandleData hooks. handleSelectFieldNew,
        // handleCustomField, handleBrowserFieldCustom and handleCustomBrowserData look up the same
        // bean again on their own.
        LogicFieldService logicFieldService = null;
        try {
            logicFieldService = (LogicFieldService) dataSourceBeanUtil.getBean(groupId, null, "LogicFieldService");
        } catch (Exception e) {
            logger.info("get LogicFieldService error:没找到对一个的bean对象，不影响正常逻辑。");
        }
        //处理各个表之间的转小写
        dataList = delResultListForUpLowCase(dataList);
        // The hook sees rows that have already been copied into case-insensitive maps, with null
        // rows replaced by blank rows at the end of the list.
        if (logicFieldService != null) {
            logicFieldService.perHandleData(dataList, fields, queryDto);
        }
        try {

            if (logger.isInfoEnabled()) {
                logger.info("DataSourceLog => fields:{}", JSONObject.toJSONString(fields));
            }

            // Pairs query aliases with field names. Values may carry "g_" or "none_g_" prefixes,
            // which aliasToField, delNumberValue and fieldToAlias strip or match.
            Map<String, Object> fieldAlaisMap = queryDtoUtil.getFieldAndAlias(queryDto, fields);
            Map<String, String> threadLocalMap = fieldConvertUtilLocal.get();
            if (MapUtils.isEmpty(threadLocalMap)) {
                threadLocalMap = new HashMap<>();
            }
            // These three entries must be in place before the field handlers run.
            // getWeaBrowserBean reads "tableId", handleBrowserField reads "maxParseNumber" and
            // handleCustomBrowserData reads "groupId" from the thread-local rather than from
            // arguments.
            threadLocalMap.put("tableId", tableId);
            // Without a query limit the cap becomes Integer.MAX_VALUE, so every distinct id is
            // resolved. With a limit of 100 and 250 distinct ids in one field, only the first 100
            // are sent for lookup.
            threadLocalMap.put("maxParseNumber", String.valueOf(
                    queryDto.getMaxBrowserParseNum() == null ? Integer.MAX_VALUE
                            : queryDto.getMaxBrowserParseNum()));
            threadLocalMap.put("groupId",groupId);
            fieldConvertUtilLocal.set(threadLocalMap);
            // 先把别名转换为字段
            dataList = aliasToField(dataList, fieldAlaisMap);
            // Statistic aliases are merged with the field aliases, and putAll lets a field alias
            // replace a statistic alias under the same key. Only delNumberValue uses the merged
            // map; later steps use fieldAlaisMap alone.
            Map<String, Object> stataFieldAlias = queryDtoUtil.collectStataFieldAlias(queryDto);
            // 放在一起
            stataFieldAlias.putAll(fieldAlaisMap);
            //处理字段的小数位设置
            CostWatch.getStopWatch().start("处理小数位长度逻辑");
            // Rounding runs after aliasToField, so keys already carry field names or "g_"-prefixed
            // aliases. It also runs before the common-field pass turns BigDecimal values into
            // strings, and delNumberValue only touches values that are still Number instances.
            dataList = delNumberValue(dataList, stataFieldAlias, tableId, groupId);
            CostWatch.getStopWatch().stop();
            // Fields are split into four maps read under fixed keys; each handler below receives
            // only its own category.
            Map<String, Map<String, LogicField>> categoriedField = FieldUtils.categoryField(fields);
            Map<String, LogicField> browserFieldMap = categoriedField.get("browserFieldMap");
            Map<String, LogicField> selectFieldMap = categoriedField.get("selectFieldMap");
            Map<String, LogicField> commonFieldMap = categoriedField.get("commonFieldMap");
            Map<String, LogicField> customFieldMap = categoriedField.get("customFieldMap");
            SimpleEmployee user = null;
            CostWatch.getStopWatch().start("获取用户信息");
            // The current employee comes from the RPC tenant context. Without one, user stays null
            // and is passed as null to the select and linked-field lookups.
            String employeeId = TenantRpcContext.getEmployeeId();
            if (StringUtils.isNotEmpty(employeeId)) {
                logger.info("datasourceLog--fieldConvert--employeeId:{}", employeeId);
                user = logicBaseCache.getUserInfo(employeeId);
            }
            CostWatch.getStopWatch().stop();
            if (logger.isInfoEnabled()) {
                logger.info("DataSourceLog => 普通字段,commonFieldMap:{}", JSONObject.toJSONString(commonFieldMap));
            }
            CostWatch.getStopWatch().start("处理普通字段转换逻辑");
            // Each stage writes a trace entry under the query's link key, carrying the stage name,
            // the row count and the caller's service and component details.
            logicBaseCache.cacheLinkInfo(queryDto.getLinkRedisKey(), DsLinkInfo.buildInstance("处理普通字段转换逻辑","","",
                    Util.null2String(dataList.size()),queryDto.getCallerServiceName(),queryDto.getCompId(),queryDto.getCompName()));
            // Dates, BigDecimals and long numbers are normalised before select and linked fields
            // are replaced, so later stages work on display strings.
            handleCommonField(dataList, groupFields, commonFieldMap);
            CostWatch.getStopWatch().stop();
            if (logger.isInfoEnabled()) {
                logger.info("DataSourceLog => 下拉字段,selectFieldMap:{}", JSONObject.toJSONString(selectFieldMap));
            }
            // Groups accepted by serviceListConfig and queries with the ETEAMS source type take a
            // single custom-parse step that also covers select and cascader fields. All other
            // queries resolve select options and custom fields in two separate steps.
            if (serviceListConfig.checkGroupId(groupId) || StringUtils.equalsIgnoreCase(SourceType.ETEAMS.getFace(), threadLocalMap.get("sourceType"))) {
                logicBaseCache.cacheLinkInfo(queryDto.getLinkRedisKey(), DsLinkInfo.buildInstance("处理下拉/自定义字段转换逻辑","数据加工独有","",
                        Util.null2String(dataList.size()),queryDto.getCallerServiceName(),queryDto.getCompId(),queryDto.getCompName()));
                handleCustomFieldForEteams(dataList, tableId, groupId, fields);
            } else {
                CostWatch.getStopWatch().start("处理下拉字段转换逻辑");
                logicBaseCache.cacheLinkInfo(queryDto.getLinkRedisKey(), DsLinkInfo.buildInstance("处理下拉字段转换逻辑","","",
                        Util.null2String(dataList.size()),queryDto.getCallerServiceName(),queryDto.getCompId(),queryDto.getCompName()));
                // Select values are resolved before custom fields. handleCustomField skips any
                // value that is already a List, so select cells converted here are not wrapped a
                // second time.
                handleSelectFieldNew(dataList, groupFields, selectFieldMap, groupId, user);
                CostWatch.getStopWatch().stop();
                CostWatch.getStopWatch().start("处理自定义字段转换逻辑");
                logicBaseCache.cacheLinkInfo(queryDto.getLinkRedisKey(), DsLinkInfo.buildInstance("处理自定义字段转换逻辑","","",
                        Util.null2String(dataList.size()),queryDto.getCallerServiceName(),queryDto.getCompId(),queryDto.getCompName()));
                handleCustomField(dataList, tableId, groupId, customFieldMap);
                CostWatch.getStopWatch().stop();
            }
            if (logger.isInfoEnabled()) {
                logger.info("DataSourceLog => 关联字段,browserFieldMap:{}", JSONObject.toJSONString(browserFieldMap));
            }
            CostWatch.getStopWatch().start("处理关联字段转换逻辑");
            logicBaseCache.cacheLinkInfo(queryDto.getLinkRedisKey(), DsLinkInfo.buildInstance("处理关联字段转换逻辑","","",
                    Util.null2String(dataList.size()),queryDto.getCallerServiceName(),queryDto.getCompId(),queryDto.getCompName()));
            // Linked fields are converted last. handleBrowserField skips values that are already
            // lists, so cells converted by earlier steps stay as they are.
            handleBrowserField(dataList, groupFields, browserFieldMap, user, groupId);
            CostWatch.getStopWatch().stop();

            CostWatch.getStopWatch().start("处理decimal字段逻辑");
            // Decimal rounding for grouped statistics runs after all id-to-name conversion and
            // writes keys of the form s_<aggregator>_<alias>.
            dataList = processDecmlegth(queryDto,dataList);

            CostWatch.getStopWatch().stop();
            // Shallow copy: the rows are the same map objects as in dataList unless fieldToAlias
            // below builds new ones.
            List<Map<String, Object>> resultList = new ArrayList<>(dataList);
            Map<String, String> queryTypeMap = fieldConvertUtilLocal.get();
            String queryType = "";
            if (MapUtils.isNotEmpty(queryTypeMap)) {
                queryType = queryTypeMap.get("queryType");
            }

            // Nothing in this class sets "queryType"; it exists only if the caller put it into the
            // thread-local map before calling formatDatas. Only when it is present are alias keys
            // added to each row.
            if ("getListData".equals(queryType)) {
                CostWatch.getStopWatch().start("处理getLitData接口字段到别名的映射");
                resultList = fieldToAlias(dataList, fieldAlaisMap);
                CostWatch.getStopWatch().stop();
            }

            if (logger.isInfoEnabled()) {
                logger.info("formatDatas:queryType:{}; fieldAlaisMap:{};resultList:{}", queryType,
                        JSONObject.toJSONString(fieldAlaisMap), JSONObject.toJSONString(resultList));
            }
            CostWatch.getStopWatch().start("最终数据处理,返回别名和字段key");
            // Works on the returned list, so for getListData queries it changes the alias-keyed
            // copies rather than the rows in dataList.
            delResultList(resultList, fieldAlaisMap);
            CostWatch.getStopWatch().stop();
            // postHandleData receives dataList, not resultList. Its changes to row maps reach the
            // caller only while both lists share the same maps, that is, when fieldToAlias was not
            // applied.
            if (logicFieldService != null) {
                logicFieldService.postHandleData(dataList, fields, queryDto);
            }
            return resultList;
        } finally {
            // Removing the map makes the thread-local per call. Otherwise a pooled thread would
            // carry one query's table id and limits into the next call.
            fieldConvertUtilLocal.remove();
        }
    }

    /**
     * 按分组统计字段的小数位长度处理统计值
     *
     * @param queryDto
     * @param dataList
     * @return
     */
    private static List<Map<String, Object>> processDecmlegth(QueryDto queryDto, List<Map<String, Object>> dataList) {
        // Without group statistics or rows there is nothing to round, and the same list is
        // returned.
        if(CollectionUtils.isEmpty(queryDto.getGroupStatFields())||CollectionUtils.isEmpty(dataList)){
            return dataList;
        }
        List<GroupStatFieldDto> groupStatFields = queryDto.getGroupStatFields();
        // First pass: for each row and each statistic whose alias holds a non-null value (looked
        // up ignoring case), the value is copied to "s_" + aggName(aggregator) + "_" + alias. For
        // example, alias "amt" with the name "sum" gives "s_sum_amt".
        for (Map<String, Object> data : dataList){
            for (GroupStatFieldDto groupStatField : groupStatFields){
                String statType;
                String  key;
                AggregatorType aggregator = groupStatField.getAggregator();
                String fieldAlias = groupStatField.getFieldAlias();
                if(StringUtils.isNotEmpty(fieldAlias)&&!Objects.isNull(DsMapUtils.getValueByIgnoreCaseKeyMap(data, fieldAlias))){
                    statType = SqlSegmentUtil.aggName(aggregator);
                    key = "s_" + statType + "_" + fieldAlias;
                    data.put(key, DsMapUtils.getValueByIgnoreCaseKeyMap(data, fieldAlias));
                }
            }
        }

        // Only statistics with a decimal length of zero or more are rounded; a missing or negative
        // length leaves their values untouched.
        List<GroupStatFieldDto> groupStatFieldDtos = queryDto.getGroupStatFields().stream().filter(groupStatFieldDto -> {
            return Objects.nonNull(groupStatFieldDto.getDecimalLength()) && groupStatFieldDto.getDecimalLength()>=0;
        }).collect(Collectors.toList());
        groupStatFieldDtos.forEach(item -> {
            String name = item.getAggregator().name().toLowerCase();
            // The statistic key uses the first non-empty of alias, field name and field id, and
            // the aggregator's enum name in lower case as the prefix part.
            String stastKey = StringUtils.isNotEmpty(item.getFieldAlias())? item.getFieldAlias():(StringUtils.isNotEmpty(item.getFieldName())? item.getFieldName():item.getFieldId());
            String key = "s_"+name+"_"+stastKey;
            int decimalLength = item.getDecimalLength();
            dataList.stream().filter(dataMap -> {
                return Objects.nonNull(dataMap.get(key)) && StringUtils.isNotEmpty(Util.null2String(dataMap.get(key)));
            }).forEach(map -> {
                String v = Util.null2String(map.get(key));
                if(StringUtils.isNotBlank(v)) {
                    // Values are rounded HALF_UP and then trailing zeros are stripped. With a
                    // decimal length of 2, "12.345" becomes "12.35", "12.30" becomes "12.3", and
                    // "1200" stays "1200" because toPlainString avoids the form "1.2E+3". Text
                    // that is not a number makes the BigDecimal constructor throw
                    // NumberFormatException.
                    map.put(key, new BigDecimal(v).setScale(decimalLength, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
                } else {
                    map.put(key, map.get(key));
                }
            });
        });
        return dataList;
    }

    /**
     * Rounds numeric cells of fields whose fieldConfig JSON has a "pointSize". Field definitions
     * come from the cache for the thread-local source type, with LOGIC as the default. Each
     * rounded cell becomes a plain string, and only values that are still Number instances are
     * touched.
     */
    public List<Map<String, Object>> delNumberValue(List<Map<String, Object>> dataList, Map<String, Object> fieldAliasMap, String tableId, String groupId) {
        Map<String, String> fieldConvertThreadMap = fieldConvertUtilLocal.get();
        SourceType sourceType = SourceType.LOGIC;
        if (MapUtils.isNotEmpty(fieldConvertThreadMap)) {
            // An unknown or missing face leaves the default LOGIC in place.
            SourceType threadSourceType =  SourceType.getSourceTypeByValue(Util.null2String(fieldConvertThreadMap.get("sourceType")));
            if (threadSourceType != null) {
                sourceType = threadSourceType;
            }
        }
        List<LogicField> fields = logicBaseCache.getFields(tableId, groupId, sourceType);
        // Case-insensitive, so a configured field "Price" also matches cells keyed "price" or
        // "PRICE".
        TreeMap<String, LogicField> needPointSizeFileds = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        // Keeps only fields with a non-empty pointSize in fieldConfig. Collectors.toMap throws
        // IllegalStateException if two such fields share a name.
        needPointSizeFileds.putAll(fields.stream().filter(e -> {
            if (StringUtils.isEmpty(e.getFieldConfig())) {
                return false;
            }
            Map map = JSONObject.parseObject(e.getFieldConfig(), Map.class);
            String pointSize = Util.null2String(map.get("pointSize"));
            if (StringUtils.isNotEmpty(pointSize)) {
                return true;
            } else {
                return false;
            }
        }).collect(Collectors.toMap(LogicField::getField, Function.identity())));
        // Without any configured precision the rows are returned untouched.
        if (MapUtils.isEmpty(needPointSizeFileds)) {
            return dataList;
        }
        for (Map<String, Object> dataMap : dataList) {
            Set<String> keySet = dataMap.keySet();
            // The writes below only replace values of existing keys, so iterating over keySet is
            // not disturbed.
            for (String key : keySet) {
                if (!(dataMap.get(key) instanceof Number)) {
                    continue;
                }
                String field;
                // The statistic prefixes are six characters long and "g_" is two, so "s_sum_price"
                // and "g_price" both resolve to "price". Other keys, including those with an
                // "s_count_" prefix, are looked up as they stand.
                if (StringUtils.startsWithIgnoreCase(key, "s_sum_") ||
                        StringUtils.startsWithIgnoreCase(key, "s_avg_") ||
                        StringUtils.startsWithIgnoreCase(key, "s_max_") ||
                        StringUtils.startsWithIgnoreCase(key, "s_min_")) {
                    field = key.substring(6);
                } else if (StringUtils.startsWithIgnoreCase(key, "g_")) {
                    field = key.substring(2);
                } else {
                    field = key;
                }
                //查看别名
                String fieldValue = Util.null2String(fieldAliasMap.get(field));
                // The alias map may point to "none_g_price" or "g_price"; both are reduced to
                // "price", so a cell keyed by an alias still finds the field's precision.
                if (StringUtils.isNotEmpty(fieldValue)) {
                    if (fieldValue.startsWith("none_g_")) {
                        fieldValue = fieldValue.substring(7);
                    }
                    if (fieldValue.startsWith("g_")) {
                        fieldValue = fieldValue.substring(2);
                    }
                }
                // The cell is skipped unless the key-derived field or the alias-derived field has
                // a precision. When both have one, the key-derived field wins.
                if ((Objects.isNull(needPointSizeFileds.get(field)) && (!StringUtils.isNotEmpty(fieldValue) || Objects.isNull(needPointSizeFileds.get(fieldValue))))) {
                    continue;
                }
                LogicField logicField = needPointSizeFileds.get(field) == null ? needPointSizeFileds.get(fieldValue) : needPointSizeFileds.get(field);
                String fieldConfig = logicField.getFieldConfig();
                Map map = JSONObject.parseObject(fieldConfig, Map.class);
                // A pointSize of "sel" means 15 places; any other non-numeric text throws
                // NumberFormatException. With pointSize "2", 3.14159 becomes "3.14" and 2.50
                // becomes "2.5".
                int pointSize = Integer.parseInt(Util.null2String(map.get("pointSize")).equalsIgnoreCase("sel") ? "15" : Util.null2String(map.get("pointSize")));
                String numberValue = String.valueOf(dataMap.get(key));
                // toPlainString keeps rounded values out of exponent form. For example, 1000 with
                // pointSize 0 gives "1000" rather than "1E+3".
                String scaleValue = new BigDecimal(numberValue).setScale(pointSize, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
                dataMap.put(key, scaleValue);
            }
        }
        return dataList;
    }

    /**
     * 处理下拉字段,调用对应的方法接口
     *
     * @param dataList
     * @param groupFields
     * @param selectFieldMap
     */
    private void handleSelectFieldNew(List<Map<String, Object>> dataList,
                                      Set<String> groupFields,
                                      Map<String, LogicField> selectFieldMap,
                                      String groupId, SimpleEmployee user) {
        // Without select fields there is nothing to resolve.
        if (MapUtils.isEmpty(selectFieldMap)) {
            return;
        }
        List<SelectConvertEntity> selectConvertEntities = new ArrayList<>();
        // This bean lookup has no try/catch of its own, so a failure propagates out of this method
        // to formatDatas.
        LogicFieldService logicFieldService = (LogicFieldService) dataSourceBeanUtil.getBean(groupId, null, "LogicFieldService");
        Map<String, List<Map<String, Object>>> allSelectValueMap = new HashMap<>();
        Set<String> selectFields = selectFieldMap.keySet();
        if (CollectionUtils.isNotEmpty(selectFields)) {
            // Grouped select fields are stored under "g_" + field in the row, so ids are read from
            // that key. Group membership is checked ignoring case.
            for (String selectField : selectFields) {
                String realField;
                if (CollectionUtils.isNotEmpty(groupFields) && Util.containIgnoreCase(groupFields, selectField)) {
                    realField = "g_" + selectField;
                } else {
                    realField = selectField;
                }
                List<String> valueIds = new ArrayList<>();
                for (Map<String, Object> dataRecord : dataList) {
                    Object value = Util.getIgnoreCase(dataRecord, realField);
                    if (Objects.isNull(value)) {
                        continue;
                    }
                    // Multi-select values are comma-separated: "1,3" contributes the ids "1" and
                    // "3".
                    String[] array = value.toString().split(",");
                    List<String> idList = Arrays.asList(array);
                    valueIds.addAll(idList);
                }
                if (CollectionUtils.isNotEmpty(valueIds)) {
                    // One request entity is made per distinct id and field, and all of them go out
                    // in a single batch. Rows holding "1,3" and "3" yield entities for "1" and "3"
                    // only.
                    Set<String> ids = new HashSet<>(valueIds);
                    String tableId = selectFieldMap.get(selectField).getTableId();
                    for (String id : ids) {
                        SelectConvertEntity selectConvertEntity = new SelectConvertEntity();
                        selectConvertEntity.setTableId(tableId);
                        selectConvertEntity.setField(selectField);
                        selectConvertEntity.setUser(user);
                        selectConvertEntity.setOptionId(id);
                        selectConvertEntities.add(selectConvertEntity);
                    }
                }
            }
            Map<String, Map<String, String>> results = new HashMap<>();
            try {
                if (logger.isInfoEnabled()) {
                    logger.info("DataSourceLog => 开始查询下拉字段,查询参数:{},当前时间:{}",
                            JSONObject.toJSONString(selectConvertEntities), System.currentTimeMillis());
                }
                // The keys of the returned map are matched against select field names below, and
                // each inner map pairs an option id with its name. A failure is logged and leaves
                // results empty, so rows keep their raw ids.
                results = logicFieldService.batchSelectConvertFinal(selectConvertEntities);
                if (logger.isInfoEnabled()) {
                    logger.info("DataSourceLog => 查询该下拉字段结束,查询结果:{},当前时间:{}", JSONObject.toJSONString(results),
                            System.currentTimeMillis());
                }
            } catch (Exception e) {
                logger.error("DataSourceLog => 获取字段选项失败，Exception:", e);
            }
            if (MapUtils.isNotEmpty(results)) {
                Set<String> keySet = results.keySet();
                for (String key : keySet) {
                    // Each field's id-to-name map becomes a list of {id, name} maps, which the
                    // second pass scans for matching ids.
                    List<Map<String, Object>> selectMap = new ArrayList<>();
                    Map<String, String> mapList = results.get(key);
                    if (MapUtils.isNotEmpty(mapList)) {
                        mapList.forEach((id, name) -> {
                            Map<String, Object> content = new HashMap<>(4);
                            content.put("id", id);
                            content.put("name", name);
                            selectMap.add(content);
                        });
                    }
                    allSelectValueMap.put(key, selectMap);
                }
            }
        }
        // The second pass rewrites each row's select cells. It derives realField the same way as
        // the first pass, so it reads the same key that supplied the ids.
        if (CollectionUtils.isNotEmpty(dataList)) {
            for (Map<String, Object> dataRecord : dataList) {
                try {
                    if (MapUtils.isNotEmpty(dataRecord)) {
                        for (String selectField : selectFields) {
                            String realField;
                            if (CollectionUtils.isNotEmpty(groupFields) && Util.containIgnoreCase(groupFields, selectField)) {
                                realField = "g_" + selectField;
                            } else {
                                realField = selectField;
                            }
                            Object value = Util.getIgnoreCase(dataRecord, realField);
                            LogicField logicField = selectFieldMap.get(selectField);
                            if (value == null) {
                                continue;
                            }
                            if (logicField == null) {
                                continue;
                            }
                            String values = Util.null2String(value);
                            if (StringUtils.isNotEmpty(values)) {
                                String[] valueIds = values.split(",");
                                List<Map<String, Object>> mapList = allSelectValueMap.get(selectField);
                                // Fields with no resolved options keep their raw value.
                                if (CollectionUtils.isEmpty(mapList)) {
                                    continue;
                                }
                                // Cascader values hold several paths separated by ";" with levels
                                // separated by ",". For example, "1,2;5" with names A, B and E
                                // gives [{id:"1,2", name:"A/B"}, {id:"5", name:"E"}]. The id and
                                // name values are StringBuilder objects, not Strings.
                                if ("CASCADER".equalsIgnoreCase(logicField.getFieldType().value())) {
                                    List<Map<String, Object>> realFieldOptionsMap = new ArrayList<>();
                                    String[] splitIdsWithSemicolon = values.split(";");
                                    for (String splitIdWithSemicolon : splitIdsWithSemicolon) {
                                        StringBuilder realValues = new StringBuilder();
                                        StringBuilder realIds = new StringBuilder();
                                        String[] splitIdsWithComma = splitIdWithSemicolon.split(",");
                                        for (String valueId : splitIdsWithComma) {
                                            for (Map<String, Object> fieldOptionMap : mapList) {
                                                if (StringUtils.isNotEmpty(Util.null2String(fieldOptionMap.get("id"))) && fieldOptionMap.get("id").equals(valueId)) {
                                                    realValues.append(fieldOptionMap.get("name")).append("/");
                                                    realIds.append(fieldOptionMap.get("id")).append(",");
                                                }
                                            }
                                        }
                                        // Trims the trailing "/" and "," added after the last
                                        // level. A path with no matching options stays empty but
                                        // still yields an entry with an empty id and name.
                                        if (realValues.length() > 0) {
                                            realValues = new StringBuilder(StringUtils.substring(realValues.toString(), 0, StringUtils.lastIndexOf(realValues, "/")));
                                            realIds = new StringBuilder(StringUtils.substring(realIds.toString(), 0, StringUtils.lastIndexOf(realIds, ",")));
                                        }
                                        Map<String, Object> valueMap = new HashMap<>();
                                        valueMap.put("id", realIds);
                                        valueMap.put("name", realValues);
                                        realFieldOptionsMap.add(valueMap);
                                    }
                                    dataRecord.put(realField, realFieldOptionsMap);
                                } else {
                                    // For plain selects, each id maps to its option map in the
                                    // order the ids appear in the value. Ids without an option are
                                    // dropped, so "1,9" with only option 1 known gives a
                                    // one-element list.
                                    List<Map<String, Object>> realFieldOptionsMap = new ArrayList<>();
                                    for (String valueId : valueIds) {

                                        for (Map<String, Object> fieldOptionMap : mapList) {
                                            if (StringUtils.isNotEmpty(Util.null2String(fieldOptionMap.get("id"))) && fieldOptionMap.get("id").equals(valueId)) {
                                                realFieldOptionsMap.add(fieldOptionMap);
                                            }
                                        }
                                    }
                                    dataRecord.put(realField, realFieldOptionsMap);
                                    // The list is stored under both the original key and its
                                    // lower-case form, since by this point rows may be plain
                                    // case-sensitive HashMaps.
                                    dataRecord.put(realField.toLowerCase(), realFieldOptionsMap);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure in one row is logged and the remaining rows are still processed.
                    if (logger.isInfoEnabled()) {
                        logger.info("DataSourceLog => Exception:{}", JSONObject.toJSONString(e));
                    }
                }
            }
        }
    }

    /**
     * 处理自定义字段,调用对应的方法接口
     *
     * @param dataList
     * @param tableId
     * @param groupId
     * @param customFieldMap
     */
    private void handleCustomField(List<Map<String, Object>> dataList, String tableId, String groupId, Map<String, LogicField> customFieldMap) {
        // Every exception is swallowed here. A DsBaseException, such as a failed bean lookup, is
        // logged under its own message.
        try {
            if (CollectionUtils.isNotEmpty(dataList)) {
                // For the hard-coded form-service group id, parsing happens only when at least one
                // custom field has one of the listed types; other groups always parse.
                boolean custom = customFieldMap.values().stream().anyMatch(e -> {
                    return FieldType.CUSTOM == e.getFieldType() ||
                            FieldType.EMPLOYEEORGANIZATION == e.getFieldType() ||
                            FieldType.EMPLOYEESCOPE == e.getFieldType() ||
                            FieldType.EMPLOYEESHARE == e.getFieldType() ||
                            FieldType.MULTILANGUAGE == e.getFieldType();
                });
                if ("weaver-ebuilder-form-service".equals(groupId) && !custom) {
                    return;
                }


                // A deep copy keeps the pre-parse values so that each cell can be compared
                // afterwards. Rows are paired by index, so parseCustomField must keep the row
                // count and order.
                List<Map<String, Object>> oldDataList = Util.deepCopy(dataList);
                //根据传过来的ids，调用对应的方法解析
                LogicFieldService logicFieldService = (LogicFieldService) dataSourceBeanUtil.getBean(groupId, null, "LogicFieldService");
                logicFieldService.parseCustomField(dataList, tableId);
                //获取选项id到选项名称的映射
                for (int i = 0; i < dataList.size(); i++) {
                    Map<String, Object> oldDataMap = oldDataList.get(i);
                    Map<String, Object> newDataMap = dataList.get(i);
                    Set<String> keySet = dataList.get(i).keySet();
                    for (String key : keySet) {
                        String temporaryKey;
                        // A grouped cell "g_x" is matched to field "x" in customFieldMap.
                        if(StringUtils.isNotEmpty(key) && key.startsWith("g_")) {
                            temporaryKey = key.substring(2);
                        } else {
                            temporaryKey = key;
                        }
                        LogicField logicField = customFieldMap.get(temporaryKey);
                        if (logicField == null) {
                            continue;
                        }
                        List<FieldUsageEnum> disAllowedUsage = logicField.getDisAllowedUsage();
                        // Fields that forbid PARSE usage, linked-record types, employee-scope
                        // types and multilanguage fields are not wrapped; they keep whatever
                        // parseCustomField left in the row.
                        if ((CollectionUtils.isNotEmpty(disAllowedUsage) && disAllowedUsage.contains(FieldUsageEnum.PARSE)) ||
                                FieldTypeUtil.judgeBrowser(logicField.getFieldType().value())
                                || FieldType.EMPLOYEEORGANIZATION.value().equalsIgnoreCase(logicField.getFieldType().value())
                                || FieldType.EMPLOYEESCOPE.value().equalsIgnoreCase(logicField.getFieldType().value())
                                || FieldType.EMPLOYEESHARE.value().equalsIgnoreCase(logicField.getFieldType().value())
                                || FieldType.MULTILANGUAGE.value().equalsIgnoreCase(logicField.getFieldType().value())
                        ) {
                            continue;
                        }
                        // Null values, values that are already lists and values left exactly
                        // unchanged are not wrapped.
                        if (oldDataMap.get(key) == null || oldDataMap.get(key) instanceof List || oldDataMap.get(key).equals(newDataMap.get(key))) {
                            continue;
                        }
                        // Values that differ, ignoring case, are wrapped as a one-element list
                        // with the old value as id and the parsed text as name. For example, old
                        // "3" and new "Red" become [{id:"3", name:"Red"}]. Values that differ only
                        // in case stay as parsed.
                        if (!Util.null2String(oldDataMap.get(key)).equalsIgnoreCase(Util.null2String(newDataMap.get(key)))) {
                            List<Map<String, Object>> list = new ArrayList<>();
                            Map<String, Object> map = new HashMap<>();
                            map.put("id", Util.null2String(oldDataMap.get(key)));
                            map.put("name", newDataMap.get(key));
                            list.add(map);
                            newDataMap.put(key, list);
                        }
                        // The same wrapping is applied to the "g_" variant of the key when its old
                        // and new text differ. When both are absent, both read as "" and nothing
                        // is added.
                        String gKey = "g_" + key;
                        if (!Util.null2String(oldDataMap.get(gKey)).equalsIgnoreCase(Util.null2String(newDataMap.get(gKey)))) {
                            List<Map<String, Object>> list = new ArrayList<>();
                            Map<String, Object> map = new HashMap<>();
                            map.put("id", Util.null2String(oldDataMap.get(gKey)));
                            map.put("name", newDataMap.get(gKey));
                            list.add(map);
                            newDataMap.put(gKey, list);
                        }
                    }
                }
            }
            if (logger.isInfoEnabled()) {
                logger.info("DataSourceLog--handleCustomFieldNew--dataList:{}", JSONObject.toJSONString(dataList));
            }
        } catch (DsBaseException bde) {
            logger.error("DataSourceLog--NoSuchBeanDefinitionException:", bde);
        } catch (Exception e) {
            logger.error("DataSourceLog => 自定义字段转化异常，Exception:", e);
        }

    }

    /**
     * Variant used for groups accepted by serviceListConfig and for ETEAMS queries. It takes the
     * service from the Spring context under a fixed bean name. Unlike handleCustomField, it
     * rethrows any exception after logging it, so the failure reaches the caller of formatDatas.
     */
    private void handleCustomFieldForEteams(List<Map<String, Object>> dataList, String tableId, String groupId, List<LogicField> fields) {
        try {
            if (CollectionUtils.isNotEmpty(dataList)) {
                List<Map<String, Object>> oldDataList = Util.deepCopy(dataList);

                // Keys come from the first row only, so keys that appear only in later rows are
                // never examined.
                Map<String, Object> dataMap = oldDataList.get(0);
                Set<String> keySet = dataMap.keySet();
                LogicFieldService logicFieldService = (LogicFieldService) DataSourceSpringContext.getApplicationContext().getBean("dataSearchLogicFieldService");
                //根据传过来的ids，调用对应的方法解析
                if (logger.isInfoEnabled()) {
                    logger.info("DataSourceLog--请求自定义字段接口--dataList:{},tableId:{}", JSONObject.toJSONString(dataList), tableId);
                }
                logicFieldService.parseCustomField(dataList, tableId);
                if (logger.isInfoEnabled()) {
                    logger.info("DataSourceLog--解析完成自定义字段为--dataList:{}", JSONObject.toJSONString(dataList));
                }
                //获取选项id到选项名称的映射
                Map<String, FieldType> fieldTypeMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                // Field types are indexed by field name, ignoring case. Duplicate field names make
                // toMap throw, which is logged and rethrown.
                Map<String, FieldType> maps = fields.stream().collect(Collectors.toMap(LogicField::getField, LogicField::getFieldType));
                fieldTypeMap.putAll(maps);
                for (int i = 0; i < dataList.size(); i++) {
                    Map<String, Object> oldDataMap = oldDataList.get(i);
                    Map<String, Object> newDataMap = dataList.get(i);
                    for (String key : keySet) {
                        if (oldDataMap.get(key) == null ||
                                oldDataMap.get(key) instanceof List ||
                                oldDataMap.get(key).equals(newDataMap.get(key))) {
                            continue;
                        }
                        // A "g_" prefix (in any case) is removed first, so that grouped cells map
                        // to their field and the wrapped value is written under the plain field
                        // key.
                        if (StringUtils.isNotEmpty(key) && StringUtils.startsWithIgnoreCase(key, "g_")) {
                            key = key.substring(2);
                        }
                        // Only custom, select and cascader fields are wrapped.
                        if (!FieldType.CUSTOM.equals(fieldTypeMap.get(key)) && !FieldType.SELECT.equals(fieldTypeMap.get(key)) && !FieldType.CASCADER.equals(fieldTypeMap.get(key))) {
                            continue;
                        }
                        // A non-empty old value is wrapped as [{id: old text, name: parsed
                        // value}]; for example, old "2" and parsed "High" give [{id:"2",
                        // name:"High"}].
                        if (StringUtils.isNotEmpty(Util.null2String(oldDataMap.get(key)))) {
                            List<Map<String, Object>> list = new ArrayList<>();
                            Map<String, Object> map = new HashMap<>();
                            map.put("id", String.valueOf(oldDataMap.get(key)));
                            map.put("name", newDataMap.get(key));
                            list.add(map);
                            newDataMap.put(key, list);
                        }
                        String gKey = "g_" + key;
                        // The grouped copy is read ignoring case through DsMapUtils and wrapped
                        // the same way under "g_" + field.
                        if (StringUtils.isNotEmpty(Util.null2String(DsMapUtils.getValueByIgnoreCaseKeyMap(oldDataMap, gKey)))) {
                            List<Map<String, Object>> list = new ArrayList<>();
                            Map<String, Object> map = new HashMap<>();
                            map.put("id", String.valueOf((Object) DsMapUtils.getValueByIgnoreCaseKeyMap(oldDataMap, gKey)));
                            map.put("name", DsMapUtils.getValueByIgnoreCaseKeyMap(newDataMap, gKey));
                            list.add(map);
                            newDataMap.put(gKey, list);
                        }
                    }
                }
            }
            if (logger.isInfoEnabled()) {
                logger.info("DataSourceLog--handleCustomFieldNew--dataList:{}", JSONObject.toJSONString(dataList));
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.info("DataSourceLog => 自定义字段转化异常，Exception:{}", JSONObject.toJSONString(e));
            }
            throw e;
        }

    }

    /**
     * Public step that normalises dates and numbers in every row, then turns "String"-typed common
     * fields into strings. Each row has its own try block, so a failing row is logged and the rest
     * continue.
     */
    public void handleCommonField(List<Map<String, Object>> dataList, Set<String> groupFields,
                                  Map<String, LogicField> commonFieldMap) {
        if (MapUtils.isEmpty(commonFieldMap) || CollectionUtils.isEmpty(dataList)) {
            return;
        }
        for (Map<String, Object> dataRecord : dataList) {
            try {
                if (MapUtils.isNotEmpty(dataRecord)) {

                    Set<String> fieldSet = commonFieldMap.keySet();
                    // Runs on every non-empty row, whatever its columns, so date and number
                    // formatting applies to all cells, not only common fields.
                    delCommonField(dataRecord);
                    for (String field : fieldSet) {
                        String realField;
                        // Here group membership is an exact, case-sensitive contains, unlike the
                        // case-insensitive check in the select and linked-field handlers.
                        if (CollectionUtils.isNotEmpty(groupFields) && groupFields.contains(field)) {
                            realField = "g_" + field;
                        } else {
                            realField = field;
                        }
                        Object value = dataRecord.get(realField);
                        LogicField logicField = commonFieldMap.get(field);
                        if (value == null || logicField == null) {
                            continue;
                        }
                        FieldType fieldType = logicField.getFieldType();
                        // Only fields whose type value is exactly "String" are rewritten. A field
                        // named "id" in any case also gets a lower-case key holding
                        // value.toString(), while the original key gets TransferUtil's conversion.
                        if (fieldType.value().equals("String")) {
                            if (StringUtils.equalsIgnoreCase(logicField.getField(), "id")) {
                                dataRecord.put(StringUtils.lowerCase(realField), value.toString());
                            }
                            dataRecord.put(realField, String.valueOf(TransferUtil.getObjectValue(value)));
                        }
                    }
                }
            } catch (Exception e) {
                logger.error("DataSourceLog => Exception:", e);
            }
        }
    }

    /**
     * Public static normaliser used on one row. Replacing the value of an existing key is not a
     * structural change to a HashMap or TreeMap, so writing inside the entrySet loop is allowed.
     */
    public static void delCommonField(Map<String, Object> dataRecord) {
        Set<Map.Entry<String, Object>> entries = dataRecord.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            Object value = entry.getValue();
            if (value instanceof Timestamp) {
                // SimpleDateFormat is not thread-safe, so a local instance is created for each
                // value. Formatting uses the JVM's default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String format = sdf.format(new Date(((Timestamp) value).getTime()));
                dataRecord.put(entry.getKey(), format);
            } else if (value instanceof LocalDateTime) {
                DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                String dateStr = ((LocalDateTime) value).format(dateTimeFormatter);
                dataRecord.put(entry.getKey(), dateStr);
            } else if (value instanceof BigDecimal) {
                // BigDecimal values are rounded to 15 places and stripped. For example, 1.2300
                // becomes "1.23" and 0.1234567890123456789 becomes "0.123456789012346".
                dataRecord.put(entry.getKey(), new BigDecimal(value.toString()).setScale(15, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
            } else if (value instanceof Number && String.valueOf(value).length() > 16) {
                dataRecord.put(entry.getKey(), value.toString());
            }
        }
    }

    /**
     * Convenience overload that applies the row normaliser to each non-empty row and skips null or
     * empty ones.
     */
    public static void delCommonField( List<Map<String, Object>> dataRecords) {
        if (CollectionUtils.isNotEmpty(dataRecords)) {
            dataRecords.stream().filter(MapUtils::isNotEmpty).forEach(FieldConvertUtil::delCommonField);
        }
    }

    /**
     * 处理关联类型,调用关联浏览按钮接口返回关联类型的名称
     *
     * @param dataList
     * @param groupFields
     * @param browserFieldMap
     * @param user
     * @param groupId
     */
    @SuppressWarnings("unchecked")
    private void handleBrowserField(List<Map<String, Object>> dataList, Set<String> groupFields,
                                    Map<String, LogicField> browserFieldMap, SimpleEmployee user, String groupId) {
        // Flow: an optional per-row custom parse; distinct ids collected per field; files resolved
        // directly and all other ids through one batched browser query. Each cell is then replaced
        // by a list of {id, name, type, custom} maps, and the rows are finally handed to the
        // group's custom browser parser.
        if (MapUtils.isEmpty(browserFieldMap)) {
            return;
        }
        if (logger.isInfoEnabled()) {
            logger.info("handleBrowserField: dataList:{};groupFields:{};browserFieldMap:{}",
                    JSONObject.toJSONString(dataList), JSONObject.toJSONString(groupFields),
                    JSONObject.toJSONString(browserFieldMap));
        }
        Set<String> browserFields = browserFieldMap.keySet();
        if (CollectionUtils.isEmpty(browserFields) || CollectionUtils.isEmpty(dataList)) {
            return;
        }
        // When this is true, custom linked fields (those judgeBrowserNotCustom rejects) are
        // handled by handleBrowserFieldCustom and skipped in both loops below.
        boolean needCusParse = checkCusBrowParseCondition(dataList, browserFieldMap, groupId);
        // 处理自定义字段类型的解析
        handleBrowserFieldCustom(dataList, groupFields, browserFieldMap, user, groupId);
        Map<String, Map<String, Object>> allBrowserValueMap = new HashMap<>();
        Map<String, Object> typeIdOptionMap = new HashMap<>();
        Map<String, BrowserParam> fieldBrowserParaMap = new HashMap<>();
        List<BrowserParam> paramList = new ArrayList<>();
        for (String browserField : browserFields) {
            LogicField logicField = browserFieldMap.get(browserField);
            if (!FieldTypeUtil.judgeBrowserNotCustom(groupId, logicField) && needCusParse) {
                continue;
            }
            String realField;
            if (CollectionUtils.isNotEmpty(groupFields) && Util.containIgnoreCase(groupFields, browserField)) {
                realField = "g_" + browserField;
            } else {
                realField = browserField;
            }

            List<String> valueIds = new ArrayList<>();
            for (Map<String, Object> dataRecord : dataList) {
                Object value = Util.getIgnoreCase(dataRecord, realField);
                // Values that are already lists are skipped, since an earlier step has converted
                // them.
                if (value == null || value instanceof List) {
                    continue;
                }
                // 树形结构的Key使用；
                if (Arrays.asList(FieldType.CASCADER.value(), FieldType.COUNTRY.value(),
                        FieldType.PROVINCE.value(), FieldType.CITY.value(), FieldType.DISTRICT.value())
                        .contains(logicField.getFieldType().value())) {
                    String[] idsList = value.toString().split(";");
                    for (String ids : idsList) {
                        valueIds.addAll(Arrays.asList(ids.split(",")));
                    }
                    continue;
                }
                String[] array = value.toString().split(",");
                List<String> idList = Arrays.asList(array);
                valueIds.addAll(idList);
            }
            // 去重
            valueIds = valueIds.stream().distinct().collect(Collectors.toList());
            if (logger.isInfoEnabled()) {
                logger.info("dataSource valueIds :{}", JSONObject.toJSONString(valueIds));
            }
            if (CollectionUtils.isEmpty(valueIds)) {
                continue;
            }
            List<String> idStringList = new ArrayList<>();
            List<Long> idLongList = new ArrayList<>();
            Map<String, String> localMap = fieldConvertUtilLocal.get();
            // Reads the cap that formatDatas placed in the thread-local, so this line needs the
            // map to be set. Because valueIds is non-empty here, at least one id is sent. Ids
            // beyond the cap are not looked up and later appear as {id, name:"", type:""} entries.
            int maxParseNumber = Math.min(Integer.parseInt(localMap.get("maxParseNumber")), valueIds.size());
            for (int i = 0; i < maxParseNumber; i++) {
                String value = valueIds.get(i);
                idStringList.add(value);
                // String ids go into the browser request and long ids, converted with
                // Util.getLongValue, go to the file service.
                idLongList.add(Util.getLongValue(value));
            }
            FieldType fieldType = logicField.getFieldType();
            String componentKey = fieldType.value();
            // 文件类型单独处理
            if ("FileComponent".equalsIgnoreCase(componentKey)
                    || "ImageComponent".equalsIgnoreCase(componentKey)
                    || "SignatureComponent".equalsIgnoreCase(componentKey)
                    || "AudioRecord".equalsIgnoreCase(componentKey)
                    || "VideoRecord".equalsIgnoreCase(componentKey)) {
                List<FileObj> files = fileClientService.findFileObjList(idLongList);
                if (CollectionUtils.isNotEmpty(files)) {
                    for (FileObj file : files) {
                        Long fileId = file.getFileid();
                        String fileName = file.getName();
                        Object oriQueryId = file.getMap().get("oriQueryId");
                        if (fileId == null) {
                            continue;
                        }
                        Map<String, Object> content = new HashMap<>();
                        content.put("id", fileId.toString());
                        content.put("name", fileName);
                        content.put("queryId", file.getFileid());
                        // 如果是附件，则需要将src放入到content
                        if (StringUtils.equalsIgnoreCase("FileComponent", componentKey) || "AudioRecord".equalsIgnoreCase(componentKey)
                                || "VideoRecord".equalsIgnoreCase(componentKey)) {
                            Map<String, Object> map = new HashMap<>();
                            String src = "api/file/preview?fileId=" + fileId + "&module=datasource&type="
                                    + "imgs" + "&source=datasource";
                            map.put("src", src);
                            map.put("type", componentKey);
                            content.put("src", JSONObject.toJSONString(map));
                        }
                        content.put("fileObj", file);
                        // Results are keyed by "oriQueryId" from the file's map when present,
                        // otherwise by the file id. Results from all file fields in this call
                        // share one map.
                        allBrowserValueMap.put(Objects.isNull(oriQueryId) ? fileId.toString() : oriQueryId.toString(), content);
                    }
                }
            } else {
                // otherParams starts from the JSON in moduleType's "customParams" and is then
                // overlaid with browserParams' "customParams", so the latter wins on a shared key.
                Map<String, Object> otherParams = new HashMap<>();
                Map<String, String> moduleTypeMap = logicField.getModuleType();
                Map<String, Object> logicFieldBrowserParams = logicField.getBrowserParams();
                if (Objects.nonNull(moduleTypeMap) && !moduleTypeMap.isEmpty() && StringUtils.isNotBlank(moduleTypeMap.get("customParams"))) {
                    otherParams = JSONObject.parseObject(moduleTypeMap.get("customParams"), Map.class);
                }

                if (MapUtils.isNotEmpty(logicFieldBrowserParams)){
                    String customParamsProperty = Util.null2String(logicFieldBrowserParams.get("customParams"));
                    if(StringUtils.isNotEmpty(customParamsProperty)){
                        Map customParamsPropertyMap = JSONObject.parseObject(customParamsProperty, Map.class);
                        otherParams.putAll(customParamsPropertyMap);
                    }
                }
                if (CollectionUtils.isNotEmpty(valueIds)) {
                    // 处理自定义资源 propertyType
                    if (StringUtils.equalsIgnoreCase(componentKey, "DataSource")) {
                        String fieldConfigStr = logicField.getFieldConfig();
                        Map<String, Object> fieldConfig = JSONObject.parseObject(fieldConfigStr, Map.class);
                        if (!Objects.isNull(fieldConfig)) {
                            String propertyType = Util.null2String(fieldConfig.get("sourceModule"));
                            otherParams.put("propertyType", propertyType);
                        }
                    }
                    // Employee organization, scope and share fields are replaced by a copy that
                    // points at a fixed hrm module/type; other fields pass through unchanged.
                    List<LogicField> logicFields = this.checkDataList(dataList, logicField, realField);
                    for (LogicField field : logicFields) {
                        Map<String, String> moduleType = field.getModuleType();
                        // Fields without a moduleType fall back to module, type and onlyNodeName
                        // from browserParams. String.valueOf turns missing entries into the text
                        // "null".
                        if (MapUtils.isEmpty(moduleType) && MapUtils.isNotEmpty(field.getBrowserParams())) {
                            moduleType = new HashMap<>();
                            Map<String, Object> browserParams = field.getBrowserParams();
                            moduleType.put("module", String.valueOf(browserParams.get("module")));
                            moduleType.put("type", String.valueOf(browserParams.get("type")));
                            moduleType.put("onlyNodeName", String.valueOf(browserParams.get("onlyNodeName")));
                        }
                        // Unknown component keys yield no bean; the field is skipped and its cells
                        // keep their raw ids.
                        WeaBrowserBean weaBrowserBean = this.getWeaBrowserBean(componentKey,true, moduleType);
                        if (Objects.isNull(weaBrowserBean)) {
                            logger.info("DataSourceLog--暂不支持的类型转换.componentKey:{}", componentKey);
                            continue;
                        }
                        BrowserParam weaBrowserParam = this.getWeaBrowserParam(weaBrowserBean, idStringList, user,
                                componentKey, otherParams, field);
                        // Replaces the custom parameters built by getWeaBrowserParam with a
                        // single-flag map for this component key.
                        if ("WorkflowNodes".equals(componentKey)) {
                            weaBrowserParam.setCustomParam(Collections.singletonMap("TRANSFREENODE", true));
                        }
                        // Indexed by field name, so that the replacement loop can find which
                        // result type belongs to each field.
                        fieldBrowserParaMap.put(field.getField(), weaBrowserParam);
                        paramList.add(weaBrowserParam);
                    }
                }
            }
        }
        if (logger.isInfoEnabled()) {
            logger.info("DataSourceLog => 调用关联浏览按钮接口，查询参数为:{}", JSONObject.toJSONString(paramList));
        }
        // A single call covers all fields. A null response becomes an empty map, leaving cells
        // with placeholder entries.
        Map<String, List<BrowserEntity>> browserMap = Optional.ofNullable(commonBrowserService.queryBrowserByParam(paramList)).orElse(new HashMap<>(1));
        if (logger.isInfoEnabled()) {
            logger.info("DataSourceLog => 调用关联浏览按钮接口，返回结果为:{}", JSONObject.toJSONString(browserMap));
        }
        // Builds type key → (data id → content map). Data ids are stringified with
        // Util.null2String so they compare with the split cell text.
        for (String typeKey : browserMap.keySet()) {
            Map<String, Map<String, Object>> idOptionMap = new HashMap<>();
            for (BrowserEntity browserEntity : browserMap.get(typeKey)) {
                Map<String, Object> content = new HashMap<>();
                content.put("id", browserEntity.getDataId());
                content.put("name", browserEntity.getContent());
                content.put("type", browserEntity.get_entityType());
                content.put("custom", browserEntity.getCustom());
                idOptionMap.put(Util.null2String(browserEntity.getDataId()), content);
            }
            typeIdOptionMap.put(typeKey, idOptionMap);
        }
        if (logger.isInfoEnabled()) {
            logger.info("DataSourceLog => typeIdOptionMap:{};", JSONObject.toJSONString(typeIdOptionMap));
        }
        for (Map<String, Object> dataRecord : dataList) {
            if (MapUtils.isNotEmpty(dataRecord)) {
                for (String field : browserFields) {
                    // Lookups default to the file results. A field whose browser type returned
                    // results switches to that type's map.
                    Map<String, Map<String, Object>> tempMap = allBrowserValueMap;
                    LogicField logicField = browserFieldMap.get(field);
                    if (logicField == null) {
                        continue;
                    }
                    if (!FieldTypeUtil.judgeBrowserNotCustom(groupId, logicField) && needCusParse) {
                        continue;
                    }
                    String realField;
                    if (CollectionUtils.isNotEmpty(groupFields) && Util.containIgnoreCase(groupFields, field)) {
                        realField = "g_" + field;
                    } else {
                        realField = field;
                    }

                    Object value = Util.getIgnoreCase(dataRecord, realField);
                    if (value == null || logicField == null) {
                        continue;
                    }
                    FieldType fieldType = logicField.getFieldType();
                    BrowserParam browserParam = fieldBrowserParaMap.get(logicField.getField());
                    if (browserParam != null) {
                        // For crm dictionaries the lookup key includes the source module; see
                        // delSpecialType.
                        String type = delSpecialType(browserParam);
                        Object optionMap = typeIdOptionMap.get(type);
                        if (optionMap != null) {
                            tempMap = (Map<String, Map<String, Object>>) optionMap;
                        }
                    }
                    String values = Util.null2String(value);
                    List<Map<String, Object>> contentList = new ArrayList<>();
                    if (StringUtils.isNotEmpty(values) && !(value instanceof List)) {
                        // Area and cascader fields produce one combined {id, name} map per cell
                        // through handleHierarchyMap. An empty result leaves the raw value in the
                        // cell.
                        if (Arrays.asList("Country", "Province", "City", "District", "Cascader").contains(logicField.getFieldType().value())) {
                            Map<String, Object> cityMap = this.handleHierarchyMap(logicField, dataRecord, tempMap);
                            if (!cityMap.isEmpty()) {
                                contentList.add(cityMap);
                                dataRecord.put(realField, contentList);
                                dataRecord.put(realField.toLowerCase(), contentList);
                            }
                            continue;
                        }
                        String[] valueIds = values.split(",");
                        List<String> idList = new ArrayList<>();
                        List<String> valueIdList = Arrays.asList(valueIds);
                        idList.addAll(valueIdList);
                        logger.info("DataSourceLog => valueIds:{},fieldType:{}", valueIds, fieldType.value());
                        for (String id : idList) {
                            Map<String, Object> map = tempMap.get(id);
                            if (MapUtils.isNotEmpty(map)) {
                                // Employee scope, organization and share ids returned as
                                // "prefix_123" are cut to the part after the first "_", giving
                                // "123". The content map is shared between rows, so the rewrite
                                // persists for later rows.
                                if (FieldType.EMPLOYEESCOPE.equals(logicField.getFieldType()) || FieldType.EMPLOYEEORGANIZATION.equals(logicField.getFieldType())|| FieldType.EMPLOYEESHARE.equals(logicField.getFieldType())) {
                                    String browerId = String.valueOf(map.get("id"));
                                    String dataId = String.valueOf(map.get("id")).contains("_") ? StringUtils.substringAfter(browerId, "_") : String.valueOf(map.get("id"));
                                    map.put("id", dataId);
                                }
                                contentList.add(map);
                            } else {
                                // An id without a result still produces an entry, so the cell
                                // keeps its id with an empty name and type.
                                Map<String, Object> idMap = Maps.newHashMap();
                                idMap.put("id", id);
                                idMap.put("name", "");
                                idMap.put("type", "");
                                contentList.add(idMap);
                            }
                        }
                        if (CollectionUtils.isNotEmpty(contentList)) {
                            // The list is written under both the original and the lower-case key,
                            // as in handleSelectFieldNew.
                            dataRecord.put(realField, contentList);
                            dataRecord.put(realField.toLowerCase(), contentList);
                        }
                    }
                }
            }
        }
        // 处理要使用自定义逻辑投放方式
        handleCustomBrowserData(dataList);
        if (logger.isInfoEnabled()) {
            logger.info("handleBrowserField 处理完成后,dataList:{}", JSONObject.toJSONString(dataList));
        }
    }

    /**
     * Builds one ParseBrowserParams per row, with an item for each custom linked field, and sends
     * all rows in one parseBrowserData call. Lists of {id, name, type, custom} are then written
     * back. Any exception is logged and the remaining cells stay as they were.
     */
    private void handleBrowserFieldCustom(List<Map<String, Object>> dataList, Set<String> groupFields,
                                          Map<String, LogicField> browserFieldMap, SimpleEmployee user, String groupId) {
        try {
            // Re-evaluates the same condition handleBrowserField checked, using the same
            // arguments.
            if (!this.checkCusBrowParseCondition(dataList, browserFieldMap, groupId)) {
                return;
            }
            // Only custom linked fields are sent; the table id is taken from the first of them.
            List<LogicField> browserLogicFields = new ArrayList<>(browserFieldMap.values()).stream().filter(e -> !FieldTypeUtil.judgeBrowserNotCustom(groupId, e)).collect(Collectors.toList());
            LogicFieldService logicFieldService = (LogicFieldService) dataSourceBeanUtil.getBean(groupId, null, "LogicFieldService");
            //构造请求参数
            List<ParseBrowserParams> params = new ArrayList<>();
            for (Map<String, Object> dataMap : dataList) {
                List<ParseBrowserParams.ParseBrowserParamsItem> items = new ArrayList<>();
                ParseBrowserParams param = new ParseBrowserParams();
                String tableId = browserLogicFields.get(0).getTableId();
                for (LogicField logicField : browserLogicFields) {
                    String fieldName = logicField.getField();
                    String dataMapKey = fieldName;
                    // groupFields must be non-null here. Grouped cells are read from "g_" + field
                    // with an exact-case match.
                    if (groupFields.contains(fieldName)) {
                        dataMapKey = "g_" + fieldName;
                    }
                    String value = Util.null2String(dataMap.get(dataMapKey));
                    // An empty cell still splits into one empty id, because "".split(",") returns
                    // [""], so every field yields an item.
                    String[] optionsIds = value.split(",");
                    if (optionsIds.length > 0) {
                        ParseBrowserParams.ParseBrowserParamsItem item = new ParseBrowserParams.ParseBrowserParamsItem();
                        item.setFieldId(logicField.getField());
                        item.setBrowserDataIds(Arrays.asList(optionsIds));
                        items.add(item);
                    }
                }
                param.setItems(items);
                param.setTableId(tableId);
                // Row identity is sent from the "id" and "form_data_id" cells; missing values
                // become "".
                param.setRowId(Util.null2String(dataMap.get("id")));
                param.setMainRowId(Util.null2String(dataMap.get("form_data_id")));
                params.add(param);
            }
            if (logger.isInfoEnabled()) {
                logger.info("logicFieldService.parseBrowserData params：{}", JSONObject.toJSONString(params));
            }
            List<CustomBrowserEntity> customBrowserEntities = logicFieldService.parseBrowserData(params, user);
            if (logger.isInfoEnabled()) {
                logger.info("logicFieldService.parseBrowserData result{}：", JSONObject.toJSONString(customBrowserEntities));
            }

            if (CollectionUtils.isNotEmpty(customBrowserEntities)) {
                for (CustomBrowserEntity entity : customBrowserEntities) {
                    // Each result is applied to every row by field id, reading the plain field key
                    // rather than the "g_" key.
                    for (Map<String, Object> dataMap : dataList) {
                        String optionsIds = Util.null2String(dataMap.get(entity.getFieldId()));
                        List<CustomBrowserEntity.BrowserOption> options = entity.getOptions();
                        // Duplicate option ids within one entity make toMap throw, and the outer
                        // catch then stops the write-back.
                        Map<String, CustomBrowserEntity.BrowserOption> optionResultMap = options.stream().collect(Collectors.toMap(CustomBrowserEntity.BrowserOption::getOptionId, Function.identity()));
                        String[] optionIdArr = optionsIds.split(",");
                        List<Map<String, Object>> newOptionMap = new ArrayList<>();
                        for (String optionId : optionIdArr) {
                            // Empty ids from leading, trailing or doubled commas are skipped. Ids
                            // without a returned option keep only their id. A cell left with no
                            // ids becomes "" instead of a list.
                            if(StringUtils.isEmpty(optionId)){
                                continue;
                            }
                            CustomBrowserEntity.BrowserOption browserOption = optionResultMap.get(optionId);
                            HashMap<String, Object> optionMap = new HashMap<>();
                            optionMap.put("id", optionId);
                            if (!Objects.isNull(browserOption)) {
                                optionMap.put("name", browserOption.getOptionContent());
                                optionMap.put("type", browserOption.getEntityType());
                                optionMap.put("custom", browserOption.getCustomer());
                            }
                            newOptionMap.add(optionMap);
                        }

                        dataMap.put(entity.getFieldId(), CollectionUtils.isEmpty(newOptionMap) ? "" : newOptionMap);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("handleBrowserFieldCustomError", e);
        }
    }

    /**
     * Returns true only when all of these hold: the configuration switch is on; rows and linked
     * fields exist; the group is the hard-coded form-service id; the table has a main primary key
     * field; and every row has a non-empty value in that field.
     */
    private boolean checkCusBrowParseCondition(List<Map<String, Object>> dataList, Map<String, LogicField> browserFieldMap, String groupId) {
        Boolean customEbuilderParse = preConfiguration.getCustomEbuilderParse();
        if (!customEbuilderParse) {
            return false;
        }
        if (MapUtils.isEmpty(browserFieldMap) || CollectionUtils.isEmpty(dataList)) {
            return false;
        }
        if (!StringUtils.equals(groupId, "weaver-ebuilder-form-service")) {
            return false;
        }
        String tableId = "";
        // The table id comes from the first linked field that has one; if none has, "" is passed
        // to the cache.
        for (Map.Entry<String, LogicField> entry : browserFieldMap.entrySet()) {
            if (StringUtils.isNotEmpty(entry.getValue().getTableId())) {
                tableId = entry.getValue().getTableId();
                break;
            }
        }
        // Uses the two-argument cache lookup, not the source-type variant used by delNumberValue.
        List<LogicField> fields = logicBaseCache.getFields(tableId, groupId);
        if (CollectionUtils.isEmpty(fields)) {
            return false;
        }
        String mainField = "";
        for (LogicField field : fields) {
            // The first field flagged as main primary key decides; without one, custom parsing is
            // off.
            if (field.getMainPrimaryKey()) {
                mainField = field.getField();
                break;
            }
        }
        if (StringUtils.isEmpty(mainField)) {
            return false;
        }
        // A single row lacking the main key value disables custom parsing for the whole batch.
        for (Map<String, Object> dataMap : dataList) {
            if (StringUtils.isEmpty(Util.null2String(dataMap.get(mainField)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds one {id, name} map for an area or cascader cell. The id is the raw stored text and
     * the name joins each level's looked-up name. The plain field key is read first, then the "g_"
     * key, and both are cast to String; a non-String value throws ClassCastException, which is
     * logged and yields an empty map.
     */
    private Map<String, Object> handleHierarchyMap(LogicField logicField, Map<String, Object> dataRecord, Map<String, Map<String, Object>> allBrowserValueMap) {
        Map<String, Object> result = new HashMap<>();
        try {
            String dataidString = (String) dataRecord.get(logicField.getField());
            String groupIdString = (String) dataRecord.get("g_" + logicField.getField());
            if (StringUtils.isEmpty(dataidString) && StringUtils.isEmpty(groupIdString)) {
                return result;
            }
            dataidString = StringUtils.isEmpty(dataidString) ? groupIdString : dataidString;
            // Example: "1,2;3" with names A, B and C gives the name "A/B,C" for cascader,
            // province, city and district. For country it gives "A,B,C", because levels there are
            // also joined with ",".
            String[] idList = dataidString.split(";");
            StringBuilder nameBuilder = new StringBuilder();
            for (String id : idList) {
                String[] singleId = id.split(",");
                for (String sId : singleId) {
                    // 每层的名称
                    Map<String, Object> map = allBrowserValueMap.get(sId);
                    if (null != map && !map.isEmpty()) {
                        String name = (String) map.get("name");
                        nameBuilder.append(name).append(FieldType.COUNTRY.value().equalsIgnoreCase(logicField.getFieldType().value()) ? "," : "/");
                    }
                }
                // Drops the separator after a path's last level before adding the path separator
                // ",".
                nameBuilder = new StringBuilder(StringUtils.substring(nameBuilder.toString(), 0, nameBuilder.length() - 1));
                nameBuilder.append(",");
            }
            // Drops the final ",". Levels whose id has no name are left out of the name but remain
            // in the id.
            String name = nameBuilder.substring(0, nameBuilder.length() - 1);
            result.put("id", dataidString);
            result.put("name", name);
            if (logger.isInfoEnabled()) {
                logger.info("处理带有层级关系map返回: logicField:{};allBrowserValueMap:{}", JSONObject.toJSONString(logicField), JSONObject.toJSONString(allBrowserValueMap));
            }
        } catch (Exception e) {
            logger.error("处理带有层级关系map error:", e);
        }
        return result;
    }

    /**
     * 调用关联浏览按钮接口
     *
     * @param values
     * @param componentKey
     * @param user
     * @param otherParams
     * @return
     */
    @Deprecated
    public Map<String, String> getBrowserNames(List<String> values, String componentKey, SimpleEmployee user,
                                               Map<String, Object> otherParams) {
        // Deprecated single-field lookup that returns id → name. Polymorphic values are grouped by
        // type, and the method calls itself once per type.
        Map<String, String> result = new HashMap<>();
        if ("TypesBrowser".equalsIgnoreCase(componentKey)) {
            Map<String, StringBuilder> typesBrowserMap = new HashMap<>();
            for (String value : values) {
                // Values must look like "<type>_<id>"; a value without "_" throws
                // ArrayIndexOutOfBoundsException. Types that FieldTypeUtil cannot map are dropped.
                // For example, "a_1", "a_2" and "b_3", with both types mapped, lead to two calls
                // with ids [1, 2] and [3].
                String[] typeAndId = value.split("_");
                String compKey = typeAndId[0];
                String id = typeAndId[1];
                String realCompKey = FieldTypeUtil.getFieldType(compKey);
                if (StringUtils.isNotEmpty(realCompKey)) {
                    StringBuilder ids = typesBrowserMap.get(realCompKey);
                    if (StringUtils.isEmpty(ids)) {
                        ids = new StringBuilder();
                    }
                    ids.append(id).append(",");
                    typesBrowserMap.put(realCompKey, ids);
                }
            }
            Set<Map.Entry<String, StringBuilder>> entrys = typesBrowserMap.entrySet();
            for (Map.Entry<String, StringBuilder> entry : entrys) {
                String compKey = entry.getKey();
                StringBuilder ids = entry.getValue();
                if (StringUtils.isEmpty(ids)) {
                    continue;
                }
                // Removes the trailing comma added after each id.
                String idStrs = ids.deleteCharAt(ids.length() - 1).toString();
                String[] idValues = idStrs.split(",");
                List<String> idList = Arrays.asList(idValues);
                Map<String, String> browserNames = getBrowserNames(idList, compKey, user, otherParams);
                if (MapUtils.isNotEmpty(browserNames)) {
                    result.putAll(browserNames);
                }
            }
            return result;
        }

        List<Long> ids = new ArrayList<>();
        for (String value : values) {
            ids.add(Util.getLongValue(value));
        }

        // File components are resolved through getByIds. getWeaBrowserBean has no branch for these
        // keys, so the browser part below adds nothing and the result holds only file names.
        if ("FileComponent".equalsIgnoreCase(componentKey) || "ImageComponent".equalsIgnoreCase(componentKey)
                || "SignatureComponent".equalsIgnoreCase(componentKey)) {
            // 如果是文件类型单独处理
            List<FileObj> files = fileClientService.getByIds(ids);
            if (CollectionUtils.isNotEmpty(files)) {
                for (FileObj file : files) {
                    Long fileId = file.getFileid();
                    String fileName = file.getName();
                    if (fileId == null) {
                        continue;
                    }
                    result.put(fileId.toString(), fileName);
                }
            }
        }

        List<BrowserParam> paramList = new ArrayList<>();
        WeaBrowserBean weaBrowserBean = this.getWeaBrowserBean(componentKey, true, null);
        if (weaBrowserBean != null) {
            BrowserParam param = new BrowserParam();
            param.setModule(weaBrowserBean.getModule());
            param.setFromModule("ebuilder");
            param.setBrowserType(weaBrowserBean.getType());
            param.setIds(ids);
            param.setUser(user);
            // This component key gets an empty custom map and DataSource gets the caller's
            // parameters; all other keys send none.
            if (StringUtils.equals(componentKey, "Ebuilder")) {
                param.setCustomParam(new HashMap<>());
            }
            if (StringUtils.equals(componentKey, "DataSource")) {
                param.setCustomParam(otherParams);
            }
            paramList.add(param);
            if (logger.isInfoEnabled()) {
                logger.info("DataSourceLog => 调用关联浏览按钮接口，查询参数为:{}", JSONObject.toJSONString(paramList));
            }
            Map<String, List<BrowserEntity>> browserMap = Optional.ofNullable(commonBrowserService.queryBrowserByParam(paramList)).orElse(new HashMap<>(1));
            if (logger.isInfoEnabled()) {
                logger.info("DataSourceLog => 调用关联浏览按钮接口，返回结果为:{}", JSONObject.toJSONString(browserMap));
            }
            // Entities are read from the list under the bean's type; a missing list adds nothing.
            // Result keys come from BrowserEntity.getId here, not from getDataId as in
            // handleBrowserField.
            List<BrowserEntity> list = Optional.ofNullable(browserMap.get(weaBrowserBean.getType())).orElse(new ArrayList<>(1));
            for (BrowserEntity browserEntity : list) {
                result.put(Util.null2String(browserEntity.getId()), browserEntity.getContent());
            }
        }
        return result;
    }

    /**
     * Builds the request for one linked field; a null bean gives an empty BrowserParam.
     * otherParams is the caller's map and is changed in place: browserParams are merged into it
     * and "ebBrowserForEditParam" is removed.
     */
    public BrowserParam getWeaBrowserParam(WeaBrowserBean weaBrowserBean, List<String> ids, SimpleEmployee user,
                                           String componentKey, Map<String, Object> otherParams, LogicField logicField) {
        BrowserParam param = new BrowserParam();
        if (weaBrowserBean != null) {
            param.setModule(weaBrowserBean.getModule());
            param.setFromModule("ebuilder");
            param.setBrowserType(weaBrowserBean.getType());
            param.setDataIds(ids);
            param.setUser(user);
            Map<String, Object> browserParams = logicField.getBrowserParams();
            if (MapUtils.isNotEmpty(browserParams)) {
                otherParams.putAll(browserParams);
                otherParams.remove("ebBrowserForEditParam");
            }

            // The custom map gets the form info as "formParam", its "ebBrowserForEditParam" parsed
            // from JSON text, and fieldConfig's "appId". otherParams is added last, so its entries
            // win on a shared key.
            if (StringUtils.equals(componentKey, "Ebuilder")) {
                Map<String, Object> customParamMap = new HashMap<>();
                Map<String, Object> formInfo = logicField.getFormInfo();
                if (!Objects.isNull(formInfo)) {
                    customParamMap.put("formParam", formInfo);
                    if (formInfo.containsKey("ebBrowserForEditParam")) {
                        customParamMap.put("ebBrowserForEditParam", JSONObject.parseObject(Util.null2String(formInfo.get("ebBrowserForEditParam")), Map.class));
                    }
                }
                String fieldConfig = logicField.getFieldConfig();
                if (StringUtils.isNotEmpty(fieldConfig)) {
                    JSONObject jsonObject = JSONObject.parseObject(fieldConfig);
                    customParamMap.put("appId", jsonObject.getString("appId"));
                }
                customParamMap.putAll(otherParams);
                param.setCustomParam(customParamMap);
            } else {
                // 处理应用法人，需要将appId传递
                if (MapUtils.isNotEmpty(otherParams)) {
                    String fieldConfig = logicField.getFieldConfig();
                    if (StringUtils.isNotEmpty(fieldConfig)) {
                        JSONObject jsonObject = JSONObject.parseObject(fieldConfig);
                        otherParams.put("appId", jsonObject.getString("appId"));
                    }
                } else {
                    otherParams = new HashMap<>();
                    String type = MapUtils.isNotEmpty(logicField.getModuleType()) ? logicField.getModuleType().get("type") : MapUtils.isNotEmpty(logicField.getBrowserParams()) ? Util.null2String(logicField.getBrowserParams().get("type")) : "";
                    if (StringUtils.equals(type, "nodeTreeBrowser")){
                        otherParams.put("TRANSFREENODE",true);
                    }
                }

                param.setCustomParam(otherParams);
            }
        }
        return param;
    }

    /**
     * Maps a component key to the browser module and type used for lookups, or returns null for
     * keys without a branch. Some branches compare the key ignoring case and others exactly. A
     * null relateBrowserMap is replaced by an empty map, so branches that read it do not fail.
     */
    public WeaBrowserBean getWeaBrowserBean(String componentKey, boolean multiSelect, Map<String, String> relateBrowserMap) {
        if (null == relateBrowserMap) {
            relateBrowserMap = Maps.newHashMap();
        }
        WeaBrowserBean weaBrowserBean = null;
        if ("Department".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("hrm", "department", multiSelect);
        } else if ("Employee".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("hrm", "resource", multiSelect);
        } else if ("Mainline".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("project", "mainlineBrowser", multiSelect);
        } else if ("MainlineType".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("project", "mainlineGroupBrowser", multiSelect);
        } else if ("Task".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("task", "taskBrowser", multiSelect);
        } else if ("Document".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("doc", "document", multiSelect);
        } else if ("Workflow".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("workflow/core", "wfcRequest", multiSelect);
        } else if ("AgendaComponent".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("calendar", "calendarBrowser", multiSelect);
        } else if ("FormComponent".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("formdatareport", "frpt_component", multiSelect);
            Map<String, Object> browserDialogProps = new HashMap<>();
            // The dialog title comes from the label service, with a default text.
            browserDialogProps.put("title", SystemEnv.getHtmlLabelName(247370L, "关联表单数据"));
            weaBrowserBean.setBrowserDialogProps(browserDialogProps);
        } else if ("CustomerComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("crm", "customer", multiSelect);
        } else if ("ClueComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("crm", "clue", multiSelect);
        } else if ("OrderComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("crm", "orderform", multiSelect);
        } else if ("ContactComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("crm", "contact", multiSelect);
        } else if ("ChanceComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("crm", "saleChance", multiSelect);
        } else if ("ProductionComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("crm", "production", multiSelect);
        } else if ("ContractComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("crm", "contract", multiSelect);
        } else if ("ActivityComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("crm", "marketactivity", multiSelect);
        } else if ("WorkreportComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("plan", "planBrowser", multiSelect);
        } else if ("CompetitorComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("crm", "competitor", multiSelect);
        } else if ("KpiFlowComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("performance", "performanceBrowser", multiSelect);
        } else if ("QuoteComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("crm", "quote", multiSelect);
        } else if ("FormField".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("task", "taskFormFieldBrowser", multiSelect);
        } else if ("ODocReceiveComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("odoc", "odocReceiveUnit", multiSelect);
        } else if ("Subcompany".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("hrm", "subcompany", multiSelect);
        } else if ("AttendComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("attend/web", "attendPermissionEmpsBrowser", multiSelect);
            Map<String, Object> browserDialogProps = new HashMap<>();
            browserDialogProps.put("title", SystemEnv.getHtmlLabelName(247369L, "关联考勤"));
            weaBrowserBean.setBrowserDialogProps(browserDialogProps);
        } else if ("DataSource".equals(componentKey)) {
            // DataSource uses a fixed default pair unless the field supplies module and type, in
            // which case those are used.
            if (relateBrowserMap.isEmpty()) {
                weaBrowserBean = new WeaBrowserBean("crm", "dictionary", multiSelect);
            } else {
                weaBrowserBean = new WeaBrowserBean(relateBrowserMap.get("module"), relateBrowserMap.get("type"), multiSelect);
            }
        } else if ("Ebuilder".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("ebuilder/form", "ebuilder", multiSelect);
            HashMap<String, Object> tableIdMap = new HashMap<>();
            // Reads the table id from the thread-local, so this branch only works while
            // formatDatas has set the map.
            tableIdMap.put("ebBusinessId", fieldConvertUtilLocal.get().get("tableId"));
            weaBrowserBean.setRequestHeaderParams(tableIdMap);
        } else if ("RelateBrowser".equals(componentKey) && relateBrowserMap != null && !relateBrowserMap.isEmpty()) {
            String type = relateBrowserMap.get("type");
            // A node tree browser whose onlyNodeName is "true" (ignoring case) switches to the
            // path-node browser type. Boolean.parseBoolean treats null or any other text as false.
            if ("nodeTreeBrowser".equals(type) && Boolean.parseBoolean(relateBrowserMap.get("onlyNodeName"))) {
                type = "workflowPathNodeBrowser";
            }
            weaBrowserBean = new WeaBrowserBean(relateBrowserMap.get("module"), type, multiSelect);
        } else if ("WorkflowNodes".equals(componentKey)) {
            String type = "nodeTreeBrowser";
            if (Boolean.parseBoolean(relateBrowserMap.get("onlyNodeName"))) {
                type = "workflowPathNodeBrowser";
            }
            weaBrowserBean = new WeaBrowserBean("workflow/pathdef", type, multiSelect);
        } else if ("WorkflowPathBrowser".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("workflow/pathdef", "workflowPathBrowser", multiSelect);
        } else if ("DocFolder".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("doc", "folder", multiSelect);
        } else if ("RelateODoc".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("odoc", "odocRequest", multiSelect);
        } else if ("EmployeeScope".equalsIgnoreCase(componentKey)) {
            // These keys take module and type from the field's configuration; with an empty map
            // both are null.
            weaBrowserBean = new WeaBrowserBean(relateBrowserMap.get("module"), relateBrowserMap.get("type"), multiSelect);
        } else if ("EmployeeOrganization".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean(relateBrowserMap.get("module"), relateBrowserMap.get("type"), multiSelect);
        } else if ("EmployeeShare".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean(relateBrowserMap.get("module"), relateBrowserMap.get("type"), multiSelect);
        } else if ("Container".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean(relateBrowserMap.get("module"), relateBrowserMap.get("type"), multiSelect);
        } else if ("Province".equalsIgnoreCase(componentKey) || "City".equalsIgnoreCase(componentKey) || "District".equalsIgnoreCase(componentKey) || "Country".equalsIgnoreCase(componentKey) || "SourceCountry".equalsIgnoreCase(componentKey)) {
            if ("SourceCountry".equalsIgnoreCase(componentKey)) {
                componentKey = "Country";
            }
            weaBrowserBean = new WeaBrowserBean("bcw", componentKey.toLowerCase(), multiSelect);
        } else if ("EinvoiceComponent".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("inc/biz", "invoice", multiSelect);
        }else if ("DrivingRecord".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean(relateBrowserMap.get("module"), relateBrowserMap.get("type"), multiSelect);
        }else if ("CashBook".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean(relateBrowserMap.get("module"), relateBrowserMap.get("type"), multiSelect);
        }else if ("CustomerBrowse".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean(relateBrowserMap.get("module"), relateBrowserMap.get("type"), multiSelect);
        }else if ("RelateTag".equalsIgnoreCase(componentKey)){
            weaBrowserBean = new WeaBrowserBean("my", "common", multiSelect);
        } else if ("Browser".equalsIgnoreCase(componentKey)) {
            String type = relateBrowserMap.get("type");
            if ("nodeTreeBrowser".equals(type) && Boolean.parseBoolean(relateBrowserMap.get("onlyNodeName"))) {
                type = "workflowPathNodeBrowser";
            }
            weaBrowserBean = new WeaBrowserBean(relateBrowserMap.get("module"), type, multiSelect);
        }
        return weaBrowserBean;
    }

    /**
     * Older fixed mapping that ignores per-field module and type; DataSource and RelateBrowser
     * each always get one fixed pair.
     */
    @Deprecated
    public WeaBrowserBean getWeaBrowserBean(String componentKey, boolean multiSelect) {
        WeaBrowserBean weaBrowserBean = null;
        if ("Department".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("hrm", "department", multiSelect);
        } else if ("Employee".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("hrm", "resource", multiSelect);
        } else if ("Mainline".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("project", "mainlineBrowser", multiSelect);
        } else if ("MainlineType".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("project", "mainlineGroupBrowser", multiSelect);
        } else if ("Task".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("task", "taskBrowser", multiSelect);
        } else if ("Document".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("doc", "document", multiSelect);
        } else if ("Workflow".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("workflow/core", "wfcRequest", multiSelect);
        } else if ("AgendaComponent".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("calendar", "calendarBrowser", multiSelect);
        } else if ("FormComponent".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("formdatareport", "frpt_component", multiSelect);
            Map<String, Object> browserDialogProps = new HashMap<>();
            browserDialogProps.put("title", SystemEnv.getHtmlLabelName(247370L, "关联表单数据"));
            weaBrowserBean.setBrowserDialogProps(browserDialogProps);
        } else if ("CustomerComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("crm", "customer", multiSelect);
        } else if ("ClueComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("crm", "clue", multiSelect);
        } else if ("OrderComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("crm", "orderform", multiSelect);
        } else if ("ContactComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("crm", "contact", multiSelect);
        } else if ("ChanceComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("crm", "saleChance", multiSelect);
        } else if ("ProductionComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("crm", "production", multiSelect);
        } else if ("ContractComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("crm", "contract", multiSelect);
        } else if ("ActivityComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("crm", "marketactivity", multiSelect);
        } else if ("WorkreportComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("plan", "planBrowser", multiSelect);
        } else if ("CompetitorComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("crm", "competitor", multiSelect);
        } else if ("KpiFlowComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("performance", "performanceBrowser", multiSelect);
        } else if ("QuoteComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("crm", "quote", multiSelect);
        } else if ("FormField".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("task", "taskFormFieldBrowser", multiSelect);
        } else if ("ODocReceiveComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("odoc", "odocReceiveUnit", multiSelect);
        } else if ("Subcompany".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("hrm", "subcompany", multiSelect);
        } else if ("AttendComponent".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("attend/web", "attendPermissionEmpsBrowser", multiSelect);
            Map<String, Object> browserDialogProps = new HashMap<>();
            browserDialogProps.put("title", SystemEnv.getHtmlLabelName(247369L, "关联考勤"));
            weaBrowserBean.setBrowserDialogProps(browserDialogProps);
        } else if ("DataSource".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("crm", "dictionary", multiSelect);
        } else if ("Ebuilder".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("ebuilder/form", "ebuilder", multiSelect);
            HashMap<String, Object> tableIdMap = new HashMap<>();
            tableIdMap.put("ebBusinessId", fieldConvertUtilLocal.get().get("tableId"));
            weaBrowserBean.setRequestHeaderParams(tableIdMap);
        } else if ("RelateBrowser".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("attend/web", "vacationTypeBrowser ", multiSelect);
        } else if ("WorkflowNodes".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("workflow/pathdef", "nodeTreeBrowser", multiSelect);
        } else if ("WorkflowPathBrowser".equals(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("workflow/pathdef", "workflowPathBrowser", multiSelect);
        } else if ("DocFolder".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("doc", "folder", multiSelect);
        } else if ("RelateODoc".equalsIgnoreCase(componentKey)) {
            weaBrowserBean = new WeaBrowserBean("odoc", "odocRequest", multiSelect);
        }
        return weaBrowserBean;
    }


    /**
     * Reverses the fixed pairs used in getWeaBrowserBean, matching module and type exactly. Blank
     * input returns null, and any unknown pair falls back to STRING.
     */
    public static FieldType getFieldTypeByModuleAndType(String module, String type) {
        if (StringUtils.isBlank(module) || StringUtils.isBlank(type)) {
            return null;
        }
        if ("hrm".equals(module) && "department".equals(type)) {
            return FieldType.DEPARTMENT;
        }
        if ("hrm".equals(module) && "resource".equals(type)) {
            return FieldType.EMPLOYEE;
        }
        if ("project".equals(module) && "mainlineBrowser".equals(type)) {
            return FieldType.MAINLINE;
        }
        if ("project".equals(module) && "mainlineGroupBrowser".equals(type)) {
            return FieldType.MAINLINETYPE;
        }
        if ("task".equals(module) && "taskBrowser".equals(type)) {
            return FieldType.TASK;
        }
        if ("doc".equals(module) && "document".equals(type)) {
            return FieldType.DOCUMENT;
        }
        if ("workflow/core".equals(module) && "wfcRequest".equals(type)) {
            return FieldType.WORKFLOW;
        }
        if ("calendar".equals(module) && "calendarBrowser".equals(type)) {
            return FieldType.AGENDACOMPONENT;
        }
        if ("formdatareport".equals(module) && "frpt_component".equals(type)) {
            return FieldType.FORMCOMPONENT;
        }
        if ("crm".equals(module) && "customer".equals(type)) {
            return FieldType.CUSTOMERCOMPONENT;
        }
        if ("crm".equals(module) && "clue".equals(type)) {
            return FieldType.CLUECOMPONENT;
        }
        if ("crm".equals(module) && "orderform".equals(type)) {
            return FieldType.ORDERCOMPONENT;
        }
        if ("crm".equals(module) && "contact".equals(type)) {
            return FieldType.CONTACTCOMPONENT;
        }
        if ("crm".equals(module) && "saleChance".equals(type)) {
            return FieldType.CHANCECOMPONENT;
        }
        if ("crm".equals(module) && "production".equals(type)) {
            return FieldType.PRODUCTIONCOMPONENT;
        }
        if ("crm".equals(module) && "contract".equals(type)) {
            return FieldType.CONTRACTCOMPONENT;
        }
        if ("crm".equals(module) && "marketactivity".equals(type)) {
            return FieldType.ACTIVITYCOMPONENT;
        }
        if ("plan".equals(module) && "planBrowser".equals(type)) {
            return FieldType.WORKREPORTCOMPONENT;
        }
        if ("crm".equals(module) && "competitor".equals(type)) {
            return FieldType.COMPETITORCOMPONENT;
        }
        if ("performance".equals(module) && "performanceBrowser".equals(type)) {
            return FieldType.KPIFLOWCOMPONENT;
        }
        if ("crm".equals(module) && "quote".equals(type)) {
            return FieldType.QUOTECOMPONENT;
        }
        if ("odoc".equals(module) && "odocReceiveUnit".equals(type)) {
            return FieldType.ODOCRECEIVECOMPONENT;
        }
        if ("hrm".equals(module) && "subcompany".equals(type)) {
            return FieldType.SUBCOMPANY;
        }
        if ("attend/web".equals(module) && "attendPermissionEmpsBrowser".equals(type)) {
            return FieldType.ATTENDCOMPONENT;
        }
        if ("crm".equals(module) && "dictionary".equals(type)) {
            return FieldType.DATASOURCE;
        }
        if ("ebuilder/form".equals(module) && "ebuilder".equals(type)) {
            return FieldType.EBUILDER;
        }
        if ("attend/web".equals(module) && "vacationTypeBrowser".equals(type)) {
            return FieldType.RELATEBROWSER;
        }
        if ("workflow/pathdef".equals(module) && "nodeTreeBrowser".equals(type)) {
            return FieldType.WORKFLOWNODES;
        }
        if ("workflow/pathdef".equals(module) && "workflowPathBrowser".equals(type)) {
            return FieldType.WORKFLOWPATHBROWSER;
        }
        if ("doc".equals(module) && "folder".equals(type)) {
            return FieldType.DOCFLODER;
        }
        if ("task".equals(module) && "taskFormFieldBrowser".equals(type)) {
            return FieldType.FORMFILED;
        }
        if ("odoc".equals(module) && "odocRequest".equals(type)) {
            return FieldType.RELATEODOC;
        }
        return FieldType.STRING;
    }

    /**
     * Ensures the query has dynamic parameters, copies the tenant key and permission type onto
     * them when non-empty, and fills a missing language id from the user's setting.
     */
    public void buildSystemInfo(QueryDto queryDto) {
        DynamicParamDto dynamicParams = queryDto.getDynamicParams();
        if (dynamicParams == null) {
            dynamicParams = new DynamicParamDto();
        }
        Integer langId = dynamicParams.getLangId();
        if (StringUtils.isNotEmpty(queryDto.getTenantKey())) {
            dynamicParams.setTenantKey(queryDto.getTenantKey());
        }
        if (langId == null) {
            try {
                // Any failure, including a missing user id, falls back to language id 7.
                dynamicParams.setLangId(I18nLanguageUtil.getLangId(dynamicParams.getUserId().longValue()));
            } catch (Exception e) {
                dynamicParams.setLangId(7);
            }
        }
        if (StringUtils.isNotEmpty(queryDto.getPermissionType())) {
            dynamicParams.setPermissionType(queryDto.getPermissionType());
        }
        queryDto.setDynamicParams(dynamicParams);
    }

    /**
     * Keeps fields whose names appear in usedFieldSet, ignoring case, plus any field named "id" in
     * any case. Null or empty input yields an empty list.
     */
    public List<LogicField> filterLogicFields(List<LogicField> fields, Set<String> usedFieldSet) {
        if (logger.isInfoEnabled()) {
            logger.info("DataSourceLog => usedFieldSet:{},fields:{}", JSONObject.toJSONString(usedFieldSet),
                    JSONObject.toJSONString(fields));
        }
        List<LogicField> filterLogicFields = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(fields)) {
            for (LogicField field : fields) {
                String fieldName = field.getField();
                if (Util.containIgnoreCase(usedFieldSet, fieldName)) {
                    filterLogicFields.add(field);
                } else if (StringUtils.equalsIgnoreCase(fieldName, "id")) {
                    filterLogicFields.add(field);
                }
            }
        }
        return filterLogicFields;
    }

    /**
     * Turns one aggregate result row into a list of statistic maps, one per distinct field id. The
     * output order follows the grouping map, not the order of statFields.
     */
    public List<Map<String, Object>> convertStatFields(List<StatFieldDto> statFields, Map<String, Object> result) {
        List<Map<String, Object>> statFieldResults = new ArrayList<>();
        if (MapUtils.isEmpty(result)) {
            return statFieldResults;
        }
        // 重新放到新的map里
        Map<String, Object> treeResult = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // Case-insensitive copy, so "s_sum_Price" and "S_SUM_PRICE" find the same entry.
        treeResult.putAll(result);

        if (logger.isInfoEnabled()) {
            logger.info("DataSourceLog--convertStatFields--statFields:{}--result:{}", JSONObject.toJSONString(statFields), JSONObject.toJSONString(result));
        }
        // 将statFields按字段ID分类
        Map<String, List<StatFieldDto>> statFieldsMap = statFields.stream()
                .collect(Collectors.groupingBy(StatFieldDto::getFieldId));
        if (MapUtils.isNotEmpty(statFieldsMap)) {
            for (String field : statFieldsMap.keySet()) {
                List<StatFieldDto> statFieldDtos = statFieldsMap.get(field);
                StatFieldResult statFieldResult = new StatFieldResult();
                for (StatFieldDto statField : statFieldDtos) {
                    String statType;
                    String fieldId = statField.getFieldId();
                    statFieldResult.setField(fieldId);
                    AggregatorType aggregator = statField.getAggregator();
                    statType = SqlSegmentUtil.aggName(aggregator);
                    String key = "s_" + statType + "_" + fieldId;
                    // 优先取s_前缀的统计结果，没有时取agg
                    Object aggResult = treeResult.get(key) == null ? treeResult.get("agg") : treeResult.get(key);
                    String value = Util.null2String(aggResult);
                    if (aggregator == AggregatorType.DISTINCTCOUNT) {
                        statFieldResult.setDistinctCount(Util.null2String(treeResult.get("distinctCount")));
                    } else {
                        // decimalLength为-1时默认保留2位
                        int decimalLength = statField.getDecimalLength() == -1 ? 2 : statField.getDecimalLength();

                        // Only Number results are rounded; for example, 3.14159 with a length of 3
                        // gives "3.142". Text results and empty values pass through unchanged.
                        if (StringUtils.isNotEmpty(value) && aggResult instanceof Number) {
                            value = new BigDecimal(value).setScale(decimalLength, RoundingMode.HALF_UP)
                                    .stripTrailingZeros().toPlainString();
                        }
                    }
                    // Each aggregator fills its own property, so several statistics on one field
                    // end up in a single result map. Aggregators not listed are ignored.
                    switch (aggregator) {
                        case AVG:
                            statFieldResult.setAvg(value);
                            break;
                        case MAX:
                            statFieldResult.setMax(value);
                            break;
                        case MIN:
                            statFieldResult.setMin(value);
                            break;
                        case SUM:
                            statFieldResult.setSum(value);
                            break;
                        case DISTINCTCOUNT:
                            statFieldResult.setDistinctCount(value);
                            break;
                        case COUNT:
                            statFieldResult.setCount(value);
                            break;
                        default:
                            break;
                    }
                }
                // The filled bean is turned into a map before being added to the result list.
                Map<String, Object> statFieldResultMap = DsJSONUtil.convertBeanToMap(statFieldResult);
                statFieldResults.add(statFieldResultMap);
            }
        }
        return statFieldResults;
    }

    /**
     * Returns a new list, which is empty for null or empty input. Each row is copied into a
     * case-insensitive TreeMap, so keys that differ only in case collapse into one entry. For
     * example, "Name" and "NAME" become one key that keeps the first spelling and the last value
     * in iteration order.
     */
    public List<Map<String, Object>> delResultListForUpLowCase(List<Map<String, Object>> dataList) {
        List<Map<String, Object>> resultList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(dataList)) {

            //填补为null的那些部分
            List<Map<String, Object>> noNullElementList = delNullElement(dataList);
            for (Map<String, Object> dataMap : noNullElementList) {
                Map<String, Object> resultMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                resultMap.putAll(dataMap);
                resultList.add(resultMap);
            }
        }
        return resultList;
    }

    /**
     * 将为null的数据替换为各key值为""的map，追加到列表末尾
     *
     * @param list
     * @return
     */
    private List<Map<String, Object>> delNullElement(List<Map<String, Object>> list) {
        // Example: [A, null, B, null] gives [A, B, blank, blank], where each blank row has B's
        // keys with "" values. Input containing only nulls gives empty maps.
        List<Map<String, Object>> resultList = new ArrayList<>();
        Set<String> keySet = new HashSet<>();
        int index = 0;
        for (Map<String, Object> map : list) {
            if (!Objects.isNull(map)) {
                keySet = map.keySet();
                resultList.add(map);
            } else {
                index++;
            }
        }

        if(index > 0){
            for (int i = 0; i < index; i++) {
                Map<String, Object> map = new HashMap<>();
                for (String s : keySet) {
                    map.put(s, "");
                }
                resultList.add(map);
            }
        }
        return resultList;
    }

    /***
     * 字段或者别名转为字段
     * @param dataList
     * @param fieldAliasMap
     * @return
     */
    private List<Map<String, Object>> aliasToField(List<Map<String, Object>> dataList, Map<String, Object> fieldAliasMap) {
        // With no aliases the input is returned as is, so rows stay case-insensitive TreeMaps;
        // otherwise every row becomes a plain HashMap.
        if (CollectionUtils.isEmpty(dataList) || MapUtils.isEmpty(fieldAliasMap)) {
            return dataList;
        }
        List<Map<String, Object>> resultMap = new ArrayList<>();
        for (Map<String, Object> dataMap : dataList) {
            Set<String> keySet = dataMap.keySet();
            Map<String, Object> temporaryMap = new HashMap<>();
            for (String key : keySet) {
                // Alias lookup ignores case. For example, {"a1": 5} with "a1" → "price" gives
                // {"price": 5, "g_a1": 5}. With "a1" → "none_g_price" the value goes under
                // "g_price" instead. Keys without a mapping are copied unchanged.
                String value = Util.null2String(DsMapUtils.getValueByIgnoreCaseKeyMap(fieldAliasMap, key));
                if (StringUtils.isNotEmpty(value)) {
                    String noneKey = value;
                    if (noneKey.contains("none")) {
                        noneKey = StringUtils.substringAfter(noneKey, "none_");
                        temporaryMap.put(noneKey, dataMap.get(key));
                    } else if(!temporaryMap.containsKey(value)){
                        temporaryMap.put(value, dataMap.get(key));
                    }
                    temporaryMap.put("g_" + key, dataMap.get(key));
                } else {
                    temporaryMap.put(key, dataMap.get(key));
                }
            }
            resultMap.add(temporaryMap);
        }
        if (logger.isInfoEnabled()) {
            logger.info("DataSourceLog--aliasToField--处理好的Map为:{}", JSONObject.toJSONString(resultMap));
        }
        return resultMap;
    }

    /***
     * 字段转别名
     * @param dataList
     * @param fieldAliasMap
     * @return
     */
    private List<Map<String,Object>> fieldToAlias(List<Map<String, Object>> dataList, Map<String, Object> fieldAliasMap) {
        // Adds alias keys next to field keys for getListData results; the original keys are always
        // kept.
        if (CollectionUtils.isEmpty(dataList) || MapUtils.isEmpty(fieldAliasMap)) {
            return dataList;
        }
        List<Map<String, Object>> resultMap = new ArrayList<>();
        TreeMap<String,Object> reversMap = new TreeMap<>();
        Set<String> needConvertSet = new HashSet<>();
        // Reverse index from field text to alias; when two aliases share a field, the later entry
        // wins. A "none_g_x" entry also registers "g_x", so that the grouped cell can be found.
        for(Map.Entry<String,Object> entry:fieldAliasMap.entrySet()){
            String value = Util.null2String(entry.getValue());
            reversMap.put(value,entry.getKey());
            if(value.startsWith("none_g_")){
                needConvertSet.add(value.substring(5));
            }
        }
        for(Map<String,Object> dataMap:dataList){
            Set<String> keySet = dataMap.keySet();
            Map<String, Object> temporaryMap = new HashMap<>();
            for(String key:keySet){
                String tempKey = key;
                // Example: with alias "a1" → "none_g_price", the row key "g_price" is looked up as
                // "none_g_price" and its value is copied to "a1".
                if(needConvertSet.contains(key)){
                    tempKey = "none_"+key;
                }
                if(StringUtils.isNotEmpty(Util.null2String(reversMap.get(tempKey)))){
                    temporaryMap.put(Util.null2String(reversMap.get(tempKey)),dataMap.get(key));
                }
                if(StringUtils.isNotEmpty(Util.null2String(reversMap.get(key)))){
                    temporaryMap.put(Util.null2String(reversMap.get(key)),dataMap.get(key));
                }
                temporaryMap.put(key,dataMap.get(key));
            }
            resultMap.add(temporaryMap);
        }
        if(logger.isInfoEnabled()){
            logger.info("DataSourceLog--处理好的Map为:{}",JSONObject.toJSONString(resultMap));
        }
        return resultMap;
    }

    /**
     * 部门成员需要单处理一下。
     *
     * @param logicField
     */
    public List<LogicField> checkDataList(List<Map<String, Object>> datalist, LogicField logicField, String fielId) {
        // Employee organization, scope and share fields are copied with module and type fixed to
        // an hrm combination browser, so getWeaBrowserBean builds that browser. Other fields are
        // returned as the only element. A copy failure is logged and gives an empty list.
        List<LogicField> result = new ArrayList<>();
        if (FieldType.EMPLOYEEORGANIZATION.value().equalsIgnoreCase(logicField.getFieldType().value())
                || FieldType.EMPLOYEESCOPE.value().equalsIgnoreCase(logicField.getFieldType().value())
                || FieldType.EMPLOYEESHARE.value().equalsIgnoreCase(logicField.getFieldType().value())) {
            try {
                LogicField newLogicfeild = new LogicField();
                BeanUtils.copyProperties(logicField, newLogicfeild);
                Map<String, String> moduleMap = new HashMap<>();
                moduleMap.put("module", "hrm");
                moduleMap.put("type", "hrmcombination_typeAndId");
                newLogicfeild.setModuleType(moduleMap);
                result.add(newLogicfeild);
            } catch (Exception e) {
                logger.error("处理logicField error:", e);
            }
        } else {
            result.add(logicField);
        }
        if (logger.isInfoEnabled()) {
            logger.info("数据处理后的logicField :{}", DsJSONUtil.stringify(result));
        }
        return result;
    }

    /**
     * 最终结果处理
     *
     * @param dataList
     */
    private void delResultList(List<Map<String, Object>> dataList, Map<String, Object> fieldAlaisMap) {
        // Final tidy-up of each row. Every write goes to a key already in the row, so the entrySet
        // loop is not disturbed.
        for (Map<String, Object> dataMap : dataList) {
            Map<String, Object> listMap = new HashMap<>();
            for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // Every "g_" in the key is removed before the alias lookup. If the mapped field's
                // cell holds a list, that list is copied to this key, so alias and field cells
                // show the same converted value.
                String fieldName = Util.null2String(fieldAlaisMap.get(key.replace("g_", "")));
                if (StringUtils.isNotEmpty(fieldName) && dataMap.get(fieldName) != null && dataMap.get(fieldName) instanceof List) {
                    dataMap.put(key, dataMap.get(fieldName));
                }
                // listMap remembers, per lower-case key, the last value and the original spelling.
                // When a later key differs only in case, a Map value is replaced by a parsed copy
                // of the earlier value. A List value is copied to the earlier key unless that key
                // already holds a list, so "dept": "3" followed by "Dept": [...] leaves both as
                // lists.
                if (listMap.containsKey(key.toLowerCase())) {
                    if ((!(value instanceof List)) && (value instanceof Map)) {
                        dataMap.put(key, JSONObject.parseArray(JSONObject.toJSONString(listMap.get(key.toLowerCase())), Map.class));
                    }
                    // 小写和大小写都不含有key,原始为list,且重复
                    if ((!(dataMap.get(Util.null2String(listMap.get(key.toLowerCase() + "_lower"))) instanceof List)) && (value instanceof List)) {
                        dataMap.put(Util.null2String(listMap.get(key.toLowerCase() + "_lower")), JSONObject.parseArray(JSONObject.toJSONString(value), Map.class));
                    }
                }
                listMap.put(key.toLowerCase(), value);
                listMap.put(key.toLowerCase() + "_lower", key);
                dataMap.putIfAbsent(key, "");
            }
        }
    }

    /**
     * 调用自定义解析接口，解析关联类型字段。
     *
     * @param dataList
     */
    public void handleCustomBrowserData(List<Map<String, Object>> dataList) {
        // Reads the group and table ids from the thread-local, so this must run inside
        // formatDatas. Any failure, including a missing bean, is logged and the rows stay as they
        // are.
        try {
            String groupId = Util.null2String(fieldConvertUtilLocal.get().get("groupId"));
            String tableId = Util.null2String(fieldConvertUtilLocal.get().get("tableId"));
            LogicFieldService logicFieldService = (LogicFieldService) dataSourceBeanUtil.getBean(groupId, null, "LogicFieldService");
            List<LogicField> fields = logicBaseCache.getFields(tableId, groupId);
            logicFieldService.parseBrowserData(dataList, fields);
        } catch (Exception e) {
            logger.error("parseCustomBrowserDataError:", e);
        }
    }

    /**
     * Gives the key used to find a field's results in typeIdOptionMap. For the crm dictionary
     * browser, the type gets "_" plus the custom parameter "sourceModule", or "propertyType" when
     * that is empty, as in "dictionary_X". Other browsers use their type alone.
     */
    private static String delSpecialType(BrowserParam browserParam) {
        String browserType = browserParam.getBrowserType();
        String module = browserParam.getModule();

        if (StringUtils.equalsIgnoreCase(browserType, "dictionary") && StringUtils.equalsIgnoreCase(module, "crm")) {
            Map<String, Object> customParam = browserParam.getCustomParam();
            if (MapUtils.isNotEmpty(customParam)) {
                String sourceModule = StringUtils.isEmpty(Util.null2String(customParam.get("sourceModule"))) ? Util.null2String(customParam.get("propertyType")) : Util.null2String(customParam.get("sourceModule"));
                if (StringUtils.isNotEmpty(sourceModule)) {
                    browserType = browserType + "_" + sourceModule;
                }

            }
        }
        return browserType;
    }
}
