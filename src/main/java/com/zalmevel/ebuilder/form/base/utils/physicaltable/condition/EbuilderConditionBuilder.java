package com.zalmevel.ebuilder.form.base.utils.physicaltable.condition;

import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.entity.SqlAndText;
import com.zalmevel.ebuilder.form.base.entity.permission.PermissionForDatasourceModule;
import com.zalmevel.ebuilder.form.base.parser.condition.EbuilderFieldValue;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableFieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.factory.EbuilderConditionFactory;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.factory.EbuilderConditionHandler;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.customjavacode.CustomJavaCodeRun;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.tag.BatchTagUtil;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbuilderConditionBuilder {

    private static final Logger logger = LoggerFactory.getLogger(EbuilderConditionBuilder.class);

    @Autowired
    private PhysicalTableFieldsUtil physicalTableFieldsUtil;
    @Autowired
    private EbuilderConditionUtil ebuilderConditionUtil;
    @Autowired
    private EbdfEncryptHelper encryptHelper;
    @Autowired
    private BatchTagUtil batchTagUtil;

    /**
     * 获取条件sql
     * @param employee
     * @param objId
     * @param conditionDto
     * @return
     */
    public String getConditionSql(SimpleEmployee employee, Long objId, ConditionTreeDto conditionDto) {
        if(Objects.isNull(conditionDto)){
            return "";
        }
        return getConditionSql(employee, objId, conditionDto, null);
    }

    /**
     * 获取条件sql
     * @param employee
     * @param objId
     * @param conditionDto
     * @param tablePrefix
     * @return
     */
    public String getConditionSql(SimpleEmployee employee, Long objId, ConditionTreeDto conditionDto,String tablePrefix) {
        if(Objects.isNull(conditionDto)){
            return "";
        }
        return handleCondition(employee, objId, conditionDto, tablePrefix);
    }

    private String handleCondition(SimpleEmployee employee, Long objId, ConditionTreeDto conditionDto,String tablePrefix){
        String conditionSql = "";
        Integer filterConditionType = conditionDto.getFilterConditionType();
        try {
            if(filterConditionType.intValue() == -1) {
                Map<String, Map<String, ModuleField>> formIdFormFieldMap = Util.emptyOr(PhysicalTableFieldsUtil.MODULE_FIELDS_CACHE.get(), Collections.emptyMap());
                Map<String, ModuleField> fieldIdFieldMap = Util.emptyOr(formIdFormFieldMap.get(Util.null2String(objId)), Collections.emptyMap());
                fieldIdFieldMap = Util.emptyOr(fieldIdFieldMap, physicalTableFieldsUtil.getModuleFieldByObjId(objId, employee));
                Obj obj = new Obj();
                obj.setId(objId);
                obj.setShowName("");
                fieldIdFieldMap.putAll(batchTagUtil.getTagFieldMap(obj));
                // 深拷贝, 避免修改缓存
                conditionDto = JSONUtil.parse(JSONUtil.stringify(conditionDto), ConditionTreeDto.class);
                conditionSql = generateCondition(conditionDto, fieldIdFieldMap, employee.getTenantKey(), tablePrefix);

                String conditionExecStr = ebuilderConditionUtil.buildConditionExecStr(objId, employee.getTenantKey(), Util.null2String(conditionDto.getConditionStr()), null, tablePrefix);
                if (Util.isNotEmpty(conditionSql) && Util.isNotEmpty(conditionExecStr)){
                    conditionSql = conditionSql + " and " + conditionExecStr;
                } else if (Util.isNotEmpty(conditionExecStr)){
                    conditionSql = conditionExecStr;
                }
            } else if (filterConditionType.intValue() == 1) {
                conditionSql = ebuilderConditionUtil.buildConditionExecStr(objId, employee.getTenantKey(), Util.null2String(conditionDto.getConditionStr()), null, tablePrefix);
            } else if(filterConditionType.intValue() == 2) {
                conditionSql = Util.null2String(CustomJavaCodeRun.run(Util.null2String(conditionDto.getConditionStr()), Collections.emptyMap()));
            } else {
                Map<String, Map<String, ModuleField>> formIdFormFieldMap = Util.emptyOr(PhysicalTableFieldsUtil.MODULE_FIELDS_CACHE.get(), Collections.emptyMap());
                Map<String, ModuleField> fieldIdFieldMap = Util.emptyOr(formIdFormFieldMap.get(Util.null2String(objId)), Collections.emptyMap());
                fieldIdFieldMap = Util.emptyOr(fieldIdFieldMap, physicalTableFieldsUtil.getModuleFieldByObjId(objId, employee));
                Obj obj = new Obj();
                obj.setId(objId);
                obj.setShowName("");
                fieldIdFieldMap.putAll(batchTagUtil.getTagFieldMap(obj));
                // 深拷贝, 避免修改缓存
                conditionDto = JSONUtil.parse(JSONUtil.stringify(conditionDto), ConditionTreeDto.class);
                conditionSql = generateCondition(conditionDto, fieldIdFieldMap, employee.getTenantKey(), tablePrefix);
            }
        } catch (Exception e) {
            logger.error("handleCondition objId:{}, err:",objId, e);
        }
        return conditionSql;
    }

    /**
     * 根据条件树生成where条件, 加密字段不参与条件
     * @param conditionDto
     * @param fieldIdFieldMap
     * @param tenantKey
     * @param tablePrefix
     * @return
     */
    public String generateCondition(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap, String tenantKey, String tablePrefix) {
        StringBuffer conditionStr = new StringBuffer();
        boolean isParent = conditionDto.getIsParent();
        List<Long> encryptFieldIds = new ArrayList<>();
        if(Util.isNotEmpty(fieldIdFieldMap)) {
            List<Long>  allFieldIds = fieldIdFieldMap.values().stream().map(n -> Util.getLongValue(n.getFieldId())).collect(Collectors.toList());
            encryptFieldIds = encryptHelper.getEncryptFieldIds(tenantKey, allFieldIds);
        }
        if(isParent) {
            List<ConditionTreeDto> datas = Optional.ofNullable(conditionDto.getConditionList()).orElse(new ArrayList<>());
            String relationship = Util.null2String(conditionDto.getRelationship());// 0 或, 其他为与; 子级条件使用括号包裹 eg: or(name like '%xxx%' and order = 1)
            String relation = "0".equals(relationship) ? " OR " : " AND ";
            for (int i = 0; i < datas.size(); i++) {
                SqlAndText sqlAndText = getSql(datas.get(i), fieldIdFieldMap, tenantKey, new StringBuffer(), encryptFieldIds, tablePrefix);
                String sqlCondition = sqlAndText.getSql();
                if(StringUtils.isNotBlank(sqlCondition)) {
                    conditionStr.append(relation).append(sqlCondition);
                }
                if (i == datas.size() - 1) {
                    //如果sql前方有关联符号与则删除
                    if (conditionStr.toString().startsWith(relation)) {
                        String substring = conditionStr.substring(relation.length());
                        conditionStr.delete(0, conditionStr.length());
                        conditionStr.append(substring);
                    }
                    if(Util.isNotEmpty(conditionStr.toString()) && datas.size()>1){
                        conditionStr.insert(0,"(");
                        conditionStr.insert(conditionStr.length(),")");
                    }
                }
            }
        } else {
            // 加密字段不参与条件
            if(!encryptFieldIds.contains(Util.getLongValue(conditionDto.getConditionId()))) {
                conditionStr.append(handleConditionStr(conditionDto, fieldIdFieldMap, tenantKey, tablePrefix));
            }
        }
        return conditionStr.toString();
    }

    private SqlAndText getSql(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap, String tenantKey, StringBuffer sql, List<Long> excludeFieldIds, String tablePrefix) {
        boolean isParent = conditionDto.getIsParent();
        if(isParent) {
            List<ConditionTreeDto> datas = Optional.ofNullable(conditionDto.getConditionList()).orElse(new ArrayList<>());
            String relationship = Util.null2String(conditionDto.getRelationship());// 0 或, 其他为与; 子级条件使用括号包裹 eg: or(name like '%xxx%' and order = 1)
            String relation = "0".equals(relationship) ? " OR " : " AND ";
            for (int i = 0; i < datas.size(); i++) {
                SqlAndText sqlAndText = getSql(datas.get(i), fieldIdFieldMap, tenantKey, new StringBuffer(), excludeFieldIds, tablePrefix);
                String sqlCondition = sqlAndText.getSql();
                if(StringUtils.isNotBlank(sqlCondition)) {
                    sql.append(relation).append(sqlCondition);
                }
                if (i == datas.size() - 1) {
                    //如果sql前方有关联符号与则删除
                    if (sql.toString().startsWith(relation)) {
                        String substring = sql.substring(relation.length());
                        sql.delete(0, sql.length());
                        sql.append(substring);
                    }
                    if(Util.isNotEmpty(sql.toString()) && datas.size()>1){
                        sql.insert(0,"(");
                        sql.insert(sql.length(),")");
                    }
                }
            }
        } else {
            // 排除的字段(加密字段)不参与条件
            if(!excludeFieldIds.contains(Util.getLongValue(conditionDto.getConditionId()))) {
                sql.append(handleConditionStr(conditionDto, fieldIdFieldMap, tenantKey, tablePrefix));
            }
        }
        return new SqlAndText(sql.toString(), "",false);
    }

    public String handleConditionStr(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap, String tenantKey, String tablePrefix){
        String compareType = conditionDto.getCompareType();
        if(Util.isEmpty(compareType) || Util.isEmpty(conditionDto.getConditionId())) {
            return "";
        }
        EbuilderConditionHandler conditionHandler = EbuilderConditionFactory.getInstance(compareType);
        if(Objects.isNull(conditionHandler)) {
            logger.error("不支持的条件解析 compareType:{}.", conditionDto.getCompareType());
            return "";
        }
        return conditionHandler.getCondition(conditionDto, fieldIdFieldMap, tenantKey, tablePrefix);
    }

    /**
     * 解析外部数据源设置的条件
     * @param conditionDto  外部数据源记录的条件
     * @param idAndValueMap 此条件的值
     * @param tablePrefix
     * @param tenantKey
     * @return 经过处理的可以sql执行的where语句
     */
    public String getOuterDataSourceCondition(ConditionTreeDto conditionDto, Map<Long, EbuilderFieldValue> idAndValueMap, String tablePrefix, String tenantKey) {
        StringBuilder allCondition = new StringBuilder("");
        boolean isParent = conditionDto.getIsParent();
        if(isParent) {
            List<ConditionTreeDto> datas = Optional.ofNullable(conditionDto.getConditionList()).orElse(new ArrayList<>());
            String relationship = Util.null2String(conditionDto.getRelationship());// 0 或, 其他为与; 子级条件使用括号包裹 eg: or(name like '%xxx%' and order = 1)
            String relation = "0".equals(relationship) ? " OR " : " AND ";
            String singleCondition;
            for (int index = 0; index < datas.size(); index++) {
                //子节点逻辑
                singleCondition = getOuterDataSourceCondition(datas.get(index), idAndValueMap, tablePrefix, tenantKey);
                jointSql(index, datas.size(), singleCondition, relation, allCondition);
            }
        } else {
            //没有子条件 直接解析当前条件
            String compareType = conditionDto.getCompareType();
            if(Util.isEmpty(compareType)) {
                return "";
            }
            EbuilderConditionHandler conditionHandler = EbuilderConditionFactory.getInstance(compareType);
            if(Objects.isNull(conditionHandler)) {
                logger.error("不支持的条件解析 compareType:{}.", conditionDto.getCompareType());
                return "";
            }
            return conditionHandler.getOuterDataSourceCondition(conditionDto, idAndValueMap, tablePrefix, tenantKey);
        }
        return allCondition.toString();
    }

    /**
     * 拼接sql语句，拼接后的where条件
     * @param index  当前循环的信息
     * @param size   需要循环的次数
     * @param sql    需要拼接的sql语句
     * @param sqlRelation 当前sql的关联符'or'或'and'
     * @param result 最终返回的sql条件
     */
    public void jointSql(int index,int size,String sql, String sqlRelation, StringBuilder result){

        if (Util.isNotEmpty(sql)) {
            if (index == 0) { //判断为第一个后，拼接第一个,这里会存在只存在一个条件的情况
                result.append(" ( ").append(sql);
            } else {
                if (Util.isEmpty(result.toString())) { //判断非第一个条件，result中没有值，是因为没有这个父节点下的sql需要拼接
                    result.append(" ( ").append(sql);
                } else {
                    result.append(" ").append(sqlRelation).append(" ").append(sql);
                }
            }
        }

        if(Util.isNotEmpty(result.toString()) && index == size - 1) {
            result.append(" ) ");
        }
    }

    /**
     * 解析条件生成where的sql
     * @param permissionForDatasourceModule   从权限控制中接收的参数，包含了结合的参数
     * @return    返回解析好的条件
     */
    public String getEBFormCondition(PermissionForDatasourceModule permissionForDatasourceModule) {
        StringBuilder allCondition = new StringBuilder("");
        StringBuilder compareFieldAllCondition = new StringBuilder("");
        ConditionTreeDto conditionDto = permissionForDatasourceModule.getConditionDto();
        Map<String, ModuleField> fieldIdFieldMap = permissionForDatasourceModule.getFieldIdFieldMapForPhysical();
        Map<String, ModuleField> orgFieldIdFieldMap = permissionForDatasourceModule.getOrgFieldIdFieldMapForPhysical();
        String tablePrefix = permissionForDatasourceModule.getTablePrefix();
        String tenantKey = permissionForDatasourceModule.getTenantKey();
        String singleCondition;
        boolean isParent = conditionDto.getIsParent();
        if(isParent) {
            //如果还有子条件，先循环多条件子条件
            List<ConditionTreeDto> datas = Optional.ofNullable(conditionDto.getConditionList()).orElse(new ArrayList<>());
            String relationship = Util.null2String(conditionDto.getRelationship());// 0 或, 其他为与; 子级条件使用括号包裹 eg: or(name like '%xxx%' and order = 1)
            String relation = "0".equals(relationship) ? " OR " : " AND ";
            for (int index = 0; index < datas.size(); index++) {
                //子节点逻辑
                ConditionTreeDto tempConditionDto = datas.get(index);
                permissionForDatasourceModule.setConditionDto(tempConditionDto);
                singleCondition = getEBFormCondition(permissionForDatasourceModule);
                jointSql(index, datas.size(), singleCondition, relation, allCondition);

                //拼接比对条件
                String compareFieldSingleCondition = permissionForDatasourceModule.getTableFieldSql();
                jointSql(index, datas.size(), compareFieldSingleCondition, relation, compareFieldAllCondition);

            }
            //比对条件处理
            if (Util.isNotEmpty(compareFieldAllCondition.toString())) {
                permissionForDatasourceModule.setTableFieldReturnSql(compareFieldAllCondition.toString());
            }
            permissionForDatasourceModule.setTableFieldSql("");
        } else {
            //判断是否为同表单数据
            boolean isSameForm = false;
            String conditionValue = "";
            if (Util.isEmpty(conditionDto.getFieldValue())) {
                isSameForm = true;
                conditionValue = conditionDto.getConditionValue();
            } else {
                conditionValue = conditionDto.getFieldValue();
            }
            com.zalmevel.ebuilder.teams.etform.base.query.ModuleField moduleField = null;
            //非同表单的条件,需要获取字段信息
            if (!isSameForm) {
                //非同表单，查看是否为人员条件 creator creatorDepartment creatorCompany departmentIds等
                moduleField = orgFieldIdFieldMap.get(conditionValue);
                if (Util.isEmpty(moduleField)) {
                    switch (conditionValue) {
                        case "creatorDepartment":
                        case "creatorCompany":
                            isSameForm = false;
                            permissionForDatasourceModule.setCreatorRelated(true);
                            break;
                        default:
                            isSameForm = true;
                    }
                }
            }
            //获取值是否为同表单
            boolean tempSameForm = Util.isEmpty(permissionForDatasourceModule.isSameForm()) ? isSameForm : (isSameForm == permissionForDatasourceModule.isSameForm() ? isSameForm : false);
            permissionForDatasourceModule.setSameForm(tempSameForm);
            permissionForDatasourceModule.setModuleField(moduleField);

            String compareType = conditionDto.getCompareType();
            if (Util.isEmpty(compareType)) {
                return "";
            }
            EbuilderConditionHandler conditionHandler = EbuilderConditionFactory.getInstance(compareType);
            if (Objects.isNull(conditionHandler)) {
                logger.error("不支持的条件解析 compareType:{}.", conditionDto.getCompareType());
                return "";
            }
            if (isSameForm) {//同表单条件直接解析
                String sameFormCondition = "";
                if (permissionForDatasourceModule.getExternal()) {//这里根据不同的情况，判断选择不同的fieldIdFieldMap
                    sameFormCondition = conditionHandler.getCondition(conditionDto, orgFieldIdFieldMap, tenantKey, tablePrefix);
                } else {
                    sameFormCondition = conditionHandler.getCondition(conditionDto, fieldIdFieldMap, tenantKey, tablePrefix);
                }
                if (Util.isNotEmpty(sameFormCondition)){
                    //设置比对条件, 表前缀替换为t
                    if (Util.isEmpty(tablePrefix))
                        tablePrefix = "form_table_data";
                    permissionForDatasourceModule.setTableFieldSql(sameFormCondition.replace(tablePrefix, "t"));
                }
                return sameFormCondition;
            } else {
                return conditionHandler.getEbFormConditionForDifferentForm(permissionForDatasourceModule);
            }
        }

        return allCondition.toString();
    }
}
