/*
 * Loads the field definitions of data-set-backed forms and runs row, option, browser and
 * grouped-statistics queries against them through DataSetService. Field lists flow from
 * getDataSetFields, which makes a remote call or reads a per-thread cache, through getFieldMaps
 * and getVformFieldsBySourceSet. Those two normalize config, reset non-numeric ids to String
 * hashes, drop hidden fields, sort by show order and fill component keys. mergeSubFields then
 * flattens detail tables into one list. Row queries go through getListDatas, which stamps tenant
 * and user into the QueryDto, rewrites Switch conditions for eb form logic sources and returns
 * rows as case-insensitive maps. FIELDS_CACHE is shared by calls on the same thread until
 * clearCache removes it.
 */
package com.zalmevel.ebuilder.form.base.utils.vform;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.NumberUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.common.base.enumeration.result.WeaResultCodeEnum;
import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.common.component.browser.entity.BrowserEntity;
import com.zalmevel.common.component.browser.entity.BrowserParam;
import com.zalmevel.common.component.browser.entity.WeaBrowserBean;
import com.zalmevel.common.component.browser.rest.CommonBrowserService;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryDto;
import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryListDto;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.AggregatorType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DynamicParamDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupFieldsDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupStatFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.datasource.api.util.FieldConvertUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.field.FieldOptionItem;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.FieldConditionTypeDto;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.list.enums.ListStatisticsTypeEnum;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.service.thirdparty.ThirdPartyBaseUtil;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.esb.common.sdk.businessForm.dto.setting.OutFormDto;
import com.zalmevel.esb.common.sdk.formCalculation.FormatDataUtil;
import com.zalmevel.esb.common.sdk.formCalculation.formData.CustFormData;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@AopClass
public class VformUtil {
    /**
     * Matches an optional minus sign followed by digits that fill the whole string, so "42" and
     * "-7" match but "f_1" and "1.5" do not. Ids that fail this test are replaced by their String
     * hashCode when ids are reset.
     */
    public static final Pattern numberPat = Pattern.compile("^-?[0-9]+$");
    private static final Logger log = LoggerFactory.getLogger(VformUtil.class);

    /**
     * Group id that, together with source type ETEAMS, marks the SQL data set recognised by
     * checkSqlDataSet. getVformInfo compares the object's group id against the same literal to
     * fill isPhysical.
     */
    public static final String GROUP_DATA_SET = "sqlNew";
    /**
     * Group id that, under source type LOGIC, makes checkEbForm treat a source as an eb form. It
     * is also sent as the caller service name on list, count and chart queries.
     */
    public static final String GROUP_EB_FORM = "weaver-ebuilder-form-service";
    /**
     * Type value that completeFieldComponentKey treats as undecided and replaces with a type
     * derived from the field's component key; the comparison ignores case.
     */
    public static final String SQLNEW_PLACEHOLDER = "Placeholder";
    /**
     * Per-thread map from sourceId to a raw field response. getDataSetFields reads it on every
     * call and fills it only when setCache is true. Entries stay on the thread until clearCache
     * removes the whole map.
     */
    private static final ThreadLocal<Map<String, List<Map<String, Object>>>> FIELDS_CACHE = new ThreadLocal<>();

    @Autowired
    private DataSetService dataSetService;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private FieldDao fieldDao;
    @Autowired
    private FieldConvertUtil fieldConvertUtil;
    @Autowired
    private CommonBrowserService commonBrowserService;
    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;


    // -------------------------------- 表单字段相关方法

    public Map<String, VformField> getVformFieldsMap(Long objId, String tenantKey) {
        // Keys are getIdStr values. Collectors.toMap throws IllegalStateException when two fields
        // in the flattened list share an id string. An unknown objId or a form without fields
        // gives an empty map.
        List<VformField> fields = getVformFields(objId, tenantKey);
        if (Util.isEmptyList(fields)) {
            return Collections.emptyMap();
        }
        return fields.stream().collect(Collectors.toMap(VformField::getIdStr, field -> field));
    }

    /**
     * Obj is passed on to the DataSource overloads, so the field list is built from the object's
     * data-set settings. A missing object yields an empty list rather than null.
     */
    public List<VformField> getVformFields(Long objId, String tenantKey) {
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        if (Util.isEmpty(obj)) {
            return Collections.emptyList();
        }
        return getVformFields(obj);
    }

    /**
     * Returns null, not an exception, when no object exists for the id in this tenant.
     */
    public VformField getVformFieldById(String fieldId, Long objId, String tenantKey) {
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        if (Util.isEmpty(obj)) {
            return null;
        }
        return getVformFieldById(fieldId, obj);
    }

    /**
     * Searches the flattened list, sub-fields included, built for the current employee without
     * table-name suffixes. The match is on the string form of getId; the first hit wins and null
     * means no match.
     */
    public VformField getVformFieldById(String fieldId, DataSource datasource) {
        List<VformField> vformFields = getVformFields(datasource);
        return vformFields.stream()
                .filter(e -> fieldId.equals(StringUtils.toString(e.getId())))
                .findFirst()
                .orElse(null);
    }

    /**
     * Unlike the overload above, this one searches main fields only: detail-table entries are
     * filtered out and their sub-fields are never flattened in. It matches on getIdStr, and
     * isReset decides whether non-numeric ids were hashed first, so fieldId must be given in that
     * same form.
     */
    public VformField getVformFieldById(String fieldId, boolean isReset, DataSource datasource, SimpleEmployee user) {
        List<VformField> vformFields = getVformMainFields(datasource, user, isReset);
        return vformFields.stream()
                .filter(e -> fieldId.equals(StringUtils.toString(e.getIdStr())))
                .findFirst()
                .orElse(null);
    }

    /**
     * Same as the two-argument object lookup, but passes withDetailTableName so sub-field labels
     * can carry their table name.
     */
    public List<VformField> getVformFields(Long objId, boolean withDetailTableName, String tenantKey) {
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        if (Util.isEmpty(obj)) {
            return Collections.emptyList();
        }
        return getVformFields(obj, withDetailTableName);
    }

    public List<VformField> getVformFields(DataSource datasource) {
        return getVformFields(datasource, false);
    }

    public List<VformField> getVformFields(DataSource datasource, SimpleEmployee user) {
        return getVformFields(datasource, false, user);
    }

    public List<VformField> getVformFields(DataSource datasource, boolean withDetailTableName) {
        return getVformFields(datasource, withDetailTableName, UserUtils.getCurrentEmp());
    }

    /**
     * setCache is false here, so the thread cache may still be read but is never written by this
     * path.
     */
    public List<VformField> getVformFields(DataSource datasource, boolean withDetailTableName, SimpleEmployee user) {
        return getVformFields(datasource.getEbAppId(), datasource.getDsTableId(), datasource.getDsSourceType(),
                datasource.getDsGroupId(), withDetailTableName, user, false);
    }

    /**
     * Passing setCache true stores the remote response in FIELDS_CACHE, so later calls on this
     * thread for the same sourceId skip the remote query.
     */
    public List<VformField> getVformFields(DataSource datasource, boolean withDetailTableName, SimpleEmployee user, boolean setCache) {
        return getVformFields(datasource.getEbAppId(), datasource.getDsTableId(), datasource.getDsSourceType(),
                datasource.getDsGroupId(), withDetailTableName, user, setCache);
    }

    @Deprecated
    public List<VformField> getVformFields(String sourceId, String sourceType, String groupId,
                                           boolean withDetailTableName, SimpleEmployee user, boolean setCache) {
        // Always throws NotImplementedException; the overload that takes appId as its first
        // argument does the work.
        throw new NotImplementedException();
    }

    public List<VformField> getVformFields(String appId, String sourceId, String sourceType, String groupId,
                                           boolean withDetailTableName, SimpleEmployee user, boolean setCache) {
        // isResetId is fixed to true, so fields with non-numeric ids come back with hash-based
        // ids.
        return getVformFields(appId, sourceId, sourceType, groupId,withDetailTableName, user, true, setCache);
    }

    @Deprecated
    public List<VformField> getVformFields(String sourceId, String sourceType, String groupId,
                                           boolean withDetailTableName, SimpleEmployee user,
                                           boolean isResetId, boolean setCache) {
        throw new NotImplementedException();
    }

    /**
     * Central field path: raw responses from the cache or the remote service are converted,
     * filtered, sorted and given component keys, then detail tables are flattened by
     * mergeSubFields.
     */
    public List<VformField> getVformFields(String appId, String sourceId, String sourceType, String groupId,
                                           boolean withDetailTableName, SimpleEmployee user,
                                           boolean isResetId, boolean setCache) {
        List<VformField> vformFields = getDataSetVformFields(appId, sourceId, sourceType, groupId, user, isResetId, setCache);
        return mergeSubFields(vformFields, withDetailTableName);
    }

    /**
     * Works from a field response the caller already holds, so neither the remote service nor the
     * thread cache is touched. The conversion and flattening steps are the same as for remote
     * data.
     */
    public List<VformField> getVformFieldsForExp(String sourceId, String sourceType, String groupId,
                                                 boolean withDetailTableName,
                                                 List<Map<String, Object>> fieldsResponse, boolean isResetId) {
        List<VformField> fields = getVformFieldsBySourceSet(sourceId, sourceType, groupId, fieldsResponse, isResetId);
        return mergeSubFields(fields, withDetailTableName);
    }

    /**
     * Detail-table entries themselves are dropped and replaced by their sub-fields in place, while
     * main fields keep their order. The input list is read but not resized; its sub-field objects
     * are modified.
     */
    public List<VformField> mergeSubFields(List<VformField> vformFields, boolean withDetailTableName) {
        List<VformField> result = new ArrayList<>(vformFields.size());

        // 添加子表字段
        int subIndex = 0;
        // subIndex is a 1-based ordinal of detail tables in list order. It is incremented before
        // the empty check, so a table without sub-fields still uses up a number. For example, main
        // A, table D1{s1,s2}, main B, table D2{s3} gives [A, s1, s2, B, s3], with s1 and s2 at
        // index 1 and s3 at index 2.
        for (VformField field : vformFields) {
            if (field.getIsDetailtable()) {
                subIndex++;
                if (Util.isNotEmpty(field.getFields())) {
                    for (VformField subField : field.getFields()) {
                        // The sub-field objects are changed in place, so the parent's detail entry
                        // keeps the same objects, now carrying the parent id, name and table
                        // index.
                        subField.setSubFormId(field.getId());
                        subField.setSubFormName(field.getName());
                        subField.setSubFormIndex(subIndex);
                        if (withDetailTableName) {
                            // With the flag set, a label "Amount" inside a table named "orders"
                            // becomes "Amount[orders]".
                            subField.setText(subField.getText() + "[" + field.getName() + "]");
                        }
                        result.add(subField);
                    }
                }
            } else {
                result.add(field);
            }
        }
        return result;
    }

    public List<VformField> getDataSetVformFields(DataSource datasource) {
        // Uses the current employee from the request context for tenant and user.
        return getDataSetVformFields(datasource, UserUtils.getCurrentEmp());
    }

    public List<VformField> getDataSetVformFields(DataSource datasource, SimpleEmployee user) {
        // A null data source yields an empty list before any remote call.
        if (Util.isEmpty(datasource)) {
            return Collections.emptyList();
        }
        return getDataSetVformFields(datasource.getEbAppId(), datasource.getDsTableId(), datasource.getDsSourceType()
                , datasource.getDsGroupId(), user);
    }

    /**
     * 获取虚拟表获取数据源原始数据
     *
     * @param sourceId
     * @return
     */
    @Deprecated
    public List<Map<String, Object>> getDataSetFields(String sourceId, String sourceType, String groupId
            , SimpleEmployee user, boolean setCache) {
        // Always throws NotImplementedException; use the overload that takes appId first.
        throw new NotImplementedException();
    }

    /**
     * Returns the raw field response for a data set. If the thread cache holds a non-empty entry
     * for sourceId, a copy of that entry is returned; otherwise the result comes from
     * DataSetService.getFields. The cache lookup uses sourceId alone, not appId, sourceType,
     * groupId or user. A failing or empty remote response raises AppException with status 500, so
     * the result is never empty.
     */
    public List<Map<String, Object>> getDataSetFields(String appId, String sourceId, String sourceType, String groupId
            , SimpleEmployee user, boolean setCache) {
        //  读取缓存
        Map<String, List<Map<String, Object>>> map = FIELDS_CACHE.get();
        try {
            // A missing thread map or an empty cached list falls through to the remote query.
            if (Util.isNotEmpty(map)) {
                List<Map<String, Object>> fieldsResponse = map.get(sourceId);
                if (Util.isNotEmpty(fieldsResponse)) {
                    // The Gson round trip returns a detached copy. getFieldMaps writes config,
                    // oriId and id into these maps, and the copy keeps those writes out of the
                    // cached entry.
                    Gson gson = new Gson();
                    return gson.fromJson(gson.toJson(fieldsResponse), new TypeToken<List<Map<String, Object>>>() {
                    }.getType());
                }
            }
        } catch (Exception e) {
            log.error("虚拟表" + sourceId + "读缓存异常", e);
        }

        // 远程接口查询
        FieldQuery fieldQuery = new FieldQuery();
        fieldQuery.setSourceId(sourceId);
        // SourceType.valueOf runs outside any try, so an unknown or null source type throws before
        // the remote call is made.
        fieldQuery.setSourceType(SourceType.valueOf(sourceType));
        fieldQuery.setGroupId(groupId);
        fieldQuery.setDetailGroup(true);
        fieldQuery.setNeedChild(true);
        fieldQuery.setFilter(false);
        // The appId is passed through ebRuntimeHelper.handleDataSetAppId before it is sent, as the
        // other query builders in this class do.
        fieldQuery.setAppId(ebRuntimeHelper.handleDataSetAppId(appId));
        DynamicParamDto dynamicParams = fieldQuery.getDynamicParamDto();
        fieldQuery.setCustomParam(ThirdPartyBaseUtil.getEBFrontParams(fieldQuery.getCustomParam()));
        // Dynamic params are created when absent so that tenant, user and eteams id can always be
        // set on them.
        if (Util.isEmpty(dynamicParams)) {
            dynamicParams = new DynamicParamDto();
            fieldQuery.setDynamicParamDto(dynamicParams);
        }
        // Without a user, tenant and employee come from the current request context. With a user,
        // both are read from that object.
        dynamicParams.setTenantKey(Util.isEmpty(user) ? UserUtils.getCurrentTenantKey() : user.getTenantKey());
        dynamicParams.setUserId(Util.isEmpty(user) ? Util.getLongValue(UserUtils.getCurrentEmployeeId()) : user.getEmployeeId());
        dynamicParams.setEteamsId(UserUtils.getEteamsId());

        List<Map<String, Object>> fieldsResponse;
        try {
            fieldsResponse = dataSetService.getFields(fieldQuery);
        } catch (Exception e) {
            log.error("远程接口获取字段异常，请求参数：{}", JSONObject.toJSONString(fieldQuery));
            // The original exception is wrapped with status 500 and a localized message; the
            // request is logged first for diagnosis.
            throw new AppException(e, 500, SystemEnv.getHtmlLabelName(285702, "远程接口获取字段异常"));

        }
        // An empty or null response is treated as a failure too, which is why callers can rely on
        // at least one entry.
        if (Util.isEmpty(fieldsResponse)) {
            log.error("远程接口获取字段异常，请求参数：{}，返回内容：{}", JSONObject.toJSONString(fieldQuery), JSONObject.toJSONString(fieldsResponse));
            throw new AppException(500, SystemEnv.getHtmlLabelName(285702, "远程接口获取字段异常") + "，" +
                    SystemEnv.getHtmlLabelName(285704, "数据源接口返回空"));
        }

        // 设置缓存
        if (setCache) {
            try {
                map = Util.emptyOr(FIELDS_CACHE.get(), new HashMap<>());
                Gson gson = new Gson();
                map.put(sourceId, gson.fromJson(gson.toJson(fieldsResponse), new TypeToken<List<Map<String, Object>>>() {
                }.getType()));
                FIELDS_CACHE.set(map);
            } catch (Exception e) {
                // A failure while writing the cache is logged and the fetched response is still
                // returned.
                log.error("虚拟表" + sourceId + "设置缓存异常", e);
            }
        }

        return fieldsResponse;
    }

    /**
     * 获取虚拟表获取数据源带字段的信息
     *
     * @param sourceId
     * @return
     */
    @Deprecated
    public List<VformField> getDataSetVformFields(String sourceId, String sourceType, String groupId
            , SimpleEmployee user) {
        // Always throws NotImplementedException; use the overload that takes appId first.
        throw new NotImplementedException();
    }

    public List<VformField> getDataSetVformFields(String appId, String sourceId, String sourceType, String groupId
            , SimpleEmployee user) {
        // No cache write and ids are reset: non-numeric ids become hash values in the returned
        // fields.
        List<Map<String, Object>> fieldsResponse = getDataSetFields(appId, sourceId, sourceType, groupId, user, false);
        List<VformField> fields = getVformFieldsBySourceSet(sourceId, sourceType, groupId, fieldsResponse, true);
        return fields;
    }

    /**
     * 获取虚拟表获取数据源带字段的信息
     *
     * @param sourceId
     * @return
     */
    @Deprecated
    public List<VformField> getDataSetVformFields(String sourceId, String sourceType, String groupId, SimpleEmployee user
            , boolean isResetId, boolean setCache) {
        // Always throws NotImplementedException; use the overload that takes appId first.
        throw new NotImplementedException();
    }

    public List<VformField> getDataSetVformFields(String appId, String sourceId, String sourceType, String groupId
            , SimpleEmployee user, boolean isResetId, boolean setCache) {
        // Both flags are passed through: setCache controls the cache write in getDataSetFields and
        // isResetId controls id hashing during conversion.
        List<Map<String, Object>> fieldsResponse = getDataSetFields(appId, sourceId, sourceType, groupId, user, setCache);
        List<VformField> fields = getVformFieldsBySourceSet(sourceId, sourceType, groupId, fieldsResponse, isResetId);
        return fields;
    }

    /**
     * 获取虚拟表获取数据源带字段的信息
     *
     * @param sourceId
     * @return
     */
    @Deprecated
    public List<VformField> getDataSetVformFields(String sourceId, String sourceType, String groupId, SimpleEmployee user
            , boolean isResetId) {
        // Always throws NotImplementedException; use the overload that takes appId first.
        throw new NotImplementedException();
    }

    public List<VformField> getDataSetVformFields(String appId, String sourceId, String sourceType, String groupId
            , SimpleEmployee user, boolean isResetId) {
        // Delegates with setCache false, so only an existing cache entry is read.
        return getDataSetVformFields(appId, sourceId, sourceType, groupId, user, isResetId, false);
    }

    /**
     * Returns top-level non-detail fields only, because detail-table entries are dropped and their
     * sub-fields are never flattened. A null data source gives an empty list.
     */
    public List<VformField> getVformMainFields(DataSource datasource, SimpleEmployee user, boolean isReset) {
        if (Util.isEmpty(datasource)) {
            return Collections.emptyList();
        }
        return getDataSetVformFields(datasource.getEbAppId(), datasource.getDsTableId(), datasource.getDsSourceType(),
                datasource.getDsGroupId(), user, isReset).stream()
                .filter(e -> !e.getIsDetailtable())
                .collect(Collectors.toList());
    }

    /**
     * Fills in or normalizes componentKey for each top-level field in place; sub-fields inside
     * detail tables are not visited. The data set may send generic type names such as String or
     * Date, and these are mapped to ComponentType names. An explicit Placeholder type is replaced
     * by the type matching the component key.
     */
    private void completeFieldComponentKey(List<VformField> fields) {
        for (VformField field : fields) {
            String type = field.getType();
            // typec keeps the type exactly as received, before the Placeholder rewrite further
            // down can change type.
            field.setTypec(type);
            if (Util.isEmpty(field.getComponentKey())) {
                String componentKey;
                try {
                    // 类型名对应组件
                    componentKey = ComponentType.valueOf(field.getType()).name();
                } catch (Exception ignored) {
                    // 两个字段类型不一致，需兼容
                    if (Util.isEmpty(field.getType())) {
                        // A field with an empty type and no component key is skipped and left
                        // without a component key.
                        continue;
                    }
                    // Generic type names are mapped to components. For example, "Date" becomes
                    // DateComponent, and any other unknown name such as "Boolean" falls to Text.
                    switch (field.getType()) {
                        case "String":
                            componentKey = ComponentType.Text.name();
                            break;
                        case "Date":
                            componentKey = ComponentType.DateComponent.name();
                            break;
                        case "Select":
                            componentKey = ComponentType.Select.name();
                            break;
                        case "Employee":
                            componentKey = ComponentType.Employee.name();
                            break;
                        case "Number":
                            componentKey = ComponentType.NumberComponent.name();
                            break;
                        default:
                            componentKey = ComponentType.Text.name();
                            break;
                    }
                }
                field.setComponentKey(componentKey);
            } else {
                // An existing key given as a generic name is rewritten the same way as in the type
                // mapping above. Other keys, including unknown ones, are kept as they are.
                if ("String".equals(field.getComponentKey())) {
                    field.setComponentKey(ComponentType.Text.name());
                } else if ("Date".equals(field.getComponentKey())) {
                    field.setComponentKey(ComponentType.DateComponent.name());
                } else if ("Number".equals(field.getComponentKey())) {
                    field.setComponentKey(ComponentType.NumberComponent.name());
                }
                // 组件key对应类型名
                String componentKey = field.getComponentKey();
                // Only a type equal to "Placeholder", ignoring case, is rewritten. Any other type
                // is kept even if it disagrees with the component key.
                if (SQLNEW_PLACEHOLDER.equalsIgnoreCase(type)) {
                    type = FieldsUtil.getTypeFromComponentKey(componentKey);
                    field.setType(type);
                }
            }
        }
    }

    /**
     * Uses the current employee, and ids are reset because the overload used passes isResetId
     * true.
     */
    public List<VformField> getVformMainFields(DataSource datasource) {
        if (Util.isEmpty(datasource)) {
            return Collections.emptyList();
        }
        return getDataSetVformFields(datasource).stream()
                .filter(e -> !e.getIsDetailtable())
                .collect(Collectors.toList());
    }

    private List<VformField> getVformFieldsBySourceSet(DataSource datasource, List<Map<String, Object>> fieldsResponse) {
        // Takes source id, type and group from the data source and always resets ids.
        return getVformFieldsBySourceSet(datasource.getDsTableId(), datasource.getDsSourceType(), datasource.getDsGroupId(), fieldsResponse, true);
    }

    /**
     * Normalizes, in place, the maps listed under res's "fields" key and returns that same list,
     * so res must hold a list there. For each top-level field it stores config as a string and
     * records the id as received in oriId. It also normalizes sub-field configs and ids and adds a
     * browserType to otherProperties from browserParams. Top-level ids are reset only after the
     * loop.
     */
    public List<Map<String, Object>> getFieldMaps(Map<String, Object> res, boolean isResetId) {
        List<Map<String, Object>> fieldMaps = (List<Map<String, Object>>) res.get("fields");
        fieldMaps.forEach(field -> {
            // 1.处理 config 配置项
            String config = getConfigStr(field);
            field.put("config", config);
            // 记录原始id
            field.put("oriId",StringUtils.toString(field.get("id")));

            List<Map<String, Object>> subFields =  (List<Map<String, Object>>) field.get("fields");
            if(Util.isNotEmpty(subFields)){
                for (Map<String, Object> subField : subFields) {
                    config = getConfigStr(subField);
                    subField.put("config", config);

                    // A sub-field id such as "105" is kept, while "ab" is replaced by the Integer
                    // 3105, its String hashCode. The stored value is an Integer, not a String.
                    if (isResetId && !numberPat.matcher(StringUtils.toString(subField.get("id"))).find()) {
                        String id = StringUtils.toString(subField.get("id"));
                        subField.put("id", id.hashCode());
                    }
                }
            }

            // 2.处理 otherProperties 配置项
            try {
                // otherProperties is parsed with fastjson. An unparseable value throws into the
                // catch below, which logs it and leaves this field's otherProperties unchanged.
                String otherProperties = StringUtils.toString(field.get("otherProperties"));
                JSONObject otherPropertiesJson;
                if (Util.isNotEmpty(otherProperties)) {
                    otherPropertiesJson = JSONObject.parseObject(otherProperties);
                } else {
                    otherPropertiesJson = new JSONObject();
                }
                Map<String, Object> browserParams = (Map<String, Object>) field.get("browserParams");
                if (Util.isNotEmpty(browserParams)) {
                    // A browserType already in otherProperties is kept. One built from
                    // browserParams' module and type is added only when it is absent, and the
                    // result is written back as a JSON string.
                    JSONObject browserType = otherPropertiesJson.getJSONObject("browserType");
                    if (Util.isEmpty(browserType)) {
                        browserType = new JSONObject();
                        browserType.put("module", StringUtils.toString(browserParams.get("module")));
                        browserType.put("type", StringUtils.toString(browserParams.get("type")));
                        otherPropertiesJson.put("browserType",browserType);
                        otherProperties = otherPropertiesJson.toJSONString();
                        field.put("otherProperties",otherProperties);
                    }
                }
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        });
        // Same rule as for sub-fields: a top-level id "-3" stays, while "ab" becomes 3105. This
        // runs after every field's oriId has been recorded.
        if (isResetId && Util.isNotEmpty(fieldMaps)) {
            fieldMaps.forEach(e -> {
                String id = StringUtils.toString(e.get("id"));
                if (!numberPat.matcher(id).find()) {
                    e.put("id", id.hashCode());
                }
            });
        }
        return fieldMaps;
    }

    /**
     * Takes the config from the first key present, in this order: "config", then "fieldConfig",
     * then browserParams.forminfo.objId. A field with none of these gets null.
     */
    private static String getConfigStr(Map<String, Object> field) {
        String config = null;
        // 表单字段：config
        if (field.containsKey("config")) {
            // A non-string value, such as a nested map, is serialized to its fastjson text, so
            // every stored config is a string or null.
            if (!(field.get("config") instanceof String)) {
                config = JSONObject.toJSONString(field.get("config"));
            } else {
                config = StringUtils.toString(field.get("config"));
            }
            // SQL2.0字段：fieldConfig
        } else if (field.containsKey("fieldConfig")) {
            if (!(field.get("fieldConfig") instanceof String)) {
                config = JSONObject.toJSONString(field.get("fieldConfig"));
            } else {
                config = StringUtils.toString(field.get("fieldConfig"));
            }
        }else if (StringUtils.isEmpty(config) && field.containsKey("browserParams")) {
            // 单框字段：browserParams->forminfo->objId
            Map<String, Object> browserParams = (Map<String, Object>) field.get("browserParams");
            // When only browserParams.forminfo.objId is available, the config is assembled by
            // hand; for example, objId 55 gives {"sformId":"55"}. Without forminfo, or with a
            // blank objId, config stays null.
            if (browserParams.containsKey("forminfo")) {
                Map<String, Object> forminfo = (Map<String, Object>) browserParams.get("forminfo");
                String objId = StringUtils.toString(forminfo.get("objId"));
                if (StringUtils.isNotBlank(objId)) {
                    config = "{\"sformId\":\"" + objId + "\"}" ;
                }
            }
        }
        return config;
    }

    /**
     * Turns a raw response into sorted VformFields. Each element's "fields" list is normalized by
     * getFieldMaps and bound to VformField. Fields whose usage is "hidden", ignoring case, are
     * dropped before sorting, and component keys are filled only after sorting.
     */
    private List<VformField> getVformFieldsBySourceSet(String sourceId, String sourceType, String groupId
            , List<Map<String, Object>> fieldsResponse, boolean isResetId) {
        List<VformField> fields = new ArrayList<>();
        for (Map<String, Object> res : fieldsResponse) {
            // Elements of the response are processed in order and their fields concatenated, so
            // the order within the response is the starting order for the stable sort below.
            fields.addAll(BaseEntityUtil.batchConvertMapToBean(getFieldMaps(res, isResetId), VformField.class));
        }
        // 处理隐藏字段
        fields = fields.stream().filter(e -> !"hidden".equalsIgnoreCase(e.getUsage()))
                .collect(Collectors.toList());
        // 多选字段处理
        fields.forEach(e -> {
            // A null multiSelect becomes false, so consumers of these fields see a definite value.
            if (e.getMultiSelect() == null) {
                e.setMultiSelect(false);
            }
        });

        // 按showOrder排序
        fields = sortedByShowOrder(sourceId, sourceType, groupId, fields, isResetId);
        // 补充字段ComponentKey
        completeFieldComponentKey(fields);
        return fields;
    }

    private List<VformField> sortedByShowOrder(DataSource datasource, List<VformField> fields) {
        return sortedByShowOrder(datasource.getDsTableId(), datasource.getDsSourceType(),
                datasource.getDsGroupId(), fields, true);
    }

    /**
     * Assigns every field a show order and sorts by it. For eb form sources, stored orders are
     * read from fieldDao. For any other source every field gets a fallback order. For eb forms,
     * system fields are then moved to the end by id; for other sources, ids may be replaced by
     * name hashes when isResetId is set.
     */
    private List<VformField> sortedByShowOrder(String sourceId, String sourceType, String groupId, List<VformField> fields, boolean isResetId) {
        Map<Long, ModuleField> fieldMap = new HashMap<>();

        // 表单
        if (checkEbForm(sourceType, groupId)) {
            // Ids of main fields and of their sub-fields go into one list, so a single fieldDao
            // lookup covers both levels.
            List<Long> ids = fields.stream().map(VformField::getId).collect(Collectors.toList());
            fields.forEach(f -> {
                if (Util.isNotEmpty(f.getFields())) {
                    ids.addAll(f.getFields().stream().map(VformField::getId).collect(Collectors.toList()));
                }
            });
            fieldMap.putAll(fieldDao.getShowOrderByIds(ids));
        }

        // 目前仅表单读取该字段
        fields.forEach(f -> {
            // Fallback when no stored order exists: 9999 for system fields, 9998 for the rest.
            // Non-form sources have an empty fieldMap, so there every system field sorts after the
            // other fields and the rest keep their response order.
            f.setShowOrder(Util.emptyOr(fieldMap.getOrDefault(f.getId(), new ModuleField()).getShowOrder(),
                    SystemFieldEnum.checkSystemField(StringUtils.toString(f.getId())) ? 9999 : 9998));
            if (Util.isNotEmpty(f.getFields())) {
                // Sub-fields fall back to 9999 whether or not they are system fields.
                f.getFields().forEach(e -> e.setShowOrder(Util.emptyOr(fieldMap.getOrDefault(e.getId(),
                        new ModuleField()).getShowOrder(), 9999)));
            }
        });
        // Stream sorting of an ordered stream is stable, so fields with equal show order keep
        // their previous relative order.
        fields = fields.stream().sorted(Comparator.comparingInt(VformField::getShowOrder)).collect(Collectors.toList());
        fields.forEach(f -> {
            if (Util.isNotEmpty(f.getFields())) {
                // Sub-field lists are sorted within their own detail table; sorting never moves a
                // field from one table to another.
                f.setFields(f.getFields().stream().sorted(Comparator.comparingInt(VformField::getShowOrder))
                        .collect(Collectors.toList()));
            }
        });

        boolean ebVform = checkEbForm(sourceType, groupId);
        // For eb forms, system fields are pulled out and appended after all other fields in
        // ascending id order, whatever show order they were given.
        if (ebVform) {
            // 系统字段按id排序，放至非系统字段后
            List<VformField> systemFieldList = fields.stream()
                    .filter(field -> SystemFieldEnum.checkSystemField(StringUtils.toString(field.getId())))
                    .collect(Collectors.toList());
            fields = fields.stream()
                    .filter(field-> !SystemFieldEnum.checkSystemField(StringUtils.toString(field.getId())))
                    .collect(Collectors.toList());
            systemFieldList.sort(Comparator.comparing(VformField::getId));
            fields.addAll(systemFieldList);
        } else if (isResetId) {
            for (VformField vf : fields) {
                String fid = vf.getIdStr();
                // 非数字Id替换成名称的hash
                boolean isLong = NumberUtil.isLong(fid);
                // A field with id "user_name" and name "ab" gets id "3105"; numeric ids that
                // NumberUtil.isLong accepts are kept unless the check below applies.
                if (!isLong) {
                    vf.setId(StringUtils.toString(vf.getName().hashCode()));
                }

                boolean isSystemField = SystemFieldEnum.checkSystemField(fid);
                boolean isEbDataSource = VformUtil.checkEbForm(sourceType, groupId);
                // In this branch the source is never an eb form, so any system field id is also
                // replaced by the hash of the field name.
                if (!isEbDataSource && isSystemField) {
                    // 非表单数据源的系统字段也替换成名称的hash
                    vf.setId(StringUtils.toString(vf.getName().hashCode()));
                }
            }
        }
        return fields;
    }

    public List<VformField> getVformMainFields(Long objId, String tenantKey) {
        // A missing object yields an empty list; otherwise only main fields are returned and ids
        // are reset.
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        if (Util.isEmpty(obj)) {
            return Collections.emptyList();
        }
        return getVformMainFields(obj);
    }

    /**
     * Copies flattened VformFields into Field entities. The component key is taken from
     * getCompType, not from getComponentKey. objId is filled only when the data source is an Obj
     * and stays null otherwise. Sub-fields carry their subFormId from mergeSubFields.
     */
    public List<Field> getVformFieldsForFieldEntity(DataSource datasource, SimpleEmployee user) {
        List<VformField> vformFields = getVformFields(datasource, false, user);
        List<Field> result = new ArrayList<>();
        Long objId = null;
        if (datasource instanceof Obj) {
            objId = ((Obj) datasource).getId();
        }
        for (VformField vformField : vformFields) {
            Field field = new Field();
            field.setId(vformField.getId());
            field.setShowName(vformField.getText());
            field.setName(vformField.getName());
            field.setType(vformField.getType());
            field.setComponentKey(vformField.getCompType());
            field.setMultiSelect(vformField.getMultiSelect());
            field.setSubFormId(vformField.getSubFormId());
            field.setObjId(objId);
            field.setConfig(vformField.getConfig());
            field.setTypec(vformField.getTypec());
            // 条件类型
            field.setConditionType(vformField.getConditionType());
            result.add(field);
        }
        return result;
    }

    /**
     * @param datasource
     * @return
     * @deprecated 使用新方法 {@link #getVformFieldsForFieldEntity(DataSource, SimpleEmployee)} 增加传参用户
     */
    @Deprecated
    public List<Field> getVformFieldsForFieldEntity(DataSource datasource) {
        // Uses the user from UserContext instead of taking one as a parameter.
        return getVformFieldsForFieldEntity(datasource, UserContext.getCurrentUser());
    }

    public List<Field> getVformFieldsForFieldEntity(Long objId, String tenantKey) {
        // A missing object yields an empty list.
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        if (Util.isEmpty(obj)) {
            return Collections.emptyList();
        }
        return getVformFieldsForFieldEntity(obj);
    }

    public List<Field> getVformFieldsForFieldEntity(Long objId, SimpleEmployee user) {
        // The tenant is read from the user, so user must be non-null; the same user is passed on
        // for the field query.
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        if (Util.isEmpty(obj)) {
            return Collections.emptyList();
        }
        return getVformFieldsForFieldEntity(obj, user);
    }

    @WeaverCacheComInfo(
            cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).checkObj.getKey(#objId)",
            index = "{'checkVformByObjId:',#objId,#tenantKey}",
            expireTime = 14400,
            tableNames = "ebdf_obj",
            cacheModule = "EBUILDER_FORM",
            depict = "检查表单类型"
    )
    public boolean checkVformByObjId(Long objId, String tenantKey) {
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        return checkVformByObj(obj);
    }

    @WeaverCacheComInfo(
            cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).checkObj.getKey(#objId)",
            index = "{'checkVformByObjId:',#objId}",
            expireTime = 14400,
            tableNames = "ebdf_obj",
            cacheModule = "EBUILDER_FORM",
            depict = "检查表单类型"
    )
    public boolean checkVformByObjId(Long objId) {
        // Uses the tenant from the current request context; the result is cached under its own
        // index expression.
        return checkVformByObjId(objId, UserUtils.getCurrentTenantKey());
    }

    @WeaverCacheComInfo(
            cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).checkList.getKey(#listId)",
            index = "{'checkVformByListId:',#listId,#tenantKey}",
            expireTime = 14400,
            tableNames = "ebdf_obj",
            cacheModule = "EBUILDER_FORM",
            depict = "检查表单类型"
    )
    public boolean checkVformByListId(Long listId, String tenantKey) {
        // The object is resolved from a list id instead of an object id, then checked the same
        // way.
        Obj obj = objDao.getObjInfoByListId(listId, tenantKey);
        return checkVformByObj(obj);
    }

    public boolean checkVformByListId(Long listId) {
        // The tenant comes from UserContext's current user, which must be present.
        return checkVformByListId(listId, UserContext.getCurrentUser().getTenantKey());
    }

    // ------------------------------虚拟表单字段属性对象相关-----------------------------------

    public static boolean checkVformByObj(Obj obj) {
        // Returns true only when the object's tableType equals "vform", ignoring case; null gives
        // false.
        if (Util.isEmpty(obj)) {
            return false;
        }
        return "vform".equalsIgnoreCase(obj.getTableType());
    }

    public List<FieldOptionItem> getOptions(DataSource datasource, String fieldId, String fieldName) {
        // With no data source, or with both fieldId and fieldName empty, an empty mutable list is
        // returned without any remote call.
        if (Util.isEmpty(datasource) || (Util.isEmpty(fieldId) && Util.isEmpty(fieldName))) {
            return new ArrayList<>();
        }
        return getOptions(datasource.getEbAppId(), datasource.getDsTableId(), datasource.getDsSourceType()
                , datasource.getDsGroupId(), fieldId, fieldName);
    }

    @Deprecated
    public List<FieldOptionItem> getOptions(String sourceId, String sourceType, String groupId, String fieldId, String fieldName) {
        // Always throws NotImplementedException; use the overload that takes appId first.
        throw new NotImplementedException();
    }

    public List<FieldOptionItem> getOptions(String appId, String sourceId, String sourceType, String groupId,
                                            String fieldId, String fieldName) {
        // When fieldName is present and fieldId is empty or equals fieldName.hashCode(), the form
        // an id takes after reset, fieldId is replaced by the name. For example, name "ab" with id
        // "3105" matches. The query itself sends fieldName as both id and name.
        if (Util.isEmpty(fieldName)) {
            fieldName = fieldId;
        } else if (Util.isEmpty(fieldId) || fieldName.hashCode() == Util.getIntValue(fieldId)) {
            fieldId = fieldName;
        }
        FieldOptionQueryDto fieldOptionQueryDto = new FieldOptionQueryDto();
        fieldOptionQueryDto.setFieldId(fieldName);
        fieldOptionQueryDto.setFieldName(fieldName);
        fieldOptionQueryDto.setTableId(sourceId);
        fieldOptionQueryDto.setGroupId(groupId);
        // An unknown or null source type makes SourceType.valueOf throw before the remote call.
        fieldOptionQueryDto.setSourceType(SourceType.valueOf(sourceType));
        fieldOptionQueryDto.setAppId(ebRuntimeHelper.handleDataSetAppId(appId));

        List<Map<String, Object>> fieldOptions = dataSetService.getFieldOptions(fieldOptionQueryDto);
        // Each option map is bound to FieldOptionItem; the order of options is the service's
        // order.
        return BaseEntityUtil.batchConvertMapToBean(fieldOptions, FieldOptionItem.class);
    }

    public List<FieldOptionItem> getOptions(Long objId, String fieldId, String fieldName, String tenantKey) {
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        if (Util.isEmpty(obj)) {
            return Collections.emptyList();
        }
        return getOptions(obj, fieldId, fieldName);
    }

    /**
     * Builds one query per field from getIdStr and the name, without an appId. An empty field list
     * returns an empty map without a remote call.
     */
    public Map<String, List<FieldOptionItem>> getFieldOptionsList(String sourceId, String sourceType, String groupId, List<VformField> fields) {
        if (Util.isEmpty(fields)) {
            return Maps.newHashMap();
        }
        List<FieldOptionQueryDto> queryDtoList = fields.stream().map(field -> {
            FieldOptionQueryDto fieldOptionQueryDto = new FieldOptionQueryDto();
            fieldOptionQueryDto.setFieldId(field.getIdStr());
            fieldOptionQueryDto.setFieldName(field.getName());
            fieldOptionQueryDto.setTableId(sourceId);
            fieldOptionQueryDto.setGroupId(groupId);
            fieldOptionQueryDto.setSourceType(SourceType.valueOf(sourceType));
            return fieldOptionQueryDto;
        }).collect(Collectors.toList());

        return getFieldOptionsList(queryDtoList);
    }

    /**
     * Same as the overload above, but takes the table, group and source type from the data source
     * and also sets the appId after handleDataSetAppId.
     */
    public Map<String, List<FieldOptionItem>> getFieldOptionsList(DataSource dataSource, List<IField> fields) {
        if (Util.isEmpty(fields)) {
            return Maps.newHashMap();
        }
        List<FieldOptionQueryDto> queryDtoList = fields.stream().map(field -> {
            FieldOptionQueryDto fieldOptionQueryDto = new FieldOptionQueryDto();
            fieldOptionQueryDto.setFieldId(Util.null2String(field.getId()));
            fieldOptionQueryDto.setFieldName(field.getName());
            fieldOptionQueryDto.setTableId(dataSource.getDsTableId());
            fieldOptionQueryDto.setGroupId(dataSource.getDsGroupId());
            fieldOptionQueryDto.setAppId(ebRuntimeHelper.handleDataSetAppId(dataSource.getEbAppId()));
            fieldOptionQueryDto.setSourceType(SourceType.valueOf(dataSource.getDsSourceType()));
            return fieldOptionQueryDto;
        }).collect(Collectors.toList());
        
        return getFieldOptionsList(queryDtoList);
    }

    /**
     * Sends all field queries in one batch. The result map keeps whatever keys the service
     * returns, and a null or empty response gives an empty map.
     */
    public Map<String, List<FieldOptionItem>> getFieldOptionsList(List<FieldOptionQueryDto> queryDtoList) {
        FieldOptionQueryListDto fieldOptionQueryListDto = new FieldOptionQueryListDto();
        fieldOptionQueryListDto.setFieldOptionList(queryDtoList);
        Map<String, List<Map<String, Object>>> fieldOptionsList = dataSetService.getFieldOptionsList(fieldOptionQueryListDto);
        Map<String, List<FieldOptionItem>> result = new HashMap<>();
        if (Util.isEmpty(fieldOptionsList)) {
            return result;
        }
        fieldOptionsList.forEach((key, fieldOptions) -> {
            List<FieldOptionItem> fieldOptionItems = BaseEntityUtil.batchConvertMapToBean(fieldOptions, FieldOptionItem.class);
            result.put(key, fieldOptionItems);
        });
        return result;
    }

    public List<FieldOptionItem> getBrowserDatas(DataSource datasource, VformField field, List<String> ids,
                                                 SimpleEmployee user) {
        // A null data source or field gives an empty list before any browser query.
        if (Util.isEmpty(datasource) || Util.isEmpty(field)) {
            return new ArrayList<>();
        }
        List<BrowserParam> paramList = new ArrayList<>();
        List<BrowserEntity> browserList = new ArrayList<>();
        String componentKey = Util.emptyOr(field.getComponentKey(), field.getType());
        // The table id is handed to fieldConvertUtil through its thread-local. An existing
        // non-empty map gets the entry added; otherwise a new map is set.
        Map<String, String> threadLocalMap = (Map) FieldConvertUtil.fieldConvertUtilLocal.get();
        if (MapUtils.isNotEmpty(threadLocalMap)) {
            threadLocalMap.put("tableId", datasource.getDsTableId());
        } else {
            Map<String, String> tableFieldMap = new HashMap<>();
            tableFieldMap.put("tableId", datasource.getDsTableId());
            FieldConvertUtil.fieldConvertUtilLocal.set(tableFieldMap);
        }
        Map<String, Object> browserParams = field.getBrowserParams();
        Map<String, String> relateBrowserMap = new HashMap<>();
        if (Util.isNotEmpty(browserParams)) {
            relateBrowserMap.put("module", StringUtils.toString(browserParams.get("module")));
            relateBrowserMap.put("type", StringUtils.toString(browserParams.get("type")));
        }
        // relateBrowserMap is empty when the field has no browserParams, leaving the choice of
        // browser to the component key alone.
        WeaBrowserBean weaBrowserBean = fieldConvertUtil.getWeaBrowserBean(componentKey, true, relateBrowserMap);
        // The thread-local is removed right after the lookup, whether this method created it or
        // found it. Later FieldConvertUtil calls on this thread therefore see no tableId.
        FieldConvertUtil.fieldConvertUtilLocal.remove();
        BrowserParam browserParam = new BrowserParam();
        // Without a browser bean, module and browser type stay unset, so browserType below is
        // null.
        if (weaBrowserBean != null) {
            browserParam.setModule(weaBrowserBean.getModule());
            browserParam.setFromModule("ebuilder");
            browserParam.setBrowserType(weaBrowserBean.getType());
            browserParam.setUser(user);
            Map<String, Object> customParam = new HashMap<>();
            // Ebuilder components need a custom parameter. The field's formInfo wins. Otherwise a
            // SQL data set takes objId from the field config. Otherwise an Obj source gets a
            // formParam built from the field id.
            if ("Ebuilder".equalsIgnoreCase(componentKey)) {
                Map<String, Object> formInfo = field.getFormInfo();
                if (Util.isNotEmpty(formInfo)) {
                    customParam.put("formParam", formInfo);
                } else if (checkSqlDataSet(datasource)) {
                    String config = field.getConfig();
                    // A SQL data set field without config returns an empty list before any browser
                    // query.
                    if (Util.isEmpty(config)) {
                        // 无单框配置时直接返回空
                        return new ArrayList<>();
                    }
                    JSONObject configObj = JSONObject.parseObject(config);
                    Object objId = configObj.get("objId");
                    customParam.put("objId", objId);
                } else if (datasource instanceof Obj) {
                    // The formParam carries the field id, the module name and empty filter and
                    // detail lists. appId and objId are added from the config only when the config
                    // is non-empty.
                    JSONObject formParam = new JSONObject();
                    formParam.put("fieldId", field.getId());
                    formParam.put("filterItems", new ArrayList<>());
                    formParam.put("module", "ebuilderform");
                    formParam.put("dataDetails", new ArrayList<>());
                    if (Util.isNotEmpty(field.getConfig())) {
                        String configStr = Util.null2String(field.getConfig(), "{}");
                        JSONObject configObj = JSONObject.parseObject(configStr);
                        String appId = Util.null2String(configObj.get("appId"));
                        customParam.put("appId", appId);
                        Object objId = configObj.get("objId");
                        customParam.put("objId", objId);
                    }
                    customParam.put("formParam", formParam);
                }
                browserParam.setCustomParam(customParam);
            }
        }
        browserParam.setDataIds(ids);

        String browserType = browserParam.getBrowserType();

        paramList.add(browserParam);
        // A null response is treated as an empty map, and only entries under this field's browser
        // type are used.
        Map<String, List<BrowserEntity>> browserMap = (Map) Optional.ofNullable(commonBrowserService.queryBrowserByParam(paramList))
                .orElse(new HashMap<>(1));
        if (Util.isNotEmpty(browserMap.get(browserType))) {
            browserList.addAll(browserMap.get(browserType));
        }
        // Each browser entry becomes an option of its data id as a string and its display content.
        return browserList.stream().map(e -> new FieldOptionItem(StringUtils.toString(e.getDataId()),
                e.getContent())).collect(Collectors.toList());
    }

    public List<Map<String, Object>> getDataByIds(DataSource datasource, List<String> ids) {
        // Passes null fields, so the query falls back to a default field selection.
        return getDataByIds(datasource, null, ids);
    }

    public List<Map<String, Object>> getDataByIds(Obj obj, List<String> ids, SimpleEmployee user) {
        // Uses the passed user instead of the current employee for the row query.
        return getDataByIds(obj, null, ids, user);
    }

    /**
     * @description: 根据id查询某些字段信息
     * @param: datasource 数据源信息
     * @param: vformFields 字段信息
     * @param: ids 主表id
     * @return: java.util.List<java.util.Map < java.lang.String, java.lang.Object>> 字段，和所对应的值
     */
    public List<Map<String, Object>> getDataByIds(DataSource datasource, List<VformField> vformFields,
                                                  List<String> ids) {
        return getDataByIds(datasource, vformFields, ids, UserUtils.getCurrentEmp());
    }

    /**
     * @description: 根据id查询某些字段信息
     * @param: datasource 数据源信息
     * @param: vformFields 字段信息
     * @param: ids 主表id
     * @param: user 用户
     * @return: java.util.List<java.util.Map < java.lang.String, java.lang.Object>> 字段，和所对应的值
     */
    public List<Map<String, Object>> getDataByIds(DataSource datasource, List<VformField> vformFields,
                                                  List<String> ids, SimpleEmployee user) {
        // Builds an "id in" condition over the given ids and fetches matching rows in one page. It
        // always uses main fields loaded for the current employee to locate the id field. The
        // passed user is used for the row query itself.
        ConditionTreeDto condition = new ConditionTreeDto();

        List<VformField> fields = getVformMainFields(datasource);
        // Collectors.toMap keyed by name throws IllegalStateException on duplicate field names.
        // The map is then made case-insensitive so "ID" or "Id" is found as "id".
        Map<String, VformField> fieldMap = fields.stream().collect(Collectors.toMap(VformField::getName, field -> field));
        if (Util.isNotEmpty(fieldMap)) {
            fieldMap = EbuilderDBUtil.getCaseInsensitiveMap(fieldMap);
        }
        if (Util.isEmpty(vformFields)) {
            vformFields =
                    fields.stream().filter(e -> Util.isEmpty(e.getUsage()) && Util.equals(e.getUsage(), "display"))
                            .collect(Collectors.toList());
        }
        // A data source without an id field raises AppException before any query.
        VformField idField = fieldMap.get("id");
        if (Util.isEmpty(idField)) {
            log.error("当前数据源不存在ID字段，表单：{}，字段清单：{}", JSONObject.toJSONString(datasource),
                    JSONObject.toJSONString(fields));
            throw new AppException(SystemEnv.getHtmlLabelName(285703, "当前数据源不存在ID字段"));
        }
        // The condition type follows the id field's own type, so numeric and string ids are
        // compared by their declared type.
        String type = idField.getType();
        condition.setConditionType(type);
        condition.setObjId(datasource.getDsTableId());
        condition.setConditionId("id");
        condition.setFieldName("id");
        condition.setIsParent(false);
        condition.setCompareType("in");
        condition.setMainField(true);
        // The ids are joined for the in comparison; for example, ["3","7"] gives "3,7".
        condition.setConditionValue(String.join(",", ids));
        QueryDto queryDto = new QueryDto();
        queryDto.setConditionTrees(condition);
        queryDto.setConditions(Collections.emptyList());
        queryDto.setPageNo(1);
        // Rows are fetched as a single page of up to 9999, with no total count query.
        queryDto.setPageSize(9999);
        queryDto.setDataList();
        queryDto.setQueryCount(false);

        queryDto.setGroupId(datasource.getDsGroupId());
        queryDto.setTableId(datasource.getDsTableId());
        queryDto.setAppId(ebRuntimeHelper.handleDataSetAppId(datasource.getEbAppId()));

        // Each selected field becomes a QueryFieldDto of its objId and name plus its main-field
        // flag; getMainField is unboxed here, so it must be non-null.
        if (Util.isNotEmpty(vformFields)) {
            List<QueryFieldDto> queryFieldDtoList = new ArrayList<>();
            for (VformField vformField : vformFields) {
                String name = Util.null2String(vformField.getName());
                String objId = Util.null2String(vformField.getObjId());
                Util.null2String(vformField.getId());
                boolean mainField = vformField.getMainField();
                QueryFieldDto queryFieldDto = new QueryFieldDto(objId, name);
                queryFieldDto.setMainField(mainField);
                queryFieldDtoList.add(queryFieldDto);
            }
            queryDto.setQueryFields(queryFieldDtoList);
        }

        Map<String, Object> originDatas = getListDatas(datasource, queryDto, user);
        if (Util.isEmpty(originDatas)) {
            log.error("数据源查询异常。queryDto={}", JSONObject.toJSONString(queryDto));
        }
        // A missing "list" is logged and replaced by an empty list.
        List<Map<String, Object>> listDatas = (List<Map<String, Object>>) originDatas.get("list");
        if (listDatas == null) {
            log.error("数据源查询异常。queryDto={}", JSONObject.toJSONString(queryDto));
            listDatas = new ArrayList<>();
        }
        // Keys are made case-insensitive again, so callers can read "id" whatever case the source
        // uses.
        return EbuilderDBUtil.getCaseInsensitiveMapList(listDatas);
    }


    /**
     * @description: 通过id获取表单数据
     * @param: datasource
     * @param: id
     */
    public Map<String, Object> getDataById(DataSource datasource, String id) {
        // Returns only the first row found for the id, or null when there is none.
        List<Map<String, Object>> datas = getDataByIds(datasource, Collections.singletonList(id));
        if (Util.isEmpty(datas)) {
            return null;
        }
        return EbuilderDBUtil.getCaseInsensitiveMap(datas.get(0));
    }

    public Map<String, Object> getDataById(Obj obj, String id, SimpleEmployee user) {
        // Same as above, but the row query runs as the given user.
        List<Map<String, Object>> datas = getDataByIds(obj, Collections.singletonList(id), user);
        if (Util.isEmpty(datas)) {
            return null;
        }
        return EbuilderDBUtil.getCaseInsensitiveMap(datas.get(0));
    }

    /**
     * @description: 通过queryDto构建获取数据源数据结果
     */
    public Map<String, Object> getListDatas(DataSource datasource, QueryDto queryDto) {
        // Uses the current employee and requires a "list" key in the result.
        return getListDatas(datasource, queryDto, UserUtils.getCurrentEmp());
    }


    public Map<String, Object> getListDatas(DataSource datasource, QueryDto queryDto, SimpleEmployee user) {
        // checkList is true, so a response without "list" raises AppException.
        return getListDatas(datasource, queryDto, user, true);
    }


    public Map<String, Object> getListDatas(DataSource datasource, QueryDto queryDto, SimpleEmployee user, boolean checkList) {
        return getListDatas(datasource.getDsTableId(), datasource.getDsSourceType(), datasource.getDsGroupId(),
                queryDto, user, checkList);
    }

    /**
     * Prepares queryDto in place, calls the service with the caller name set and validates the
     * answer. Rows under "list" are replaced by case-insensitive copies with mainDataId filled in.
     * The same response map is returned with that entry replaced.
     */
    public Map<String, Object> getListDatas(String sourceId, String sourceType, String groupId, QueryDto queryDto,
                                            SimpleEmployee user, boolean checkList) {
        // This must run before the call, because it rewrites Switch conditions and fills tenant
        // and user into queryDto.
        handelConditionAndDynamicParam(sourceType, groupId, queryDto, user);

        Map<String, Object> originDatas;
        try {
            queryDto.setCallerServiceName(GROUP_EB_FORM);
            // Any exception from the service, including an unknown source type, is wrapped in
            // AppException after the query is logged.
            originDatas = dataSetService.getListDatas(SourceType.valueOf(sourceType), queryDto);
        } catch (Exception e) {
            log.error("数据源查询异常，queryDto={}", JSONObject.toJSONString(queryDto));
            throw new AppException(e);
        }
        if (Util.isEmpty(originDatas)) {
            log.error("数据源查询异常。queryDto={}", JSONObject.toJSONString(queryDto));
            throw new AppException(SystemEnv.getHtmlLabelName(250334, "数据源查询异常") + "，" +
                    SystemEnv.getHtmlLabelName(285704, "数据源接口返回空"));
        }

        // With checkList false, a response without "list" is returned as it is.
        if (checkList && !originDatas.containsKey("list")) {
            log.error("数据源查询异常。未返回list。queryDto={}", JSONObject.toJSONString(queryDto));
            throw new AppException(SystemEnv.getHtmlLabelName(250334, "数据源查询异常") + "，"
                    + SystemEnv.getHtmlLabelName(285705, "数据源接口List返回空"));
        }
        List<Map<String, Object>> listDatas = (List<Map<String, Object>>) originDatas.get("list");
        if (Util.isNotEmpty(listDatas)) {
            // Rows become case-insensitive maps before handleMainDataId reads "main_id", so that
            // lookup works whatever case the source uses.
            listDatas = EbuilderDBUtil.getCaseInsensitiveMapList(listDatas);
            listDatas = handleMainDataId(listDatas);
            originDatas.put("list", listDatas);
        }
        return originDatas;
    }

    // 获取列表数据前置逻辑
    private static void handelConditionAndDynamicParam(String sourceType, String groupId, QueryDto queryDto, SimpleEmployee user) {
        // 如果是表单，则判断条件列表是否存在Switch组件作为条件，如果存在则进行处理
        if (SourceType.LOGIC.name().equalsIgnoreCase(sourceType) && GROUP_EB_FORM.equals(groupId)) {
            // Only LOGIC sources in the eb form group get Switch rewriting; FORM sources, though
            // checkEbForm counts them as eb forms, are left as they are.
            handleSwitchCondition(queryDto);
        }
        DynamicParamDto dynamicParams = queryDto.getDynamicParams();
        // Dynamic params are created when absent so tenant and user can be written into them.
        if (Util.isEmpty(dynamicParams)) {
            dynamicParams = new DynamicParamDto();
            queryDto.setDynamicParams(dynamicParams);
        }
        if(Util.isNotEmpty(user)){
            UserUtils.buildTenantInfo(user.getTenantKey(),user.getEmployeeId());
        }
        // user must be non-null here, because its tenant key and employee id are copied into the
        // dynamic params.
        dynamicParams.setTenantKey(user.getTenantKey());
        dynamicParams.setUserId(user.getEmployeeId());
        dynamicParams.setEteamsId(UserUtils.getEteamsId());
    }

    /**
     * @return int
     * @description 通过queryDto构建获取数据源数据结果，只返回总行数
     **/
    public int getListDatasCount(String sourceId, String sourceType, String groupId, QueryDto queryDto, SimpleEmployee user) {
        // The same preparation as getListDatas: Switch rewriting where it applies and tenant and
        // user in the dynamic params.
        handelConditionAndDynamicParam(sourceType, groupId, queryDto, user);

        queryDto.setCallerServiceName(GROUP_EB_FORM);
        Map<String, Object> originDatas = dataSetService.getCountData(SourceType.valueOf(sourceType), queryDto);
        if (Util.isEmpty(originDatas)) {
            log.error("数据源查询异常。queryDto={}", JSONObject.toJSONString(queryDto));
            throw new AppException(SystemEnv.getHtmlLabelName(250334, "数据源查询异常"));
        }
        // The total is read from "count". When that parses to -1, "totalCount" is tried instead.
        int total = Util.getIntValue(StringUtils.toString(originDatas.get("count")));
        if (total == -1) {
            total = Util.getIntValue(StringUtils.toString(originDatas.get("totalCount")));
        }
        return total;
    }


    /**
     * Resets containDetailTable to false, then sets it to true if any query field is flagged as
     * main primary key. A null field list leaves it false.
     */
    public static void checkDetailTableField(QueryDto queryDto) {
        //表单虚拟表是否包含子表字段
        queryDto.setContainDetailTable(false);

        List<QueryFieldDto> fields = queryDto.getQueryFields();
        if (Objects.isNull(fields)) return;
        for (QueryFieldDto field : fields) {
            if (field.getMainPrimaryKey()) {
                queryDto.setContainDetailTable(true);
                break;
            }
        }
        log.info("DataSourceLog--checkDetailTableField--queryDto:{}", JSON.toJSONString(queryDto));
    }

    public static boolean checkEbForm(DataSource datasource) {
        return checkEbForm(datasource.getDsSourceType(), datasource.getDsGroupId());
    }

    /**
     * && binds tighter than ||, so any FORM source qualifies, while LOGIC qualifies only in the eb
     * form group. For example, LOGIC with group "sqlNew" gives false.
     */
    public static boolean checkEbForm(String sourceType, String groupId) {
        return SourceType.FORM.name().equalsIgnoreCase(sourceType) || SourceType.LOGIC.name().equalsIgnoreCase(sourceType) && GROUP_EB_FORM.equals(groupId);
    }

    @Deprecated
    public static boolean checkSqlDataSet(DataSource datasource) {
        return checkSqlDataSet(datasource.getDsSourceType(), datasource.getDsGroupId());
    }

    @Deprecated
    public static boolean checkSqlDataSet(String sourceType, String groupId) {
        // True only for an ETEAMS source in the "sqlNew" group, comparing the type ignoring case
        // and the group exactly.
        return SourceType.ETEAMS.name().equalsIgnoreCase(sourceType) && GROUP_DATA_SET.equals(groupId);
    }

    public Map<String, Long> getGroupStat(ConditionTreeDto condition, Obj obj, IField groupField) {
        // Source id, group, type, data permission and app id are read from the object's vform
        // settings.
        String sourceId = obj.getVformSourceId();
        String groupId = obj.getVformGroupId();
        String sourceType = obj.getVformSourceType();
        String dataPermission = obj.getVformDataPermission();
        String appId = obj.getEbAppId();
        return getGroupStat(condition, appId, sourceId, groupId, sourceType, dataPermission, groupField);
    }

    @Deprecated
    public Map<String, Long> getGroupStat(ConditionTreeDto condition, String sourceId, String groupId,
                                          String sourceType, String dataPermission, IField groupField) {
        throw new NotImplementedException();
    }

    /**
     * Counts rows per value of groupField. The same field is used both as the grouping and as the
     * counted field, with the data permission passed both as permission type and inside the data
     * config.
     */
    public Map<String, Long> getGroupStat(ConditionTreeDto condition, String appId, String sourceId, String groupId,
                                          String sourceType, String dataPermission, IField groupField) {
        String groupFieldName = groupField.getName();
        QueryDto queryDto = new QueryDto();
        queryDto.setGroupId(groupId);
        queryDto.setTableId(sourceId);
        queryDto.setAppId(ebRuntimeHelper.handleDataSetAppId(appId));
        Map<String, Object> ebuilderDataConfig = new HashMap<>();
        Map<String, Object> dataSetup = new HashMap<>();
        ebuilderDataConfig.put("dataSetup", dataSetup);
        ebuilderDataConfig.put("type", sourceType);
        dataSetup.put("dataPermission", dataPermission);
        queryDto.setPermissionType(dataPermission);
        queryDto.setEbuilderDataConfig(ebuilderDataConfig);
        queryDto.setPageNo(1);
        // Only the first page of 200 groups is requested.
        queryDto.setPageSize(200);
        GroupFieldsDto groupFieldDto = new GroupFieldsDto();
        groupFieldDto.setFieldId(groupFieldName);
        groupFieldDto.setFieldName(groupFieldName);
        groupFieldDto.setObjId(sourceId);
        groupFieldDto.setFieldType(groupField.getType());
        queryDto.setGroupFields(Collections.singletonList(groupFieldDto));
        GroupStatFieldDto groupStatFieldDto = new GroupStatFieldDto();
        groupStatFieldDto.setObjId(sourceId);
        groupStatFieldDto.setAggregator(AggregatorType.COUNT.toString());
        groupStatFieldDto.setFieldId(groupFieldName);
        groupStatFieldDto.setFieldName(groupFieldName);
        queryDto.setGroupStatFields(Collections.singletonList(groupStatFieldDto));
        // A null condition, or a parent with no condition string and no children, is replaced by a
        // fresh ConditionTreeDto; a null isParent is treated as true. The method then queries with
        // that empty condition instead of the empty parent.
        if (Util.isEmpty(condition)
                || (Util.isNotEmpty(condition))
                && Util.emptyOr(condition.getIsParent(), true)
                && Util.isEmpty(condition.getConditionStr())
                && Util.isEmpty(condition.getConditionList())) {
            condition = new ConditionTreeDto();
        }
        queryDto.setConditionTrees(condition);
        return getGroupStat(queryDto, sourceType, groupField);
    }

    public Map<String, Long> getGroupStat(QueryDto queryDto, String sourceType,
                                          IField groupField) {
        // The counted field is the group field, keys are option ids, and the aggregation is count.
        return getGroupStat(queryDto, sourceType, groupField, groupField, true,
                ListStatisticsTypeEnum.count.getId());
    }

    /**
     * Sums chart rows into a map from option key to total. Row keys follow "g_" plus the group
     * field name and "s_" plus aggregation, "_" and the stat field name. For example, group
     * "status" with aggregation "count" reads "g_status" and "s_count_status". Any exception is
     * logged, and the totals gathered so far are returned.
     */
    public Map<String, Long> getGroupStat(QueryDto queryDto,
                                          String sourceType,
                                          IField groupField,
                                          IField statField,
                                          boolean idAsKey,
                                          String aggregation) {
        String groupFieldName = groupField.getName();
        String statFieldName = statField.getName();
        Map<String, Long> groupStatMap = new HashMap<>();
        try {
            queryDto.setCallerServiceName(GROUP_EB_FORM);
            List<Map<String, Object>> statDatas = dataSetService.getChartDatas(SourceType.valueOf(sourceType), queryDto);
            for (Map<String, Object> statData : statDatas) {
                Object o = statData.get("g_" + groupFieldName);
                Object totalObj = statData.get("s_" + aggregation + "_" + statFieldName);
                // A missing or unparseable total counts as 0.
                Long total = Util.getLongValue(StringUtils.toString(totalObj), 0L);
                // A map group value is keyed by its id or name, depending on idAsKey, and totals
                // for the same key are added up across rows.
                if (o instanceof Map) {
                    String optionKey = StringUtils.toString(((Map<String, Object>) o).get(idAsKey ? "id" : "name"));
                    Long preTotal = Util.getLongValue(groupStatMap.get(optionKey), 0L);
                    groupStatMap.put(optionKey, total + preTotal);
                } else if (o instanceof List && Util.isNotEmpty(o)) {
                    for (Object oe : (List) o) {
                        String optionKey = StringUtils.toString(((Map<String, Object>) oe).get(idAsKey ? "id" : "name"));
                        Long preTotal = Util.getLongValue(groupStatMap.get(optionKey), 0L);
                        groupStatMap.put(optionKey, total + preTotal);
                    }
                } else if (StringUtils.toString(o).contains(",")) {
                    for (String oe : StringUtils.toString(o).split(",")) {
                        String optionId = oe;
                        Long preTotal = Util.getLongValue(groupStatMap.get(optionId), 0L);
                        groupStatMap.put(optionId, total + preTotal);
                    }
                } else {
                    String optionId = StringUtils.toString(o);
                    // An empty group value with a non-empty total is counted under the key "-2".
                    if (Util.isEmpty(optionId) && Util.isNotEmpty(totalObj)) {
                        optionId = "-2";
                    }
                    Long preTotal = Util.getLongValue(groupStatMap.get(optionId), 0L);
                    groupStatMap.put(optionId, total + preTotal);
                }
            }
        } catch (Exception e) {
            log.error("数据源统计异常", e);
        }
        return groupStatMap;
    }

    /**
     * 统计字段需要处理成double，然后进行相加处理
     *
     * @param queryDto
     * @param sourceType
     * @param groupField
     * @param statField
     * @param idAsKey    : key是否是id还是name
     * @param aggregation
     * @return
     */
    public Map<String, Double> getGroupStatForDouble(QueryDto queryDto, String sourceType, IField groupField, IField statField,
                                          boolean idAsKey, String aggregation) {
        log.info("处理数据的传参1为：{}",JSONObject.toJSONString(queryDto));
        log.info("处理数据的传参2为：{}",JSONObject.toJSONString(sourceType));
        log.info("处理数据的传参3为：{}",JSONObject.toJSONString(groupField));
        log.info("处理数据的传参4为：{}",JSONObject.toJSONString(statField));
        log.info("处理数据的传参5为：{}",JSONObject.toJSONString(idAsKey));
        log.info("处理数据的传参6为：{}",JSONObject.toJSONString(aggregation));
        // Works like getGroupStat but sums totals as doubles, skips rows without a total and does
        // not set the caller service name. With idAsKey false, every plain scalar group value is
        // summed under one localized label instead of its own key.
        String groupFieldName = groupField.getName();
        String statFieldName = statField.getName();
        Map<String, Double> groupStatMap = new HashMap<>();
        try {
            List<Map<String, Object>> statDatas = dataSetService.getChartDatas(SourceType.valueOf(sourceType), queryDto);
            log.info("查询的statDatas为：{}",JSONObject.toJSONString(statDatas));
            for (Map<String, Object> statData : statDatas) {
                Object o = statData.get("g_" + groupFieldName);
                Object totalObj = statData.get("s_" + aggregation + "_" + statFieldName);
                // Rows whose total is null are skipped entirely, so they add nothing to any key.
                if(totalObj == null){
                    continue;
                }
                Double total = Util.getDoubleValue(StringUtils.toString(totalObj), 0D);
                log.info("循环的参数total为：{}",JSONObject.toJSONString(o));
                if (o instanceof Map) {
                    log.info("循环的参数o为：{}",JSONObject.toJSONString(o));
                    log.info("循环的参数totalObj为：{}",JSONObject.toJSONString(totalObj));
                    String optionKey = StringUtils.toString(((Map<String, Object>) o).get(idAsKey ? "id" : "name"));
                    Double preTotal = Util.emptyOr(groupStatMap.get(optionKey), 0D);
                    groupStatMap.put(optionKey, total + preTotal);
                } else if (o instanceof List && Util.isNotEmpty(o)) {
                    log.info("否则循环的参数o为：{}",JSONObject.toJSONString(o));
                    log.info("否则循环的参数totalObj为：{}",JSONObject.toJSONString(totalObj));
                    for (Object oe : (List) o) {
                        String optionKey = StringUtils.toString(((Map<String, Object>) oe).get(idAsKey ? "id" : "name"));
                        Double preTotal = Util.emptyOr(groupStatMap.get(optionKey), 0D);
                        groupStatMap.put(optionKey, total + preTotal);
                    }
                } else if (StringUtils.toString(o).contains(",")) {
                    log.info("否则2循环的参数o为：{}",JSONObject.toJSONString(o));
                    log.info("否则2循环的参数totalObj为：{}",JSONObject.toJSONString(totalObj));
                    for (String oe : StringUtils.toString(o).split(",")) {
                        String optionId = oe;
                        Double preTotal = Util.emptyOr(groupStatMap.get(optionId), 0D);
                        groupStatMap.put(optionId, total + preTotal);
                    }
                } else {
                    log.info("否则3循环的参数o为：{}",JSONObject.toJSONString(o));
                    log.info("否则3循环的参数totalObj为：{}",JSONObject.toJSONString(totalObj));
                    String optionId = StringUtils.toString(o);
                    if (Util.isEmpty(optionId) && Util.isNotEmpty(totalObj)) {
                        optionId = "-2";
                    }
                    // With idAsKey false, every scalar group value, empty or not, goes under the
                    // same localized label.
                    String optionKey =  idAsKey ? optionId : SystemEnv.getHtmlLabelName(92003,"未分组");
                    Double preTotal = Util.emptyOr(groupStatMap.get(optionKey), 0D);
                    groupStatMap.put(optionKey, total + preTotal);
                }
            }
        } catch (Exception e) {
            log.error("数据源统计异常", e);
        }
        log.info("查询的groupStatMap为：{}",JSONObject.toJSONString(groupStatMap));
        return groupStatMap;
    }

    public void clearCache() {
        // Removes the whole thread map, dropping all cached field responses for this thread.
        FIELDS_CACHE.remove();
    }

    /**
     * Maps two report service groups to their browser modules, comparing ignoring case; any other
     * group, including null, gives "ebuilderform".
     */
    public static String getBrowserModule(String sourceGroup) {
        String module;
        if ("weaver-formreport-service".equalsIgnoreCase(sourceGroup)) {
            module = "formdatareport";
        } else if ("weaver-workflow-report-serviceworkflowreport".equalsIgnoreCase(sourceGroup)) {
            module = "workflow";
        } else {
            module = "ebuilderform";
        }
        return module;
    }

    /**
     * 处理queryDto条件列表中作为条件的Switch组件。
     * <p>
     * 1. 等于0、不等于1 => 原条件 or 为空
     * <p>
     * 2. 不等于0 => 等于1
     *
     * @param queryDto
     */
    public static void handleSwitchCondition(QueryDto queryDto) {
        // Only the children of the root are visited, recursively; the root node itself is never
        // rewritten. A null tree or empty child list returns at once.
        ConditionTreeDto conditionTreeDto = queryDto.getConditionTrees();
        if (conditionTreeDto == null || CollectionUtils.isEmpty(conditionTreeDto.getConditionList())) return;
        List<ConditionTreeDto> conditionList = conditionTreeDto.getConditionList();
        for (ConditionTreeDto treeDto : conditionList) {
            handleSwitchConditionData(treeDto);
        }
    }

    public static void handleSwitchConditionData(ConditionTreeDto conditionTreeDto) {
        // isParent is unboxed here, so it must be non-null. Parent nodes recurse into their
        // children, which must be non-null.
        boolean isParent = conditionTreeDto.getIsParent();
        if (isParent) {
            List<ConditionTreeDto> conditionList = conditionTreeDto.getConditionList();
            for (ConditionTreeDto treeDto : conditionList) {
                handleSwitchConditionData(treeDto);
            }
        } else {
            String conditionType = conditionTreeDto.getConditionType();
            //条件比较符
            String compareType = conditionTreeDto.getCompareType();
            String conditionValue = conditionTreeDto.getConditionValue();
            if (Util.equalsIgnoreCase(conditionType, "Switch")) {
                // 等于0、不等于1 => 原条件 or 为空
                if ((compareType.equals("eq") && conditionValue.equals("0")) || (compareType.equals("neq") && conditionValue.equals("1"))) {
                    List<ConditionTreeDto> conditionTreeDtoList = new ArrayList<>(2);
                    // 保持原条件
                    ConditionTreeDto oldCondition = BeanUtil.copyProperties(conditionTreeDto, ConditionTreeDto.class);
                    ConditionTreeDto orCondition = BeanUtil.copyProperties(conditionTreeDto, ConditionTreeDto.class);
                    orCondition.setCompareType("isNull");
                    orCondition.setConditionValue("");
                    conditionTreeDtoList.add(oldCondition);
                    conditionTreeDtoList.add(orCondition);
                    conditionTreeDto.setConditionList(conditionTreeDtoList);
                    // The node becomes a parent whose children are joined by relationship "0", and
                    // its own compare fields stay set.
                    conditionTreeDto.setRelationship("0");
                    conditionTreeDto.setIsParent(true);
                }

                // 不等于0 => 等于1
                if (compareType.equals("neq") && conditionValue.equals("0")) {
                    conditionTreeDto.setCompareType("eq");
                    conditionTreeDto.setConditionValue("1");
                }
            }
        }
    }

    /**
     * 获取数据值
     *
     * @param value
     * @return
     */
    public static String getDataStr(Object value) {
        // Collections are joined with commas, using "name" for map elements. For example,
        // [{name:"A"},"B"] gives "A,B"; a single map gives its name, and any other value its
        // string form.
        String valueName;
        if (value instanceof Collection) {
            List<String> valueStrList = new ArrayList<>();
            Collection<Object> valueList = (Collection<Object>) value;
            for (Object valueObj : valueList) {
                if (valueObj instanceof Map) {
                    Map<String, Object> valueMap = (Map<String, Object>) valueObj;
                    valueStrList.add(StringUtils.toString(valueMap.get("name")));
                } else {
                    valueStrList.add(StringUtils.toString(valueObj));
                }
            }
            valueName = String.join(",", valueStrList);
        } else if (value instanceof Map) {
            Map<String, Object> valueMap = (Map<String, Object>) value;
            valueName = StringUtils.toString(valueMap.get("name"));
        } else {
            valueName = StringUtils.toString(value);
        }
        return valueName;
    }

    public Map<String, Object> buildVformEsbCondition(String esbConditionData) {
        // An empty input gives an empty map. Otherwise system variables are replaced first, then
        // the JSON is bound to OutFormDto and evaluated with an empty custom data set.
        Map<String, Object> esbCondition = new HashMap<>();
        if (Util.isNotEmpty(esbConditionData)) {
            // 系统变量处理
            esbConditionData = SystemVariableParser.parse(esbConditionData);

            // 渲染获取变量
            OutFormDto outFormDto = JSON.parseObject(esbConditionData, OutFormDto.class);

            // 渲染值变量
            CustFormData esbCustomParam = new CustFormData();
            // 处理自定义参数
            esbCondition = FormatDataUtil.triggerData(outFormDto, esbCustomParam);
        }
        return esbCondition;
    }

    /**
     * 通过表单对象，获取表单处理信息
     *
     * @param obj
     * @return
     */
    public static Map<String, String> getVformInfo(Obj obj) {
        // Returns an empty map for null or non-vform objects. Otherwise it holds the vform source
        // type, group, source id and app id as strings, plus isPhysical, which is true when the
        // group id equals "sqlNew" ignoring case.
        if (Util.isEmpty(obj) || !checkVformByObj(obj)) {
            return Maps.newHashMap();
        }
        Map<String, String> vformInfo = Maps.newHashMapWithExpectedSize(3);
        vformInfo.put("vformSourceType", Util.null2String(obj.getVformSourceType()));
        vformInfo.put("vformGroupId", Util.null2String(obj.getVformGroupId()));
        vformInfo.put("vformSourceId", Util.null2String(obj.getVformSourceId()));
        vformInfo.put("vformAppId", Util.null2String(obj.getVformAppId()));
        vformInfo.put("isPhysical", Util.null2String("sqlNew".equalsIgnoreCase(obj.getVformGroupId())));
        return vformInfo;
    }

    // 处理主表id
    private List<Map<String, Object>> handleMainDataId(List<Map<String, Object>> listDatas) {
        // Copies "main_id" into "mainDataId" on each row that lacks that key; null rows are
        // skipped. A row without main_id gets a null mainDataId, and an existing mainDataId is
        // kept.
        if (Util.isEmpty(listDatas)) {
            return listDatas;
        }
        for (Map<String, Object> listData : listDatas) {
            if (listData == null) {
                continue;
            }
            Object mainId = listData.get("main_id");
            if (!listData.containsKey("mainDataId")) {
                listData.put("mainDataId", mainId);
            }
        }
        return listDatas;
    }

    /**
     * 根据数据结构获取可用的条件类型
     *
     * @param conditionTypeDtos
     * @return
     */
    public static List<FilterConditionTypeEnum> getConditionTypeByDto(List<FieldConditionTypeDto> conditionTypeDtos) {
        // Disabled entries are skipped, and the remaining ids are mapped through
        // getFilterConditionTypeEnum in input order. A null or empty input gives a new empty list.
        if (Util.isEmpty(conditionTypeDtos)) {
            return new ArrayList<>();
        }
        List<FilterConditionTypeEnum> result = new ArrayList<>(conditionTypeDtos.size());
        for (FieldConditionTypeDto conditionTypeDto : conditionTypeDtos) {
            if (!conditionTypeDto.isDisabled()) {
                FilterConditionTypeEnum conditionType = FilterConditionTypeEnum.getFilterConditionTypeEnum(conditionTypeDto.getId());
                result.add(conditionType);
            }
        }
        return result;
    }

    /**
     * @Description: 剔除查询字段
     * @param: vformFields
     * @param: dataSource
     */
    public List<VformField> fieldsFilterQuery(List<VformField> vformFields, DataSource dataSource) {
        // Drops fields whose usage is "query", ignoring case; a null or empty input is returned as
        // it is.
        if(vformFields == null || vformFields.size() == 0){
            return vformFields;
        }
        vformFields = vformFields.stream().filter( e -> !("query").equalsIgnoreCase(e.getUsage()))
                .collect(Collectors.toList());
        return vformFields;
    }

    /**
     * @Description: 剔除显示字段
     * @param: vformFields
     * @param: dataSource
     */
    public List<VformField> fieldsFilterDisplay(List<VformField> vformFields, DataSource dataSource) {
        // Drops fields whose usage is "display", ignoring case; a null or empty input is returned
        // as it is.
        if(vformFields == null || vformFields.size() == 0){
            return vformFields;
        }
        vformFields = vformFields.stream().filter( e -> !("display").equalsIgnoreCase(e.getUsage()))
                .collect(Collectors.toList());
        return vformFields;
    }

    /**
     * @Description: 校验是否存在id
     * @param: obj
     */
    public void checkIdFieldByObj(Obj obj, SimpleEmployee user){
        // The field list is loaded through the current employee's context, not the user parameter.
        List<VformField> vformFields = getDataSetVformFields(obj);
        checkIdField(vformFields);
    }

    /**
     * Throws AppException unless some field is named "id", ignoring case; an empty list throws as
     * well.
     */
    public void checkIdField(List<VformField> vformFields){
        boolean isExistenceId = false;
        for(VformField vformField : vformFields){
            String namef = vformField.getName();
            if("id".equalsIgnoreCase(namef)){
                isExistenceId = true;
                break;
            }
        }
        if(!isExistenceId){
            throw new AppException(WeaResultCodeEnum.ERROR.getCode(),
                    SystemEnv.getHtmlLabelName(264241,"当前数据源不存在\"ID\"字段，请联系管理员检查数据源，并添加数字类型且唯一的\"ID\"字段！"));
        }
    }

    public void checkIdValue(List<Map<String, Object>> listDatas){
        Map<String,String> idVm = new HashMap<>();
        String regex = ".*[^\\d].*";
        Pattern.compile(regex);
        for(Map<String,Object> listData : listDatas){
            String idValue = Util.null2String(listData.get("id"));
            // Any row with a null or empty id raises AppException at once, before later rows are
            // checked.
            if(StringUtils.isEmpty(idValue)  ){
                throw new AppException(WeaResultCodeEnum.ERROR.getCode(),
                        SystemEnv.getHtmlLabelName(264244,"当前数据，ID存在存在空值，请联系管理员检查数据源，并确保ID字段不为空！"));
            }

            // Rows are told apart by id joined with DATA_INDEX, which defaults to 1 when missing.
            // For example, id "12" with DATA_INDEX 3 gives "123", while two rows with id "12" and
            // no index both give "121" and raise AppException.
            String dataIndexStr = Util.null2String(listData.get("DATA_INDEX"));
            Long dataIndex = Util.getLongValue(dataIndexStr,1L);
            String idValuen = idValue + dataIndex;
            String m = idVm.get(idValuen);
            if(m == null) {
                idVm.put(idValuen, idValue);
                continue;
            }
            throw new AppException(WeaResultCodeEnum.ERROR.getCode(),
                    SystemEnv.getHtmlLabelName(264243,"当前数据，ID存在重复数据，请联系管理员检查数据源，并确保ID字段数据唯一，重复值为：") + idValue);
        }
    }

    public boolean checkIsPhysical(DataSource datasource) {
        // Returns true only when the data source's physical flag is exactly 1; null or any other
        // value gives false.
        Integer isIsPhysical = datasource.getDsIsPhysical();
        if(isIsPhysical == null || isIsPhysical != 1){
            return false;
        }
        return true;
    }

    private Map<String, Object> getDataSourceinfo(String groupId,String sourceType,String tableId,String appId){
        // Asks the data set service for the first matching data set in a one-row page. It returns
        // that record as a map, or null when the page or its records are missing.
        TableQuery tableQuery = new TableQuery();
        tableQuery.setGroupId(groupId);
        tableQuery.setSourceType(SourceType.valueOf(sourceType));
        tableQuery.setTableId(tableId);
        appId = ebRuntimeHelper.handleDataSetAppId(appId);
        tableQuery.setAppId(appId);
        tableQuery.setName("");
        tableQuery.setPageNo(1);
        tableQuery.setPageSize(1);
        Map<String, Object> dataSourcePage = dataSetService.getDataSetsByPage(tableQuery);
        if(dataSourcePage == null){
            return null;
        }
        List<Object> records = (List<Object>) dataSourcePage.get("records");
        if(Util.isEmpty(records)){
            return null;
        }
        Map<String, Object> dataSourceinfo = (Map<String, Object>) records.get(0);
        return dataSourceinfo;
    }

    public Map<String, String> getVformInfoNew(Obj obj) {
        // Like getVformInfo, but without vformAppId. isPhysical comes from the object's physical
        // flag via checkIsPhysical instead of from the group id.
        if (Util.isEmpty(obj) || !VformUtil.checkVformByObj(obj)) {
            return Maps.newHashMap();
        }
        Map<String, String> vformInfo = Maps.newHashMapWithExpectedSize(3);
        vformInfo.put("vformSourceType", Util.null2String(obj.getVformSourceType()));
        vformInfo.put("vformGroupId", Util.null2String(obj.getVformGroupId()));
        vformInfo.put("vformSourceId", Util.null2String(obj.getVformSourceId()));
        boolean isPhysical = checkIsPhysical(obj);
        vformInfo.put("isPhysical", Util.null2String(isPhysical));
        return vformInfo;
    }
}
