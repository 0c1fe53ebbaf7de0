/*
 * Helper component for the resource timeline that reads dataset field metadata, queries list rows
 * under the component's filters, collects employee ids from a chosen field, and builds
 * SimpleEmployee objects with avatars. The methods connect through their data shapes.
 * getEmpField's result matches the fieldMap that getListDatas expects, and the rows from
 * getListDatas match the input of getEmpIds. Dataset access goes through the DataSetService set
 * once in the constructor, and avatars come from the injected HrmCommonEmployeeService. Dataset
 * maps are read through the keys "id", "type" and "groupId".
 */
package com.zalmevel.ebuilder.coms.dev.base.utils;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.hrm.entity.HrmAvatarInfos;
import com.zalmevel.common.hrm.entity.employee.HrmEmployee;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.ebuilder.common.proxy.DataSetServiceProxy;
import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterBiz;
import com.zalmevel.ebuilder.coms.sdk.service.impl.BaseServiceImpl;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.DwQueryBuilder;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DynamicParamDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.teams.etform.base.query.SimpleItem;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 资源时间轴数据获取
 */
@Component
public class HrmEmpGroupUtil extends BaseServiceImpl {
    private static final Logger logger = LoggerFactory.getLogger(HrmEmpGroupUtil.class);

    /**
     * Taken from the proxy in the constructor and not reassigned afterwards.
     */
    private DataSetService dataSetService;


    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    public HrmEmpGroupUtil(DataSetServiceProxy dataSetServiceProxy) {
        this.dataSetService = dataSetServiceProxy.getProxy();
    }

    /**
     * 获取数据集字段
     *
     * @param dataset 数据集
     * @param user    用户对象
     * @return List<Map < String, Object>> 数据集字段
     */
    public List<Map<String, Object>> getDataSetFields(Map<String, Object> dataset, SimpleEmployee user) {
        String sourceId = Util.null2String(dataset.get("id"));
        // Must name a SourceType constant, or valueOf throws before any request is made.
        String sourceType = Util.null2String(dataset.get("type"));
        String groupId = Util.null2String(dataset.get("groupId"));

        List<Map<String, Object>> result = new ArrayList<>();
        FieldQuery fieldQuery = new FieldQuery();
        fieldQuery.setSourceId(sourceId);
        fieldQuery.setSourceType(SourceType.valueOf(sourceType));
        fieldQuery.setGroupId(groupId);
        fieldQuery.setDetailGroup(true);
        // Asks for detail groups and child fields, which the flattening loop below expects.
        fieldQuery.setNeedChild(true);
        fieldQuery.setFilter(false);
        fieldQuery.setAppId(getAppIdFromDataset(dataset));

        // Reuses a DynamicParamDto already on the query if present, otherwise attaches a new one
        // so the tenant and user settings below are sent.
        DynamicParamDto dynamicParams = fieldQuery.getDynamicParamDto();
        if (Util.isEmpty(dynamicParams)) {
            dynamicParams = new DynamicParamDto();
            fieldQuery.setDynamicParamDto(dynamicParams);
        }
        // Tenant and user id come from the given user when present, otherwise from the current
        // request context.
        dynamicParams.setTenantKey(Util.isEmpty(user) ? UserUtils.getCurrentTenantKey() : user.getTenantKey());
        dynamicParams.setUserId(Util.isEmpty(user) ? Util.getLongValue(UserUtils.getCurrentEmployeeId()) : user.getEmployeeId());
        dynamicParams.setEteamsId(UserUtils.getEteamsId());

        try {
            List<Map<String, Object>> fieldsResponse = this.dataSetService.getFields(fieldQuery);
            // Flattens one level: a field with nested "fields" contributes its children instead of
            // itself, so [a, b{fields:[b1,b2]}] yields [a, b1, b2].
            for (Map<String, Object> res : fieldsResponse) {
                List<Map<String, Object>> fieldMapList = (List<Map<String, Object>>) res.get("fields");
                for (Map<String, Object> fieldMap : fieldMapList) {
                    List<Map<String, Object>> subFields = (List<Map<String, Object>>) fieldMap.get("fields");
                    if (Util.isNotEmpty(subFields)) {
                        result.addAll(subFields);
                    } else {
                        result.add(fieldMap);
                    }
                }
            }

            return result;
        } catch (Exception e) {
            logger.error("远程接口获取字段异常", e);
            if (logger.isDebugEnabled()) {
                logger.debug("远程接口获取字段异常，请求参数：{}", JSONObject.toJSONString(fieldQuery));
            }
            throw new AppException(e, "远程接口获取字段异常");
        }
    }

    /**
     * Expects params "sourceType" to hold a SourceType object; any exception is logged and the
     * method returns null instead of throwing.
     */
    public List<Map<String, Object>> getListDatas(JSONObject params, Map<String, Object> componentConfig, Map<String, Map<String, Object>> fieldMap, SimpleEmployee user) {
        List<Map<String, Object>> result = null;
        try {
            SourceType sourceType = (SourceType) params.get("sourceType");
            List<Map<String, Object>> queryFieldList = new ArrayList<>();
            // Becomes true as soon as one requested field is not a main-table field, which makes
            // the query include detail tables.
            boolean contailDetailTable = false;
            for (String key : fieldMap.keySet()) {
                Map<String, Object> field = fieldMap.get(key);
                Map<String, Object> queryField = new HashMap<>();
                queryField.put("objId", Util.null2String(field.get("objId")));
                queryField.put("fieldId", Util.null2String(field.get("id")));
                queryField.put("fieldName", Util.null2String(field.get("name")));
                queryField.put("mainPrimaryKey", Util.getBooleanValue(Util.null2String(field.get("mainPrimaryKey"))));
                boolean mainField = Util.getBooleanValue(Util.null2String(field.get("mainField")));
                if (!mainField) {
                    contailDetailTable = true;
                }
                queryField.put("mainField", mainField);
                queryFieldList.add(queryField);
            }

            params.put("queryFields", queryFieldList);
            // The boolean argument is true only for FORM sources.
            QueryDto queryDto = DwQueryBuilder.build4DataList(params, sourceType == SourceType.FORM);
            queryDto.setContainDetailTable(contailDetailTable);

            List<Map<String, Object>> filterFields = new ArrayList<>();
            Map<String, Object> filterTree = new HashMap<>();
            Map<String, Object> conditionFilter = new HashMap<>();
            Map<String, Object> dataset = (Map<String, Object>) componentConfig.get("dataset");
            String datasetId = Util.null2String(dataset.get("id"));
            String groupId = Util.null2String(dataset.get("groupId"));

            // Inherited call that fills the three empty containers from the component config; only
            // conditionFilter is used afterwards.
            this.fillFilter(filterFields, filterTree, conditionFilter, componentConfig, "[]", datasetId, false, sourceType, groupId);


            Map<String, Object> pageFilterMap = new HashMap<>();
            // Combines the component's own filter, the condition filter and the dataset's
            // data-group filter into the query's where parameters.
            QueryFilterBiz.buildSqlWhereParamsWithQueryDto(queryDto, true,
                    new Object[]{
                            componentConfig.get("filter"),
                            MapUtils.getObject(pageFilterMap, "filter"),
                            conditionFilter,
                            getDataGroupFilter(dataset)
                    });


            Map<String, Object> originResult = this.dataSetService.getListDatas(sourceType, queryDto);
            // Only the "list" entry of the response is returned.
            result = (List<Map<String, Object>>) originResult.get("list");
        } catch (Exception e) {
            logger.error("getListDatas Error:{}", e);
        }
        return result;
    }

    /**
     * Returns dataGroupFilter.filter only when both levels are maps, otherwise null.
     */
    private static Map<String, Object> getDataGroupFilter(Map<String, Object> dataset) {
        Object dataGroupFilter = dataset.get("dataGroupFilter");
        if (dataGroupFilter instanceof Map) {
            Object filter = ((Map<String, Object>) dataGroupFilter).get("filter");
            if (filter instanceof Map) {
                return (Map<String, Object>) filter;
            }
        }
        return null;
    }

    /**
     * 获取数据集中员工分组id
     *
     * @param listDatas   数据集数据
     * @param hrmEmpField 配置员工分组指定的字段
     * @return 员工id列表
     */
    public List<Long> getEmpIds(List<Map<String, Object>> listDatas, Map<String, Object> hrmEmpField) {
        // Collects distinct ids in first-seen order, deduplicating with List.contains across all
        // rows.
        List<Long> empIds = new ArrayList<>();
        if (Util.isEmpty(listDatas)) {
            return empIds;
        }
        for (Map<String, Object> listData : listDatas) {
            String fieldName = Util.null2String(hrmEmpField.get("name"));
            Object fieldVal = listData.get(fieldName);
            if (Util.isNotEmpty(fieldVal)) {
                // A single-value field is a map carrying "id"; a multi-value field is a list
                // handled element by element.
                if (fieldVal instanceof Map) {
                    Map<String, Object> map = (Map<String, Object>) fieldVal;
                    Long value = Util.getLongValue(Util.null2String(map.get("id")));
                    if (!empIds.contains(value)) {
                        empIds.add(value);
                    }
                } else if (fieldVal instanceof List) {
                    List<Map<String, Object>> valueList = (List<Map<String, Object>>) fieldVal;
                    for (int i = 0; i < valueList.size(); i++) {
                        Object valueObj = valueList.get(i);
                        // The initial -1 is always overwritten by one of the three branches below.
                        Long val = -1L;
                        if (valueObj instanceof Map) {
                            Map<String, Object> map = (Map<String, Object>) valueObj;
                            val = Util.getLongValue(Util.null2String(map.get("id")));
                        } else if (valueObj instanceof SimpleItem) {
                            SimpleItem simpleItem = (SimpleItem) valueObj;
                            val = Util.getLongValue(simpleItem.getId());
                        } else {
                            // Any other element type is converted through its string form.
                            val = Util.getLongValue(Util.null2String(valueList.get(i)));
                        }

                        if (!empIds.contains(val)) {
                            empIds.add(val);
                        }
                    }
                }
            }
        }
        return empIds;
    }


    public List<SimpleEmployee> getSimpleEmpList(List<HrmEmployee> empList, SimpleEmployee user) {
        List<SimpleEmployee> simpleEmployeeList = new ArrayList<>();
        // Returns an empty list for empty input, before the avatar call; otherwise user must be
        // non-null for its tenant key.
        if (Util.isEmpty(empList)) {
            return simpleEmployeeList;
        }
        // Fetches avatars for all employees in one batch; an employee missing from the result gets
        // a null avatar.
        Map<Long, HrmAvatarInfos> avatarInfoMaps = this.hrmCommonEmployeeService.getAvatarByIds(empList.stream().map(HrmEmployee::getId).collect(Collectors.toList()), user.getTenantKey());
        for (HrmEmployee hrmEmployee : empList) {
            Long empId = hrmEmployee.getId();
            HrmAvatarInfos avatarInfos = avatarInfoMaps.get(empId);
            SimpleEmployee emp = new SimpleEmployee();
            emp.setId(empId);
            emp.setTenantKey(user.getTenantKey());
            emp.setUsername(hrmEmployee.getUsername());
            emp.setUserId(hrmEmployee.getUserId());
            emp.setAvatar(avatarInfos);
            simpleEmployeeList.add(emp);
        }
        return simpleEmployeeList;
    }

    /**
     * Keys fields by name: keeps the field whose name equals empFieldId ignoring case, plus every
     * field flagged mainPrimaryKey "true"; a later field with the same name replaces an earlier
     * one.
     */
    public Map<String, Map<String, Object>> getEmpField(List<Map<String, Object>> vformFields, String empFieldId) {
        Map<String, Map<String, Object>> result = new HashMap<>();
        for (Map<String, Object> vformField : vformFields) {
            String fieldName = Util.null2String(vformField.get("name"));
            if (fieldName.equalsIgnoreCase(empFieldId) || "true".equalsIgnoreCase(Util.null2String(vformField.get("mainPrimaryKey")))) {
                result.put(fieldName, vformField);
            }
        }
        return result;
    }


}
