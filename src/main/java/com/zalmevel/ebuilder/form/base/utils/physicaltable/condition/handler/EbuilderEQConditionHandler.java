/*
 * Builds SQL WHERE fragments for equal and not-equal conditions. getCondition handles a column on
 * the physical table compared either with a literal or with another column.
 * getOuterDataSourceCondition compares an outer data source value with a configured or form value.
 * getEbFormConditionForDifferentForm and getEbFormConditionByCreatorRelated build permission
 * conditions that link two forms. They return the fragment for one side and store the other side's
 * fragment on the PermissionForDatasourceModule through setTableFieldSql. The static
 * ebuilderDBUtil is filled by Spring through its setter and is read by the static
 * buildSpecialFieldConvert to pick a database-specific numeric expression.
 */
package com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.param.FieldManageParam;
import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.ebuilder.common.util.NumberUtil;
import com.zalmevel.ebuilder.form.base.entity.permission.PermissionForDatasourceModule;
import com.zalmevel.ebuilder.form.base.entity.plugin.condition.EbConditionModule;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.parser.condition.EbuilderFieldValue;
import com.zalmevel.ebuilder.form.base.parser.datetrans.DateTransConverter;
import com.zalmevel.ebuilder.form.base.service.impl.plugin.condition.physical.PhysicalEbConditionBuildServiceImpl;
import com.zalmevel.ebuilder.form.base.service.plugin.condition.EbConditionBuildService;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.field.FieldConfigUtils;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionForDatasourceRelatedUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.enums.ConditionTypeEnum;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.factory.EbuilderConditionHandler;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.base.tableType.ObjHelperBuilder;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.enums.TableTypeEnum;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.sdk.field.EbFormSDKGetFields;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class EbuilderEQConditionHandler extends CommonConditionHandler implements EbuilderConditionHandler{
    private static final Logger logger = LoggerFactory.getLogger(EbuilderEQConditionHandler.class);

    /**
     * Static so the static buildSpecialFieldConvert can reach it. It stays null until Spring calls
     * setEbuilderDBUtil, so numeric column conversion only works after injection.
     */
    private static EbuilderDBUtil ebuilderDBUtil;

    @Autowired
    private PermissionForDatasourceRelatedUtils permissionForDatasourceRelatedUtils;

    @Autowired
    private PhysicalEbConditionBuildServiceImpl ebConditionBuildService;

    @Autowired
    private EbFormSDKGetFields ebFormSDKGetFields;

    @Override
    @Autowired
    public void setEbuilderDBUtil(EbuilderDBUtil ebuilderDBUtil) {
        EbuilderEQConditionHandler.ebuilderDBUtil = ebuilderDBUtil;
    }

    /**
     * A non-empty fieldValue holds the id of a second field, which means the condition compares
     * two columns. Otherwise the field is compared with the literal conditionValue.
     */
    @Override
    public String getCondition(ConditionTreeDto conditionDto,Map<String, ModuleField> fieldIdFieldMap,String tenantKey, String tablePrefix) {
        String fieldValue=Util.null2String(conditionDto.getFieldValue());
        //是否为两个字段间的比较
        boolean compareFieldValue=!StringUtils.isEmpty(fieldValue);
        if(compareFieldValue){
            return generateCompareFieldValue(conditionDto,fieldIdFieldMap, tenantKey, tablePrefix);
         }else{
            return genetateConditionValue( conditionDto,fieldIdFieldMap, tenantKey,  tablePrefix);
        }
    }

    /**
     * Compares one column with a literal. The SQL shape depends on the empty or null value case,
     * multi-select, date, time, system employee, Switch, number and plain text handling, checked
     * in that order.
     */
    private String genetateConditionValue(ConditionTreeDto conditionDto,Map<String, ModuleField> fieldIdFieldMap,String tenantKey, String tablePrefix) {
        StringBuilder conditionSB = new StringBuilder();

        String fieldId = Util.null2String(conditionDto.getConditionId());

        // The returned field is dereferenced right away, so the condition id must resolve to a
        // field in the map.
        ModuleField field=FieldConfigUtils.getModuleFieldById(fieldIdFieldMap, fieldId);
        String fieldName=field.getFieldColumn();


        // The prefix can be adjusted per field. The adjusted value is used for every column
        // reference built below.
        tablePrefix=getTablePrefix(field, tablePrefix);

        String conditionType = Util.null2String(conditionDto.getConditionType());

        String componentKey =Util.null2String(field.getComponentKey());

        String compareType = Util.null2String(conditionDto.getCompareType());

        String conditionValue = Util.null2String(conditionDto.getConditionValue());
        // The value is escaped here, before it is embedded in any quoted SQL literal further down.
        conditionValue= ConditionBaseParser.escapeCondition(conditionValue);


        // An empty value under EQ or NEQ turns into a null test. For example, prefix "t." and
        // column "field_1" with EQ give "(t.field_1 is null )". Any other compare type with an
        // empty value falls through to the normal branches.
        if(StringUtils.isEmpty(conditionValue) && (compareType.equals(ConditionTypeEnum.EQ.value()) || compareType.equals(ConditionTypeEnum.NEQ.value()))){
            if(compareType.equals(ConditionTypeEnum.EQ.value())){
                conditionSB.append("(").append(tablePrefix).append(fieldName).append(" is null )");
            }else if(compareType.equals(ConditionTypeEnum.NEQ.value())){
                conditionSB.append("(").append(tablePrefix).append(fieldName).append(" is not null )");
            }
        }else{
            // Multi-select fields go to the inherited getFieldEQCondition with single quotes and
            // an EQ flag. Every compare type other than EQ is passed as a negation.
            if(field.getMultiSelect() || ComponentKeyUtil.isDoMultiSelect(componentKey)){
                 conditionSB.append(getFieldEQCondition( fieldName,conditionValue, compareType.equals(ConditionTypeEnum.EQ.value()), tablePrefix,"'", false, ComponentKeyAndDesc.valueOf(componentKey)));
            }else{

                // Date components and system date fields share one path. generateDateConditon gets
                // the joined column name and the raw compare type and value.
                if(ComponentKeyAndDesc.DateComponent.getComponentKey().equals(componentKey) || SystemFieldEnum.checkSystemDate(fieldId)){
                    String dateFieldName=ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, false);
                    String condition=generateDateConditon(dateFieldName, compareType, conditionValue,null);
                   conditionSB.append(condition);
                }else if(ComponentKeyAndDesc.TimeComponent.getComponentKey().equalsIgnoreCase(componentKey)){
                    conditionSB.append(getTimeFieldCondition(tablePrefix, fieldName, compareType, conditionValue,null));
                } else if (SystemFieldEnum.checkSystemEmp(fieldId)){
                    // Employee ids arrive unquoted, for example 12,34. They are converted to a
                    // quoted list for the IN clause.
                    if (Util.isNotEmpty(conditionValue)) {
                        conditionValue=Util.converString(conditionValue);
                    }
                    String start=" ( ";
                    String end=" ) ";
                    fieldName=ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, false);
                    // EQ gives "column IN ( list )". Any other compare type gives NOT IN plus "or
                    // column is null", so rows with no stored employee also satisfy the negation.
                    if(compareType.equals(ConditionTypeEnum.EQ.value())){
                        conditionSB.append(fieldName).append(ConditionTypeEnum.IN.getCompareType()).append(" ( ").append(conditionValue).append(" ) ");
                    }else{
                        conditionSB.append(" ( ").append(fieldName).append(" not ").append(ConditionTypeEnum.IN.getCompareType()).append(" ( ").append(conditionValue).append(" ) ").append(" or ").append(fieldName).append(" is null ").append(" ) ");
                    }
                } else{

                    String quotes="";

                    // TextArea columns are joined with the flag set to true, and all other
                    // components with false. This choice can be overridden below for system
                    // fields.
                    if(ComponentKeyAndDesc.TextArea.getComponentKey().equalsIgnoreCase(componentKey)){
                        fieldName=ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, true);
                    }else{
                        fieldName=ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, false);
                    }

                    // Only a "Number" condition type with a numeric value stays unquoted and has
                    // its column converted through converDbFieldColumn. For example, "12.5" is
                    // compared unquoted, while "abc" under a Number type is compared as the quoted
                    // literal 'abc'. A quoted system field rebuilds its column name from the raw
                    // field column with the flag set to true.
                    if("Number".equals(conditionType) && NumberUtil.isNumber(conditionValue)){
                        fieldName=ConditionBaseParser.converDbFieldColumn(fieldName, conditionType);
                    }else{
                        quotes="'";
                        if(SystemFieldEnum.checkSystemField(fieldId)){
                            fieldName=ConditionBaseParser.getJoinCharName(tablePrefix, field.getFieldColumn(), true);
                        }
                    }
                    // In Switch fields a null column counts as 0. EQ "0" and NEQ "1" therefore
                    // also accept null rows. NEQ "0" excludes nulls explicitly. EQ "1" and other
                    // values use the bare comparison.
                    if("Switch".equalsIgnoreCase(componentKey)){
                        String compareTypeStr = compareType.equals(ConditionTypeEnum.EQ.value()) ? ConditionTypeEnum.EQ.getCompareType() : ConditionTypeEnum.NEQ.getCompareType();
                        if((compareType.equals(ConditionTypeEnum.EQ.value()) && Util.equals(conditionValue,"0")) || (compareType.equals(ConditionTypeEnum.NEQ.value()) && Util.equals(conditionValue,"1"))){
                            conditionSB.append("(").append(fieldName).append(compareTypeStr).append(quotes).append(conditionValue).append(quotes).append(" or ").append(fieldName).append(" is null)");
                        }else if(compareType.equals(ConditionTypeEnum.NEQ.value()) && Util.equals(conditionValue,"0")){
                            conditionSB.append("(").append(fieldName).append(compareTypeStr).append(quotes).append(conditionValue).append(quotes).append(" and ").append(fieldName).append(" is not null)");
                        }else{
                            conditionSB.append(fieldName).append(compareTypeStr).append(quotes).append(conditionValue).append(quotes);
                        }
                    }else{
                        // Outside Switch, any compare type other than EQ becomes NEQ plus "or
                        // column is null", because a plain inequality never matches a null column.
                        if(compareType.equals(ConditionTypeEnum.EQ.value())){
                            conditionSB.append(fieldName).append(ConditionTypeEnum.EQ.getCompareType()).append(quotes).append(conditionValue).append(quotes);
                        }else{
                            conditionSB.append("(").append(fieldName).append(ConditionTypeEnum.NEQ.getCompareType()).append(quotes).append(conditionValue).append(quotes).append(" or ").append(fieldName).append(" is null ").append(" ) ");
                        }
                    }
                }
            }
        }

        return conditionSB.toString();
    }

    /**
     * 比较字段的情况
     * @param conditionDto
     * @param fieldIdFieldMap
     * @param tenantKey
     * @param tablePrefix
     * @return
     */
    private String generateCompareFieldValue(ConditionTreeDto conditionDto,Map<String, ModuleField> fieldIdFieldMap,String tenantKey, String tablePrefix){
        // Both sides are column expressions taken from the same field map. The second field's id
        // arrives in fieldValue.
        StringBuilder conditionSB = new StringBuilder();
        String fieldId = Util.null2String(conditionDto.getConditionId());


        // If the id is missing from a non-null map, the raw id is used as the column name. A
        // missing compare field, by contrast, raises an AppException below.
        String fieldName=fieldId;

        ModuleField field=null;

        // A null field map aborts with an AppException before any SQL is built.
        if(fieldIdFieldMap != null){
            field=fieldIdFieldMap.get(fieldId);

            if(field!=null){
                fieldName =field.getFieldColumn();
            }
        }else{
            logger.info("getFullFieldColumn：未获取到ModuleField fieldId:"+fieldId);
            throw new AppException("字段不在数据源中");
        }

        String fieldTablePrefix=getTablePrefix(field, tablePrefix);
        String compareType = Util.null2String(conditionDto.getCompareType());

        String fieldValue = Util.null2String(conditionDto.getFieldValue());
        // Both sides pass through buildSpecialFieldConvert, so numeric and system date columns are
        // normalized before being compared.
        fieldName=buildSpecialFieldConvert(fieldTablePrefix, fieldName, field);


        String compareFieldName=null;
        ModuleField comparefield=null;
        if(fieldIdFieldMap != null){
            comparefield=fieldIdFieldMap.get(fieldValue);

            if(comparefield!=null){
                compareFieldName =comparefield.getFieldColumn();
            }
            // The compare field must exist and have a non-empty column. Otherwise the condition is
            // rejected.
            if(StringUtils.isEmpty(compareFieldName )){
                logger.info("getFullFieldColumn：未获取到ModuleField fieldValue:"+fieldValue);
                throw new AppException("字段不在数据源中");
            }

            String compareTablePrefix=getTablePrefix(comparefield, tablePrefix);
            compareFieldName=buildSpecialFieldConvert(compareTablePrefix, compareFieldName, comparefield);
            // NEQ also matches rows where the left column is set and the right one is null, which
            // a plain inequality would miss. Rows whose left column is null are not matched.
            if(compareType.equals(ConditionTypeEnum.EQ.value())){
                conditionSB.append(fieldName).append(ConditionTypeEnum.EQ.getCompareType()).append(compareFieldName);
            }else{
                conditionSB.append("(").append(fieldName).append(ConditionTypeEnum.NEQ.getCompareType()).append(compareFieldName).append(" or (").append(fieldName).append(" is not null and ").append(compareFieldName).append(" is null )").append(")");
            }
        }else{
            logger.info("getFullFieldColumn：未获取到ModuleField fieldValue:"+fieldValue);
            throw new AppException("字段不在数据源中");
        }
        return conditionSB.toString();
    }

    /**
     * 特殊字段（日期和数值）处理转换
     * @param tablePrefix
     * @param fieldName
     * @param field
     * @return
     */
    private static String buildSpecialFieldConvert( String tablePrefix,String fieldName,ModuleField field){
        // Returns an expression for one column. Number fields (except system ids) and system date
        // fields are wrapped, and all others are only joined with the prefix.
        String fieldPointSize="";
        boolean numberField= field != null && "Number".equalsIgnoreCase(field.getFieldType());
        // A system field whose mapped name equals its own name, ignoring case, is excluded from
        // numeric conversion even when typed as Number.
        boolean isSystemId=SystemFieldEnum.checkSystemField(fieldName) && SystemFieldEnum.getFieldNameById(fieldName).equalsIgnoreCase(fieldName);
        if(numberField && !isSystemId){//数据是数值
            fieldName=ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, false);
            String fieldConfigString=field.getConfigString();
            // A missing or empty config string gives an empty JSON object, so pointSize is then
            // empty and the database-specific branch is used.
            JSONObject fieldConfig=Util.isNotEmpty(fieldConfigString) ?  JSONObject.parseObject(fieldConfigString):new JSONObject();
            fieldPointSize=Util.null2String(fieldConfig.get("pointSize"));

            // With pointSize "2", the column becomes " CAST( column as DECIMAL(18,2))", so both
            // sides of a comparison are cast to the same scale.
            if(Util.isNotEmpty(fieldPointSize)){//判断小数点位数配置
                fieldName=" CAST( "+fieldName+" as DECIMAL(18,"+fieldPointSize+"))";
            }else{

                // Without pointSize, the column is normalized differently for PostgreSQL, Oracle,
                // SQL Server and MySQL. For any other database the joined column is left as it is.
                if(ebuilderDBUtil.isPostgre()){
                    fieldName="trim(trailing '0' from "+fieldName+"::text)::numeric";
                }else if(ebuilderDBUtil.isOracle()){
                    fieldName="rtrim("+fieldName+",'0')";
                }else if(ebuilderDBUtil.isSqlserver()){
                    fieldName="convert(float ,"+fieldName+")";
                }else if(ebuilderDBUtil.isMysql()){
                    fieldName="CAST("+fieldName+" AS CHAR) + 0";
                }
            }
            // The whole expression, not just the column, is joined again with an empty prefix and
            // the flag set to true.
            fieldName=ConditionBaseParser.getJoinCharName("", fieldName, true);
        }else if(SystemFieldEnum.checkSystemDate(fieldName)){

            // System date columns are joined and then passed to
            // DateTransConverter.convert2formatDate before the final join, mirroring the numeric
            // branch.
            fieldName=ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, false);

            fieldName= DateTransConverter.convert2formatDate(fieldName,"");//转换日期格式

            fieldName=ConditionBaseParser.getJoinCharName("", fieldName, true);

        }else{
            // Every remaining field is joined with its prefix and the flag set to true.
            fieldName=ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, true);
        }
        return fieldName;
    }

    @Override
    public String getOuterDataSourceCondition(ConditionTreeDto conditionDto, Map<Long, EbuilderFieldValue> idAndValueMap, String tablePrefix, String tenantKey) {
        StringBuilder conditionSB = new StringBuilder();
        // The condition id must parse as a long, or Long.parseLong throws NumberFormatException.
        // The parsed id selects the outer value from idAndValueMap.
        Long conditionFieldId = Long.parseLong(conditionDto.getConditionId());
        EbuilderFieldValue matrixField = idAndValueMap.get(conditionFieldId);
        String conditionValue = conditionDto.getConditionValue();
        // configFieldId is the "id" property read from the condition value.
        String configFieldId = Util.null2String(conditionBaseParser.getConditionValueProperty(conditionValue,"id",true));
        // A missing write type is treated as "custom".
        String conditionValueWriteType = Util.isEmpty(conditionDto.getConditionValueWriteType())?"custom":conditionDto.getConditionValueWriteType();

        // If there is no outer value for this field, the result is an empty string, which adds no
        // restriction.
        if(Util.isEmpty(matrixField)){
            return "";
        }
        String compareType = Util.null2String(conditionDto.getCompareType());
        if(Util.equals(conditionValueWriteType,"custom")){
            //默认custom
            configFieldId = configFieldId.replace("\"","");
            // Compares the outer value with the configured id as two quoted literals. The result
            // is a constant predicate that references no table column.
            String customCondition = generateCustomCondition(matrixField,configFieldId,compareType);
            conditionSB.append(customCondition);
        }else if(Util.equals(conditionValueWriteType,"custombyhander")){
            //自定义+手动输入id
            configFieldId = configFieldId.replace("\"","");
            String customCondition = generateHandlerCustomCondition(matrixField,configFieldId,compareType);
            conditionSB.append(customCondition);
        }else if(Util.equals(conditionValueWriteType,"formField")){
            //对应当前表单字段
            String formFieldCondition = generateFormFieldCondition(matrixField,conditionDto,compareType,tablePrefix,tenantKey);
            conditionSB.append(formFieldCondition);
        }else{
            // Unknown write types use the handler comparison, and unlike the named branches the
            // quotes are not stripped from the id.
            String customCondition = generateHandlerCustomCondition(matrixField,configFieldId, compareType);
            conditionSB.append(customCondition);
        }
        return conditionSB.toString();
    }

    @Override
    public String getEbFormConditionForDifferentForm(PermissionForDatasourceModule permissionForDatasourceModule) {
        //如果是创建者相关，则要特殊处理
        if(permissionForDatasourceModule.isCreatorRelated()){
            return getEbFormConditionByCreatorRelated(permissionForDatasourceModule);
        }

        ConditionTreeDto conditionDto = permissionForDatasourceModule.getConditionDto();
        Map<String, ModuleField> fieldIdFieldMap = permissionForDatasourceModule.getFieldIdFieldMapForPhysical();
        com.zalmevel.ebuilder.teams.etform.base.query.ModuleField moduleField = permissionForDatasourceModule.getModuleField();
        permissionForDatasourceModule.getTenantKey();
        StringBuilder conditionSB = new StringBuilder();

        String fieldId = Util.null2String(conditionDto.getConditionId());

        ModuleField field = FieldConfigUtils.getModuleFieldById(fieldIdFieldMap, fieldId);
        String fieldName = field.getFieldColumn();


        // A table alias such as "a" gives the prefix "a.". Without an alias, getTablePrefix(field)
        // decides the prefix.
        String tablePrefix = Util.isEmpty(permissionForDatasourceModule.getTableAlias()) ? getTablePrefix(field) : permissionForDatasourceModule.getTableAlias()+".";

        String conditionType = Util.null2String(conditionDto.getConditionType());

        String componentKey = Util.null2String(field.getComponentKey());

        String compareType = Util.null2String(conditionDto.getCompareType());

        // The value is read from fieldValue first and falls back to conditionValue when that is
        // empty.
        String conditionValue = Util.null2String(conditionDto.getFieldValue());

        Obj obj = permissionForDatasourceModule.getOrgObj();
        Obj formObj = permissionForDatasourceModule.getObj();
        // A missing obj gives form id "0", and the same applies to formObj below.
        String orgFormId = obj==null?"0":Util.null2String(obj.getFormId());
        // Database column types are looked up for both fields. getFieldDbType returns "" whenever
        // a type cannot be found.
        String moduleFieldDbType = getFieldDbType(moduleField.getFieldId(),orgFormId,permissionForDatasourceModule.getUser());
        String formId = formObj==null?"0":Util.null2String(formObj.getFormId());
        String fieldDbType = getFieldDbType(fieldId,formId,permissionForDatasourceModule.getUser());

        if (Util.isEmpty(conditionValue)) {
            conditionValue =  Util.null2String(conditionDto.getConditionValue());
        }

        //字段列
        String compareFieldName = moduleField.getFieldColumn();
        boolean compareFieldFromPhysicalForm = false;
        // The compare column is named from the other form's table type. A physical form uses
        // columnName, or fieldColumn when that is null. Otherwise a system field uses its mapped
        // name, and a plain field uses "field_" plus its number, for example "field_7".
        if(Util.isNotEmpty(obj)){
            compareFieldFromPhysicalForm = "physical".equals(obj.getTableType());
        }

        if(compareFieldFromPhysicalForm){
            compareFieldName = moduleField.getColumnName()==null?moduleField.getFieldColumn():moduleField.getColumnName();
        }else{
            //判断是否是系统字段
            boolean isSystemField = SystemFieldEnum.checkSystemField(Util.null2String(moduleField.getId()));
            if(isSystemField){
                compareFieldName = SystemFieldEnum.getFieldNameById(Util.null2String(moduleField.getId()));
            }else{
                //其他普通字段
                compareFieldName = "field_"+moduleField.getNumber();
            }
        }

        // Two modules are built with their field roles swapped: one for this form's SQL and one
        // for the other form's SQL. A missing obj gives a null table name.
        EbConditionModule ebConditionModule = new EbConditionModule(fieldName,compareFieldName,conditionValue,conditionType,
                compareType.equals(ConditionTypeEnum.EQ.value()),tablePrefix,"'",false,componentKey,
                compareFieldFromPhysicalForm,obj==null?null:obj.getTableName());
        // The mirrored module takes the permission module's table name, while the first module
        // takes obj's table name.
        EbConditionModule compareEbConditionModule = new EbConditionModule(compareFieldName,fieldName,conditionValue,conditionType,
                compareType.equals(ConditionTypeEnum.EQ.value()),tablePrefix,"'",false,componentKey,
                compareFieldFromPhysicalForm,permissionForDatasourceModule.getTableName());
        String valueRelatedSql = Util.null2String(permissionForDatasourceModule.getValueRelatedSql());
        // Every occurrence of this form's prefix in the related value SQL is rewritten to "t."
        // before the SQL is attached to the mirrored module.
        valueRelatedSql=valueRelatedSql.replace(tablePrefix,"t.");
        compareEbConditionModule.setValueRelatedSql(valueRelatedSql);
        // Both modules share the same current field and its database type. They differ in field
        // order, table name, obj and the self-object flag.
        ebConditionModule.setField(field);
        compareEbConditionModule.setField(field);

        //当前字段的数据库类型
        ebConditionModule.setFieldDbType(fieldDbType);
        compareEbConditionModule.setFieldDbType(fieldDbType);

        ModuleField compareField = new ModuleField();
        // The query-side ModuleField is copied into a client ModuleField, property by matching
        // property name, so it can be set as the compare field.
        BeanUtils.copyProperties(moduleField,compareField);
        ebConditionModule.setCompareField(compareField);
        ebConditionModule.setCompareType(compareType);

        //被比较字段的数据库类型
        ebConditionModule.setCompareFieldDbType(moduleFieldDbType);

        compareEbConditionModule.setCompareField(compareField);
        compareEbConditionModule.setCompareType(compareType);

        //被比较字段的数据库类型
        compareEbConditionModule.setCompareFieldDbType(moduleFieldDbType);

        ebConditionModule.setTableAlias(permissionForDatasourceModule.getTableAlias());
        compareEbConditionModule.setTableAlias(permissionForDatasourceModule.getTableAlias());
        ebConditionModule.setObj(obj);
        compareEbConditionModule.setObj(formObj);

        // Only the mirrored module is marked as a self-object condition.
        compareEbConditionModule.setSelfObjCondition(true);
        // This local variable shadows the injected field of the same name, so the service built
        // for the physical table type is used below.
        EbConditionBuildService ebConditionBuildService = ObjHelperBuilder.getBuilder(TableTypeEnum.physical).build(EbConditionBuildService.class);

        //设置条件value的sql语句
        String conditionValueSql = ebConditionBuildService.getConditionValueSql(ebConditionModule);
        String compareConditionSql = ebConditionBuildService.getConditionValueSql(compareEbConditionModule);
        ebConditionModule.setConditionValueSql(conditionValueSql);
        compareEbConditionModule.setConditionValueSql(compareConditionSql);


        // An empty value under EQ or NEQ gives a null test on this form only. In that case
        // setTableFieldSql is not called.
        if(StringUtils.isEmpty(conditionValue) && (compareType.equals(ConditionTypeEnum.EQ.value()) || compareType.equals(ConditionTypeEnum.NEQ.value()))){
            if(compareType.equals(ConditionTypeEnum.EQ.value())){
                conditionSB.append("(").append(tablePrefix).append(fieldName).append(" is null )");
            }else if(compareType.equals(ConditionTypeEnum.NEQ.value())){
                conditionSB.append("(").append(tablePrefix).append(fieldName).append(" is not null )");
            }
        }else{
            // Each branch appends this form's SQL and stores the mirrored module's SQL as the
            // table field SQL, choosing the builder by component type in the same order as the
            // literal path.
            if(field.getMultiSelect() || ComponentKeyUtil.isDoMultiSelect(componentKey)){
                conditionSB.append(ebConditionModule.getConditionValueSql());
                permissionForDatasourceModule.setTableFieldSql(compareEbConditionModule.getConditionValueSql());
            }else{

                if(ComponentKeyAndDesc.DateComponent.getComponentKey().equals(componentKey) || SystemFieldEnum.checkSystemDate(fieldId)){
                    conditionSB.append(ebConditionBuildService.getDataFieldCondition(ebConditionModule));
                    permissionForDatasourceModule.setTableFieldSql(ebConditionBuildService.getDataFieldCondition(compareEbConditionModule));
                }else if(ComponentKeyAndDesc.TimeComponent.getComponentKey().equalsIgnoreCase(componentKey)){
                    conditionSB.append(ebConditionBuildService.getTimeFieldCondition(ebConditionModule));
                    permissionForDatasourceModule.setTableFieldSql(ebConditionBuildService.getTimeFieldCondition(compareEbConditionModule));
                } else if (SystemFieldEnum.checkSystemEmp(fieldId)){
                    conditionSB.append(ebConditionBuildService.getSystemFieldCondtition(ebConditionModule));
                    permissionForDatasourceModule.setTableFieldSql(ebConditionBuildService.getSystemFieldCondtition(compareEbConditionModule));
                }
                else{
                    conditionSB.append(ebConditionBuildService.getTextFieldCondition(ebConditionModule));
                    permissionForDatasourceModule.setTableFieldSql(ebConditionBuildService.getTextFieldCondition(compareEbConditionModule));
                }
            }
        }
        return conditionSB.toString();
    }

    private String getFieldDbType(String fieldId, String formId,SimpleEmployee user) {
        // Loads the form's fields and returns the column type of the form field whose id matches.
        // Returns "" if the list is empty, the field is not found, or any exception occurs.
        try{
            FieldManageParam param = new FieldManageParam();
            param.setDeleteType(false);
            List<FormTableField> dataSourceFields = ebFormSDKGetFields.getFieldsWithComplexFieldAndFormTableField(Util.getLongValue(formId),param,user);
            if (CollectionUtils.isEmpty(dataSourceFields)) {
                return "";
            }
            // Entries with no form field are dropped first, because the map key below dereferences
            // getFormField().
            dataSourceFields = dataSourceFields.stream().filter(formTableField -> formTableField.getFormField() != null).collect(Collectors.toList());
            // For duplicate form field ids, the first entry is kept, which stops toMap from
            // throwing IllegalStateException.
            Map<Long, FormTableField> logicFieldMap = dataSourceFields.stream().collect(Collectors.toMap(lf -> lf.getFormField().getId(), lf -> lf,
                    (k1, k2) -> k1));
            FormTableField formTableField = logicFieldMap.get(Util.getLongValue(fieldId));
            return formTableField==null?"":formTableField.getColumnType();
        }catch (Exception e){
            logger.error("getFieldDbType error:{}",e);
            return "";
        }
    }

    /**
     * For a creator system field, this builds an employee id list condition. Otherwise it compares
     * the column with the quoted outer value, for example " column = 'abc' " for EQ, with any
     * other compare type using !=.
     */
    private String generateFormFieldCondition(EbuilderFieldValue matrixField, ConditionTreeDto conditionDto, String compareType, String tablePrefix, String tenantKey) {
        StringBuilder conditionSB = new StringBuilder("");
        String fieldId=conditionBaseParser.getFieldId(conditionDto);
        boolean isCreatorSystemField=conditionBaseParser.isCreatorSystemField(fieldId);
        if(isCreatorSystemField){
            // The employee ids come from the outer value and are turned into a SQL list. haveNot
            // is true for every compare type except EQ.
            List<String> employeeIds=conditionBaseParser.getEmployeeIds(matrixField, fieldId, false, tenantKey);

            String conditionIdListStr=conditionBaseParser.listToSql(employeeIds);

            boolean haveNot = !compareType.equals(ConditionTypeEnum.EQ.value());
            Obj obj=conditionBaseParser.getObj(conditionDto);

            return getCreatorSystemFieldConditionSql(tablePrefix,conditionIdListStr, obj, haveNot);
        }
        String fieldName = getTableFieldNameFormCondition(conditionDto);
        String targetValue = escapeValue(conditionBaseParser.getMatixFieldValue(matrixField));
        String fieldCompleteName = ConditionBaseParser.getJoinCharName(tablePrefix,fieldName, true);
        String format = " %s %s '%s' ";
        if (compareType.equals(ConditionTypeEnum.EQ.value())) {
            String result = String.format(format, fieldCompleteName, "=", targetValue);
            conditionSB.append(result);
        }else{
            String result = String.format(format, fieldCompleteName, "!=", targetValue);
            conditionSB.append(result);
        }
        return conditionSB.toString();
    }

    /**
     * Both sides are literals, so the fragment is constant. For example, value "5", id "5" and EQ
     * give " '5' = '5' ", which is true for every row.
     */
    private String generateCustomCondition(EbuilderFieldValue matrixField, String conditionFieldId, String compareType) {
        StringBuilder conditionSB = new StringBuilder("");
        String format = " '%s' %s '%s' ";
        String valueId = escapeValue(conditionBaseParser.getMatixFieldValue(matrixField));
        conditionFieldId = escapeValue(conditionFieldId);
        if (compareType.equals(ConditionTypeEnum.EQ.value())) {
            String result = String.format(format,valueId,"=",conditionFieldId);
            conditionSB.append(result);
        }else{
            String result = String.format(format, valueId, "!=", conditionFieldId);
            conditionSB.append(result);
        }
        return conditionSB.toString();
    }

    /**
     * When the outer value has an id, EQ holds if either its text or its id equals the configured
     * id, and NEQ requires both to differ. For example, text "North", id "7" and config "7" give "
     * ('North' = '7' or '7' = '7') ". Without an id, only the text is compared.
     */
    private String generateHandlerCustomCondition(EbuilderFieldValue matrixField, String conditionFieldId, String compareType) {
        StringBuilder conditionSB = new StringBuilder();
        String format = " '%s' %s '%s' ";
        String eqFormat = " ('%s' = '%s' or '%s' = '%s') ";
        String neqFormat = " ('%s' != '%s' and '%s' != '%s') ";

        String result = "";
        conditionFieldId = escapeValue(conditionFieldId);
        String valueText = escapeValue(matrixField.getValueText());
        String valueIdText = escapeValue(matrixField.getValueId());

        if (compareType.equals(ConditionTypeEnum.EQ.value())) {
            if(Util.isNotEmpty(matrixField.getValueId())){
                //保存了id 判断id和text
                result = String.format(eqFormat,valueText,conditionFieldId,valueIdText,conditionFieldId);

            }else{
                result = String.format(format,valueText,"=",conditionFieldId);
            }
        }else{
            if(Util.isNotEmpty(matrixField.getValueId())){
                //保存了id 判断id和text
                result = String.format(neqFormat,valueText,conditionFieldId,valueIdText,conditionFieldId);
            }else{
                result = String.format(format,valueText,"!=",conditionFieldId);
            }
        }
        conditionSB.append(result);
        return conditionSB.toString();
    }

    private static String escapeValue(Object value) {
        // String.valueOf turns null into the text "null" before escaping, so a null value becomes
        // the literal 'null'.
        return ConditionBaseParser.escapeCondition(String.valueOf(value));
    }

    /**
     * @param permissionForDatasourceModule 权限隔离处理对象
     * @return {@link String }
     * @Description 表单设计器-相关-创建者处理
     */
    public String getEbFormConditionByCreatorRelated(PermissionForDatasourceModule permissionForDatasourceModule) {
        // The filtering itself lives in the stored table field SQL, and the returned fragment is a
        // constant. With no related employees, it is a false predicate and the stored SQL is
        // empty. Otherwise it is a true predicate and the creator condition is stored.
        ConditionTreeDto conditionDto = permissionForDatasourceModule.getConditionDto();
        Map<String, ModuleField> fieldIdFieldMap = permissionForDatasourceModule.getFieldIdFieldMapForPhysical();
        permissionForDatasourceModule.getModuleField();
        String tenantKey = permissionForDatasourceModule.getTenantKey();
        String fieldId = Util.null2String(conditionDto.getConditionId());
        ModuleField field = FieldConfigUtils.getModuleFieldById(fieldIdFieldMap, fieldId);
        // The prefix always comes from the field here, and any table alias on the permission
        // module is not applied.
        String tablePrefix = getTablePrefix(field);
        String compareType = Util.null2String(conditionDto.getCompareType());
        List<String> employeeIds = permissionForDatasourceRelatedUtils.getCreatorRelatedValue(permissionForDatasourceModule);
        if(Util.isEmpty(employeeIds)){
             permissionForDatasourceModule.setTableFieldSql("");
            return " 'CreatorRelated' != 'CreatorRelated' ";
        }
        //获取creator相关的系统字段sql
        String conditionIdListStr = conditionBaseParser.listToSql(employeeIds);
        // Every compare type other than EQ turns the creator condition into its negated form.
        boolean haveNot = !compareType.equals(ConditionTypeEnum.EQ.value());
        String creatorRelatedSql = conditionBaseParser.getCreatorSystemFieldConditionSql(tablePrefix,conditionIdListStr, tenantKey, haveNot);
        permissionForDatasourceModule.setTableFieldSql(creatorRelatedSql);
        return " 'CreatorRelated' = 'CreatorRelated' ";
    }


}
