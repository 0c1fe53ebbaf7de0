package com.zalmevel.ebuilder.form.base.utils.physicaltable;
import com.baomidou.mybatisplus.annotation.DbType;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.ebuilder.datasource.api.util.ebform.EbFormCheckTableType;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.group.GroupDao;
import com.zalmevel.ebuilder.form.base.dao.permission.RightSqlDao;
import com.zalmevel.ebuilder.form.base.dto.view.PhysicalListFilterDto;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.base.utils.SearchParamUtil;
import com.zalmevel.ebuilder.form.base.utils.SqlEscapeUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.common.constant.ListFilterConstants;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilter;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroup;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroupSet;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fieldinterface.impl.CascaderFieldServiceImpl;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldStaticUtils;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@AopClass
public class PhysicalTableUtil implements EbFormCheckTableType {


    @Autowired
    private RightUtil rightUtil;

    @Autowired
    private com.zalmevel.ebuilder.form.base.dao.permission.RightSqlDao rightSqlDao;

    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;

    @Autowired
    private GroupDao groupDao;

    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    @Autowired
    private PhysicalTableRightSqlUtil physicalTableRightSqlUtil;

    @Autowired
    private PhysicalTableFieldsUtil physicalTableFieldsUtil;

    @Autowired
    private FieldPublicDao fieldPublicDao;



    /**
     * 返回分组查询的条件语句
     */
    public String getGroupConditionSqlNew(Map<String, String> fieldColumnNameMap, Map<String, List<String>> groupFields, com.zalmevel.ebuilder.form.common.entity.list.List listInfo, SimpleEmployee user, List<Map<String, Object>> paramsMap) {
        String sql = "";
        String tenantKey = user.getTenantKey();
        if (Util.isEmpty(groupFields)) {
            return sql;
        }

        List<ListGroup> groups = groupDao.getByListId(listInfo.getId(), tenantKey, 1, 0);
        if (Util.isEmpty(groups)) {
            return sql;
        }
        Map<String,Object> customGroupFields = new HashMap<>(groupFields);
        Map<String, Object> groupCustomParams = rightUtil.getGroupCustomParams(customGroupFields, tenantKey, listInfo.getId());
        List<ListGroupSet> groupCustomSets = rightUtil.getGroupCustomSets(listInfo.getId(), tenantKey);
        if (Util.isNotEmpty(groupCustomSets)) {
            String customConditionsSql = physicalTableRightSqlUtil.getCustomConditionsSql(listInfo.getObjId(), user, groupCustomSets, groupCustomParams, true, customGroupFields, "and", listInfo.getId());
            if (Util.isNotEmpty(customConditionsSql)) {
                sql += " and " + customConditionsSql;
            }
        }
        groupFields.keySet().removeAll(groupFields.keySet().stream().filter(e->e.startsWith("GroupCustom")).collect(Collectors.toSet()));
        if (Util.isEmpty(groupFields)) {
            return sql;
        }
        List<Field> fieldInfoByIds = fieldPublicDao.getFieldInfoByIds(listInfo.getObjId(), groups.stream().map(ListGroup::getGroupField).collect(Collectors.toList()), user);
        fieldInfoByIds.forEach(e->{
            if(!ListComponentKeyUtil.isSysField(e.getId())){
                e.setName(fieldColumnNameMap.get(Util.null2String(e.getId())));
            }
        });
        List<String> searchForDepartmentFields = new ArrayList<>();
        Map<String, Field> fieldMap = fieldInfoByIds.stream().collect(Collectors.toMap((fieldItem) -> "field_" + fieldItem.getId(), e -> e));
        if (!"1".equals(Util.null2String(listInfo.getSubFormMain()))) {
            groups = groups.stream().filter(entity -> {
                Long groupFieldId = entity.getGroupField();
                if (Util.equals(groupFieldId, -1L)) {
                    return true;
                }
                Field groupField = fieldMap.getOrDefault("field_" + groupFieldId, new Field());
                return Util.isEmpty(groupField.getSubFormId());
            }).collect(Collectors.toList());
        }
        List<Long> groupFieldIds = groups.stream().map(ListGroup::getGroupField).collect(Collectors.toList());
        List<String> willRmKey = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : groupFields.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith("searchType_") && Util.isNotEmpty(entry.getValue())) {
                if ("department".equals(entry.getValue().get(0))) { //部门
                    searchForDepartmentFields.add(key.replace("searchType_", ""));
                }
                willRmKey.add(key);
            }
        }
        willRmKey.forEach(groupFields::remove);
        //entry: key 为 field_ + 分组字段id, value 为所选分组值
        for (Map.Entry<String, List<String>> entry : groupFields.entrySet()) {
            String fieldName = entry.getKey();
            String fieldId = fieldName.replace("field_", "");
            String fieldDbName = fieldColumnNameMap.get(fieldId);
            Field field = fieldMap.get(fieldName);

            List<String> optionIds;
            if (field != null && ComponentKeyAndDesc.isCascadeField(field.getComponentKey())) {
                optionIds = CascaderFieldServiceImpl.formatCascaderGroupSearchParam(entry.getValue());
            } else {
                optionIds = getOptionsForDepartment(user, searchForDepartmentFields, fieldName, entry.getValue());
            }

            if (Util.isEmpty(field) || !groupFieldIds.contains(field.getId()) || Util.isEmpty(optionIds) || optionIds.contains("-1")) {
                continue;
            }
            String preFix = "form_table_data";
            if (SystemFieldEnum.checkSystemField(fieldId)) {
                preFix = "form_table_data";
                fieldDbName = physicalTableFieldsUtil.getSystemKey(fieldId);
            } else if (Util.isNotEmpty(field.getSubFormId())) {
                preFix = "detail_table";
            }
            String valueStr = String.join(",", optionIds);
            sql =getSqlWhere(paramsMap, sql, fieldDbName, field, preFix, valueStr);
        }
        return sql;
    }

    private String getSqlWhere(List<Map<String, Object>> paramsMap, String sql, String fieldDbName, Field field, String preFix, String valueStr) {
        if (ComponentKeyAndDesc.Switch.getComponentKey().equals(field.getComponentKey())) { //开关
            if ("0".equals(valueStr)) {
                sql += " and (" + preFix + "." + fieldDbName + " = " + valueStr + " or " + preFix + "." + fieldDbName + " is null) ";
            } else {
                sql += " and " + preFix + "." + fieldDbName + " = '" + valueStr.replace("'", "''") + "' ";
            }
        } else if (ComponentKeyAndDesc.Cascader.getComponentKey().equals(field.getComponentKey())) { // 级联框
            Set<String> idSet = Arrays.stream(valueStr.split(",")).collect(Collectors.toSet());
            sql += " and (";

            boolean containsNoGroup = false;
            if (idSet.contains("-2")) {
                sql += "(" + preFix + "." + fieldDbName + " is null or " + preFix + "." + fieldDbName + "='') ";
                idSet.remove("-2");
                containsNoGroup = true;
            }
            String idsStr = idSet.stream().collect(Collectors.joining(","));
            if (!Util.isEmpty(idsStr)) {
                if (containsNoGroup) {
                    sql += " or ";
                }
                sql = CascaderFieldServiceImpl.buildCascaderSqlWhere(preFix + "." + fieldDbName, idsStr, new StringBuilder(sql), false).toString();
            }
            sql += ")";
        }else
        {
            if (!valueStr.contains(",")) { // 其他
                if (valueStr.contains("-2")) {
                    sql += " and (" + preFix + "." + fieldDbName + " is null or " + preFix + "." + fieldDbName + "='') ";
                } else {
                    Boolean multiSelect = Util.emptyOr(field.getMultiSelect(), false);
                    if (multiSelect) {
                        sql += " and " + ebuilderDBUtil.getFindInSet(valueStr, preFix + "." + fieldDbName);
                    } else {
                        sql += " and " + preFix + "." + fieldDbName + " in ('" + valueStr.replace("'", "''") + "')";
                    }
                }
            } else {
                boolean isTextField = Util.equals(field.getComponentKey(), "Text") || Util.equalsIgnoreCase(field.getComponentKey(), "TextArea");
                StringBuilder sqlWhere = new StringBuilder(" and (");
                String[] fieldValues = valueStr.split(",");
                String type = " or ";
                String likeString = " like ";
                List<String> characters = new ArrayList<>();
                characters.add("'%'");
                if (Util.null2String(DatabaseUtil.getDatabaseId()).equals(DbType.POSTGRE_SQL.getDb())) {
                    fieldDbName += "::text";
                    characters.add("?::text");
                } else {
                    characters.add("?");
                }
                characters.add("'%'");
                for (int i = 0; i < fieldValues.length; i++) {
                    boolean containsSpecialChar = SqlEscapeUtil.containsSpecialChar(fieldValues[i]);
                    if (i == fieldValues.length - 1) {
                        sqlWhere.append(preFix).append(".").append(fieldDbName).append(likeString).append(ebuilderDBUtil.likeCharactersJoin(characters));
                        if (containsSpecialChar) {
                            sqlWhere.append(" escape '/' ");
                        }
                    } else {
                        sqlWhere.append(preFix).append(".").append(fieldDbName).append(likeString).append(ebuilderDBUtil.likeCharactersJoin(characters));
                        if (containsSpecialChar) {
                            sqlWhere.append(" escape '/' ");
                        }
                        sqlWhere.append(type);
                    }
                    if(paramsMap!=null){
                        rightUtil.dealParamsMap(paramsMap, containsSpecialChar ? SqlEscapeUtil.likeEscape(fieldValues[i], '/') : fieldValues[i]);
                    }
                }
                if (valueStr.contains("-2")) {
                    sqlWhere.append(" or ").append(preFix).append(".").append(fieldDbName).append(" is null or ").append(preFix).append(".").append(fieldDbName).append("='' ");
                }
                sqlWhere.append(") ");
                sql += sqlWhere;
            }
        }
        return sql;
    }

    private List<String> getOptionsForDepartment(SimpleEmployee user, List<String> searchForDepartmentFields, String fieldName, List<String> options) {
        String tenantKey = user.getTenantKey();
        List<String> newDeps = new ArrayList<>();
        if (searchForDepartmentFields.contains(fieldName)) {
            for (String depId : options) {
                List<String> queryEmployeeResults = new ArrayList<>();
                queryEmployeeResults.add("0");
                if (ListFilterConstants.GroupSearchDepartmentConstants.DEFAULT_DEPARTMENTS.contains(depId)) {
                    if ("directSubordinate".equals(depId)) {
                        List<Long> employees = hrmCommonEmployeeService.getUnderling(tenantKey, user.getId());
                        if (Util.isNotEmpty(employees)) {
                            queryEmployeeResults = employees.stream().map(StringUtils::toString).collect(Collectors.toList());
                        }
                    } else if ("indirectSubordinate".equals(depId)) {
                        List<Long> employees = hrmCommonEmployeeService.getAllUnderling(tenantKey, user.getId());
                        if (Util.isNotEmpty(employees)) {
                            queryEmployeeResults = employees.stream().map(StringUtils::toString).collect(Collectors.toList());
                        }
                    } else if ("myfollow".equals(depId)) {
                        List<SimpleEmployee> employees = hrmCommonEmployeeService.queryMyFollow(user.getId(), false, tenantKey);
                        if (Util.isNotEmpty(employees)) {
                            queryEmployeeResults = employees.stream().map(e -> StringUtils.toString(e.getId())).collect(Collectors.toList());
                        }
                    }
                } else {
                    List<Long> employees = hrmCommonEmployeeService.getEmpByDeptId(tenantKey, Util.getLongValue(depId));
                    if (Util.isNotEmpty(employees)) {
                        queryEmployeeResults =  employees.stream().map(StringUtils::toString).collect(Collectors.toList());
                    }
                }
                newDeps.addAll(queryEmployeeResults.stream().map(StringUtils::toString).collect(Collectors.toList()));
            }
        } else {
            newDeps.addAll(options);
        }
        return newDeps.stream().distinct().collect(Collectors.toList());
    }




    /**
     * 关联group层级组装条件参数
     */
    private List<ListFilter> addAssociatedParams(Map<String, Object> params, List<ListFilter> advanceSearchList, SimpleEmployee user, com.zalmevel.ebuilder.form.common.entity.list.List list){
        Long objId = list.getObjId();
        Map<Long, ListFilter> target = new HashMap<>();
        Map<String, Object> commonSearchFields = SearchParamUtil.getCommonSearchFields(params);
        List<PhysicalListFilterDto> listQuickOrCommonFilterAll = this.getListQuickOrCommonFilterAll(objId, user.getTenantKey());
        for (ListFilter listFilter : listQuickOrCommonFilterAll) {
            long fieldId = listFilter.getFieldId();
            String isContainsStr = "field_" + fieldId;
            if(commonSearchFields.containsKey(isContainsStr)){
                target.put(fieldId, listFilter);
            }
        }

        if (CollectionUtils.isNotEmpty(advanceSearchList)) {
            for (ListFilter listFilter : advanceSearchList) {
                if("GroupCustom".equalsIgnoreCase(listFilter.getComponentKey())){
                    target.put(listFilter.getId(),listFilter);
                }else {
                    long fieldId = listFilter.getFieldId();
                    target.put(fieldId, listFilter);
                }

            }
        }
        List<ListFilter> listFilters = new ArrayList<>(target.values());
        return listFilters;
    }



    private List<PhysicalListFilterDto> getListQuickOrCommonFilterAll(Long objId, String tenantKey){
        List<PhysicalListFilterDto> listQuickOrCommonFilterAll = rightSqlDao.getListQuickOrCommonFilterAllPhysical(objId, tenantKey);
        for(PhysicalListFilterDto listFilter:listQuickOrCommonFilterAll){
            listFilter.setObjId(objId);
            if(FieldsUtil.isSystemField(listFilter.getFieldId())){
                listFilter.setNumber(0);
            }else{
                listFilter.setNumber(1);
                listFilter.setFieldType(ComponentKeyAndDesc.getType(listFilter.getComponentKey()));
                listFilter.setMultiSelect(FieldStaticUtils.getEbdfMultiSelect(listFilter.getComponentKey(), listFilter.getFieldType(), listFilter.getSingle()));
            }
        }
        return listQuickOrCommonFilterAll;
    }


}
