/*
 * Builds SQL condition fragments for form-data queries across several database dialects. Static
 * helpers rewrite column expressions (numeric casts, character casts, epoch-millisecond dates,
 * date formatting) and turn comma-separated values into SQL literal lists. Instance methods read
 * properties from JSON condition values, resolve the compared form field from remote object
 * metadata, and build sub-queries for option fields and creator filters. Static helpers reach the
 * dialect helper through a static field that Spring fills through the instance setter, with a
 * lookup in the application context as fallback. The jointSql methods append to a caller's
 * StringBuilder, so callers must pass indexes in order from 0 to size-1 for the parentheses to
 * pair up.
 */
package com.zalmevel.ebuilder.form.base.parser.condition;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.zalmevel.common.hrm.domain.organization.HrmOrgEmpCondition;
import com.zalmevel.common.hrm.service.HrmCommonEmployeePlusService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.i18n.tool.util.I18nUtil;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.NumberUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.parser.condition.enums.ConditionTypeEnum;
import com.zalmevel.ebuilder.form.base.parser.condition.handler.CommonConditionHandler;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.tree.RemoteQueryForTreeUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.service.ApplicationContextHelper;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import com.zalmevel.ebuilder.teams.etform.base.query.ModuleField;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring creates a single bean of this class, and creating it is what fills the static dialect
 * field used by the static helpers.
 */
@Component
public class ConditionBaseParser {

    /**
     * Only getObjFieldMap uses this field, to fetch object metadata that includes each object's
     * field map.
     */
    @Autowired
    private RemoteQueryForTreeUtil remoteQueryUtil;

    /**
     * Shared by every static helper. Most of them read it through getEbuilderDBUtil, but
     * convertDateCol4DiffDb reads it directly, so the setter must have run first.
     */
    private static EbuilderDBUtil ebuilderDBUtil;
    private static final Logger logger = LoggerFactory.getLogger(CommonConditionHandler.class);
    /**
     * getEmployeeIds uses this service to expand a department or subcompany into employee ids and
     * names.
     */
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;
    @Autowired
    private HrmCommonEmployeePlusService hrmCommonEmployeePlusService;
    /**
     * getObj uses this DAO to load an Obj by its numeric id.
     */
    @Autowired
    private ObjDao objDao;

    /**
     * Spring calls this setter when it wires the bean, and the setter copies the injected instance
     * into the static field. Static callers depend on this having happened at least once.
     */
    @Autowired
    public void setEbuilderDBUtil(EbuilderDBUtil ebuilderDBUtil){
        ConditionBaseParser.ebuilderDBUtil = ebuilderDBUtil;
    }

    public static EbuilderDBUtil getEbuilderDBUtil(EbuilderDBUtil ebuilderDBUtil){
        // Callers pass the static field. When that field is null, the bean comes from the
        // application context on each call. The assignment writes the parameter, which hides the
        // field of the same name.
        ebuilderDBUtil = ebuilderDBUtil == null ? ApplicationContextHelper.popBean(EbuilderDBUtil.class) : ebuilderDBUtil;
        return ebuilderDBUtil;
    }
    /**
     * 创建人系统字段
     */
    private static List<String> creatorSystemFields = Arrays.asList("creator", "creatorDepartment", "creatorCompany");
    /**
     * 转换数据库字段列名, 数值类型在 sqlserver / postgre 下做类型转换
     * @param fieldName
     * @param conditionType
     * @return
     */
    public static String converDbFieldColumn(String fieldName , String conditionType){
        // Only the condition type "Number" changes the column. For example, "amount" becomes "
        // cast( amount as decimal(30,5)) " on SQL Server and "amount::numeric" on PostgreSQL.
        // Every other dialect or type returns the name unchanged.
        String fieldColumn = fieldName;
        if(getEbuilderDBUtil(ebuilderDBUtil).isSqlserver()) {
            //SqlServer如果是数值类型转一下decimal, 目前上游是字符串数据
           if("Number".equals(conditionType)){
               fieldColumn = " cast( " + fieldName +" as decimal(30,5)) ";
           }
        }else if(getEbuilderDBUtil(ebuilderDBUtil).isPostgre()){
            if("Number".equals(conditionType)){
                fieldColumn += "::numeric";
            }
        }
        return fieldColumn;
    }

    /**
     * 数值字段列名转换为 decimal, 小数位取字段配置中的 pointSize
     * @param fieldName
     * @param moduleField
     * @return
     */
    public static String fieldStr2Number(String fieldName ,  ModuleField moduleField){

        String fieldColumn = fieldName;

        // A missing field gives no type information, so the name is returned without a cast.
        if(Util.isEmpty(moduleField)){
            return fieldColumn;
        }

        String componentKey = Util.null2String(moduleField.getComponentKey());
        //非数值类型，不处理
        if(!ComponentKeyAndDesc.isNumberField(componentKey)){
            return fieldColumn;
        }

        // When the config string is empty, it falls back to the other-properties text, but only
        // when the argument is the client entity subtype of ModuleField.
        String configString = moduleField.getConfigString();
        if(Util.isEmpty(configString) && moduleField instanceof com.zalmevel.ebuilder.form.client.entity.field.ModuleField){
            configString = ((com.zalmevel.ebuilder.form.client.entity.field.ModuleField) moduleField).getOtherPropertiesStr();
        }
        // If neither source holds JSON, the map can come back empty or null, and the next line
        // then reads pointSize from it.
        Map configMap = JSONUtil.parse(configString, Map.class);
        // pointSize defaults to "2" when it is absent or empty. For example, pointSize 4 on column
        // "price" gives " cast( price as decimal(38,4)) ". This cast is applied whatever the
        // dialect.
        String pointSize = Util.emptyOr(Util.null2String(configMap.get("pointSize")), "2");

        fieldColumn =  " cast( " + fieldName +" as decimal(38," + pointSize + ")) ";

        return fieldColumn;
    }

    public static String getJoinCharName(String tablePrefix, String fieldName) {
        // These overloads default to no cast and a character length of 1000.
        return getJoinCharName(tablePrefix, fieldName, false , "1000");
    }

    public static String getJoinCharName(String tablePrefix, String fieldName , boolean needCast) {
        return getJoinCharName(tablePrefix, fieldName, needCast , "1000");
    }

    /**
     * 拼接字段名称, 按需转换为字符类型
     * @param tablePrefix 表前缀
     * @param fieldName 字段名称
     * @param needCast 是否需要类型转换
     * @param charLen 转换的字符长度, 为空时取1000
     * @return
     */
    public static String getJoinCharName(String tablePrefix, String fieldName , boolean needCast , String charLen) {
        // The prefix is joined directly to the field name, so it must carry its own separator:
        // "t." + "name" gives "t.name".
        String s = tablePrefix + fieldName;
        if(needCast) {
            // The dialect helper wraps the column in its character cast. An empty charLen falls
            // back to 1000.
            s = getEbuilderDBUtil(ebuilderDBUtil).castFunction(s  , Util.isEmpty(charLen) ? "1000" : charLen);
        }
        return s;
    }


    /**
     * 组装一个生成 containedWith sql语句方法
     * @param fieldName
     * @param conditionValue
     * @return
     */
    public static String buildContainedWith(String fieldName, String conditionValue) {
        // The value is wrapped in single quotes unless it already starts or ends with one. For
        // example, abc becomes 'abc', while 'abc is left as it is.
        conditionValue = conditionValue.startsWith("\'") || conditionValue.endsWith("'") ? conditionValue : "'" + conditionValue + "'" ;
        // Both flags are passed as true to the dialect's LIKE-set builder, with the column and the
        // quoted value.
        return getEbuilderDBUtil(ebuilderDBUtil).getLikeSet(fieldName, conditionValue, true, true);
    }


    /**
     * 将1,a,2类型的字符串转成 1,'a',2, 非数字项加单引号
     * @param conditionValue
     * @return
     */
    public static String converString(String conditionValue){
        return converString(conditionValue, false);
    }

    /**
     * 将1,a,2类型的字符串转成 1,'a',2, 非数字项加单引号; multiSelect 为下拉多选时交给 Util.converString 处理
     * @param conditionValue
     * @param multiSelect
     * @return
     */
    public static String converString(String conditionValue, boolean multiSelect){
        // Dropdown multi-select values are handed to Util.converString instead of the per-item
        // quoting below.
        if(multiSelect){
            //如果是下拉多选，就需要用该方法处理一下
            return Util.converString(conditionValue);
        }

        // Items are split on commas after the whole string is trimmed, but each item is not
        // trimmed itself. Empty items are dropped. For example, "1,a,,2" becomes "1,'a',2".
        String[] conditionItems = conditionValue.trim().split(",");
        if(Util.isNotEmpty(conditionItems)){
            StringJoiner conditionSJ = new StringJoiner(",");
            for(String conditionItem : conditionItems){
                if(Util.isNotEmpty(conditionItem)){
                    if(NumberUtil.isNumber(conditionItem)){
                        conditionSJ.add(conditionItem);
                    }else{
                        conditionSJ.add("'" + conditionItem + "'");
                    }
                }
            }
            conditionValue = conditionSJ.toString();
        }
        return conditionValue;
    }



    /**
     * 输出参数传入的值，并根据值是否为数字确定是否必要的类型转换
     *
     */
    public static ConditionParseBrowserDto convertStringGetValueType(com.zalmevel.ebuilder.form.client.entity.field.ModuleField field, String conditionValue){
        // An empty value gives null instead of a DTO, so callers must check for null.
        if (Util.isEmpty(conditionValue)) {
            return null;
        }
        boolean needAppendQuotes = false; //是否加引号
        boolean needCast = false; //是否进行类型转换
        String[] conditionItems = conditionValue.trim().split(",");
        String columnType = Objects.isNull(field) ? "" : field.getColumnType();
        List<String> conditoinValues = Lists.newArrayListWithExpectedSize(conditionItems.length);
        // For non-VARCHAR or unknown columns, one non-empty, non-numeric item is enough to turn on
        // both quoting and a cast for every item. For example, "1,2" stays unquoted with needCast
        // false, while "1,x" becomes ['1','x'] with needCast true.
        if (!Util.isNotEmpty(columnType) || !columnType.equalsIgnoreCase("VARCHAR")) {
            for(String conditionItem : conditionItems) {
                if(Util.isNotEmpty(conditionItem) && !NumberUtil.isNumber(conditionItem)) {
                    needAppendQuotes = true;
                    needCast = true;
                    break;
                }
            }
        } else {
            //字符类型列，需要添加引号
            needAppendQuotes = true;
        }
        // Unlike converString, empty items are kept here. With quoting on, they become ''.
        for (String conditionItem : conditionItems) {
            conditoinValues.add(needAppendQuotes ? "'" +conditionItem + "'" : conditionItem);
        }
        return new ConditionParseBrowserDto(needCast, conditoinValues);
    }


    /**
     * 数据转换为正常日期
     * @param fieldColumn
     * @return
     */
    public static String convertDateCol4DiffDb(String fieldColumn){
        // The column is expected to hold epoch milliseconds, which is why every branch divides by
        // 1000 or by milliseconds per day. Dialects not listed get the column back unchanged.
        String diffDbColumn = fieldColumn;
        if(ebuilderDBUtil.isMysql()) {
            diffDbColumn = " from_unixtime("+fieldColumn+"/1000) ";
        } else if(ebuilderDBUtil.isSqlserver()) {
            // The tenant's time zone offset, in minutes, falls back to the JVM default from
            // Date.getTimezoneOffset. That method returns -480 for UTC+8, which gives -28800000
            // ms, so the expression shifts forward eight hours before dividing into seconds.
            String localeTimeZone = TenantRpcContext.getTimeZone();
            int userTimeZone = I18nUtil.getIntValue(localeTimeZone, new Date().getTimezoneOffset());
            long offset = userTimeZone * 60L * 1000L;
            diffDbColumn  =" DATEADD(S,("+fieldColumn+"-("+offset+"))/1000,'1970-01-01 00:00:00')";
        }else if(ebuilderDBUtil.isOracle()) {
            // Milliseconds divided by milliseconds per day give days. These days are added to a
            // base date already set at 08:00, so the result is fixed to UTC+8 and not to the
            // tenant zone.
            diffDbColumn = " TO_CHAR("+fieldColumn+" / (1000 * 60 * 60 * 24) + TO_DATE('1970-01-01 08:00:00', 'YYYY-MM-DD HH24:MI:SS'), 'YYYY-MM-DD HH24:MI:SS') ";
        } else if(ebuilderDBUtil.isPostgre()) {
            // 按东八区处理，加 28800 秒
            diffDbColumn = " to_char(TIMESTAMP WITH  TIME ZONE 'epoch' +(28800+ ("+fieldColumn+"/1000)) * INTERVAL '1 second','yyyy-mm-dd hh24:mi:ss') ";
        } else if(ebuilderDBUtil.isOscar()) {
            // This uses the same day-arithmetic expression as the Oracle branch, with the same
            // fixed 08:00 base.
            diffDbColumn = " TO_CHAR("+fieldColumn+" / (1000 * 60 * 60 * 24) + TO_DATE('1970-01-01 08:00:00', 'YYYY-MM-DD HH24:MI:SS'), 'YYYY-MM-DD HH24:MI:SS') ";
        }
        return diffDbColumn;
    }

    /**
     * 日期值=日期函数拼装
     * @param date
     * @param format
     */
    public static String fitDateFormatFun(String date, String format) {

        // A missing column or format gives an empty string, so callers must handle a blank
        // fragment.
        if(Util.isEmpty(date) || Util.isEmpty(format)){
            return "";
        }
        // The format is lowercased so that "YYYY-MM-DD" and "yyyy-MM-dd" match the same case. A
        // format that is not listed leaves only the surrounding spaces.
        format  = format.toLowerCase();
        StringBuilder formatSql = new StringBuilder(" ");

        if(getEbuilderDBUtil(ebuilderDBUtil).isMysql()) {
            //mysql处理
            switch (format){
                // For example, "yyyy-MM-dd" on MySQL gives " DATE_FORMAT(col,'%Y-%m-%d') ", padded
                // with spaces.
                case "yyyy": formatSql.append("  DATE_FORMAT(").append(date).append(",'%Y')");break;
                case "yyyy-mm": formatSql.append("  DATE_FORMAT(").append(date).append(",'%Y-%m')");break;
                case "yyyy-mm-dd": formatSql.append("  DATE_FORMAT(").append(date).append(",'%Y-%m-%d')");break;
                case "yyyy-mm-dd hh": formatSql.append("  DATE_FORMAT(").append(date).append(",'%Y-%m-%d %H')");break;
                case "yyyy-mm-dd hh:mm": formatSql.append("  DATE_FORMAT(").append(date).append(",'%Y-%m-%d %H:%i')");break;
                case "yyyy-mm-dd hh:mm:ss": formatSql.append("  DATE_FORMAT(").append(date).append(",'%Y-%m-%d %H:%i:%S')");break;
                case "hh:mm": formatSql.append("  DATE_FORMAT(").append(date).append(",'%H:%i')");break;
                case "hh:mm:ss": formatSql.append("  DATE_FORMAT(").append(date).append(",'%H:%i:%S')");break;
            }
        }
        else if(getEbuilderDBUtil(ebuilderDBUtil).isSqlserver()) {
            //sqlserver处理
            switch (format){
                // Style 120 renders "yyyy-mm-dd hh:mi:ss", and the nvarchar length cuts it to the
                // wanted prefix: 7 keeps "yyyy-mm". Style 108 renders "hh:mi:ss", so 5 keeps
                // "hh:mi".
                case "yyyy": formatSql.append("convert(nvarchar(4),").append(date).append(",120)");break;
                case "yyyy-mm": formatSql.append("convert(nvarchar(7),").append(date).append(",120)");break;
                case "yyyy-mm-dd": formatSql.append("convert(nvarchar(10),").append(date).append(",120)");break;
                case "yyyy-mm-dd hh": formatSql.append("convert(nvarchar(13),").append(date).append(",120)");break;
                case "yyyy-mm-dd hh:mm": formatSql.append("convert(nvarchar(16),").append(date).append(",120)");break;
                case "yyyy-mm-dd hh:mm:ss": formatSql.append("convert(nvarchar(19),").append(date).append(",120)");break;
                case "hh:mm": formatSql.append("convert(nvarchar(5),").append(date).append(",108)");break;
                case "hh:mm:ss": formatSql.append("convert(nvarchar(8),").append(date).append(",108)");break;
            }
        }else {
            //oracle处理
            switch (format){
                // Every dialect other than MySQL and SQL Server falls through to to_char,
                // including PostgreSQL.
                case "yyyy": formatSql.append("to_char(").append(date).append(",'yyyy')");break;
                case "yyyy-mm": formatSql.append("to_char(").append(date).append(",'yyyy-mm')");break;
                case "yyyy-mm-dd": formatSql.append("to_char(").append(date).append(",'yyyy-mm-dd')");break;
                case "yyyy-mm-dd hh": formatSql.append("to_char(").append(date).append(",'yyyy-mm-dd HH24')");break;
                case "yyyy-mm-dd hh:mm": formatSql.append("to_char(").append(date).append(",'yyyy-mm-dd HH24:mi')");break;
                case "yyyy-mm-dd hh:mm:ss": formatSql.append("to_char(").append(date).append(",'yyyy-mm-dd HH24:mi:ss')");break;
                case "hh:mm": formatSql.append("to_char(").append(date).append(", 'HH24:mi')");break;
                case "hh:mm:ss": formatSql.append("to_char(").append(date).append(", 'HH24:mi:ss')");break;
            }
        }
        // The padding on both sides lets callers concatenate the fragment without adding spaces of
        // their own.
        formatSql.append(" ");
        return formatSql.toString();
    }

    /**
     * 拼接sql带括号, 字符串类型不能用StringBuilder类型
     *
     */
    public void jointSql(int index, int size , String  sql, String sqlRelation , StringBuilder result){
        //注意这个if
        if(Util.isNotEmpty(sql)){
            // The first non-empty piece opens the parenthesis. Checking for an empty result also
            // covers cases where the earlier pieces were empty. For example, ["a","","b"] with
            // "or" builds " ( a or b ) ".
            if(index == 0 || Util.isEmpty(result.toString())){
                result.append(" ( ").append(sql);
            }else{
                result.append(" ").append(sqlRelation).append(" ").append(sql);
            }
        }
        // The parenthesis is closed only on the last index, and only if something was written.
        // When all pieces are empty, nothing is appended.
        if(Util.isNotEmpty(result.toString()) && index == size - 1){
            result.append(" ) ");
        }
    }

    /**
     * 拼接sql带括号
     *
     */
    public void jointSql(int index, int size , StringBuilder  sql, String sqlRelation , StringBuilder result){
        //注意这个if
        if(Util.isNotEmpty(sql) && Util.isNotEmpty(sql.toString())){
            // This is the same pairing logic, with an extra check for a null builder.
            if(index == 0 || Util.isEmpty(result.toString())){
                result.append(" ( ").append(sql);
            }else{
                result.append(" ").append(sqlRelation).append(" ").append(sql);
            }
        }
        if(Util.isNotEmpty(result.toString()) && index == size - 1){
            result.append(" ) ");
        }
    }


    /**
     * The pieces are joined with OR into one parenthesized group. An empty or null list gives an
     * empty builder.
     */
    public StringBuilder getJointSql(List<String> sqlList){
        StringBuilder sql= new StringBuilder();
        if(Util.isNotEmpty(sqlList)){
            for(int index = 0; index < sqlList.size(); index++){
                jointSql(index, sqlList.size() , sqlList.get(index) , "or" , sql);
            }
        }
        return sql;
    }

    /**
     * This works like getJointSql, for pieces already held in StringBuilders.
     */
    public StringBuilder getJointSqlV2(List<StringBuilder> sqlList){
        StringBuilder sql= new StringBuilder();
        if(Util.isNotEmpty(sqlList)){
            for(int index = 0; index < sqlList.size(); index++){
                jointSql(index, sqlList.size() , sqlList.get(index) , "or" , sql);
            }
        }
        return sql;
    }

    /**
     * 用于获取str的属性值
     * @param str 此为json字符串
     * @param property 属性值如componentKey、id
     * @return
     */
    public Object getConditionValueProperty(String str, String property) {
        // By default, a multi-element array gives a List and not a joined string.
        return getConditionValueProperty(str, property, false);
    }

    public Object getConditionValueProperty(String str, String property, boolean isReturnString) {
        try {
            // A value without a colon cannot be a JSON object, so it is returned as a plain value,
            // for example "123". A null value fails inside the try block, is logged, and comes
            // back as null.
            if (!str.contains(":")){
                return str;
            }
            // JSON that is neither an object nor an array drops through to the final return of the
            // original text.
            Object json = JSON.parse(str);
            if (json instanceof JSONObject) {
                Object value = ((JSONObject) json).get(property);
                // For an object, the property is passed through Util.null2String.
                return Util.null2String(value);
            } else if (json instanceof JSONArray) {
                JSONArray array = (JSONArray) json;
                if (Util.isNotEmpty(array) && array.size() == 1) {
                    // For a single-element array, the raw property value is returned without
                    // stringifying or list wrapping, whatever isReturnString says.
                    return ((JSONObject) array.get(0)).get(property);
                }
                // Otherwise each element must be a JSON object, or the cast fails and the original
                // text is returned. For example, [{"id":1},{"id":2}] with "id" gives ["1","2"], or
                // "1,2" when isReturnString is true.
                List<String> values = new ArrayList<>(array.size());
                for (Object subJsonObject : array) {
                    Object value = ((JSONObject) subJsonObject).get(property);
                    values.add(Util.null2String(value));
                }
                return !isReturnString ? values : String.join(",", values);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return str;
        }
        return str;
    }


    /**
     * 根据objId，获得fieldIdObjMap映射
     * @return
     */
    public Map<String, ModuleField> getObjFieldMap(String tenantKey, String objId) {

        // objId must parse as a long, or this throws before any lookup.
        Map<String, Object> objInfosMap = remoteQueryUtil.getObjInfosMap(tenantKey, "obj_data", Long.parseLong(objId));
        Map<Long, Map<String, ModuleField>> objIdFieldIdFieldMap = (Map<Long, Map<String, ModuleField>>) objInfosMap.get("objIdFieldIdFieldMap");

        // Metadata without the field map gives an empty map. The lookup below can still return
        // null if the object id is not a key.
        if(Objects.isNull(objIdFieldIdFieldMap)){
            return new HashMap<>();
        }

        return objIdFieldIdFieldMap.get(Long.parseLong(objId));
    }


    /**
     * 获取条件中比较的表单字段
     * @param conditionDto
     * @return
     */
    public ModuleField getFormField(ConditionTreeDto conditionDto , String tenantKey) {

        // The field is reached in steps. The condition value JSON holds compareFormField, whose
        // objId selects the field map, and whose formInfo holds the fieldId.
        String compareFormField = Util.null2String(this.getConditionValueProperty(conditionDto.getConditionValue(), "compareFormField"));
        String objId = Util.null2String(this.getConditionValueProperty(compareFormField, "objId"));

        Map<String, ModuleField> fieldIdFieldMap  = getObjFieldMap(tenantKey, objId);

        String formInfo = Util.null2String(this.getConditionValueProperty(compareFormField, "formInfo"));
        String fieldId =  Util.null2String(this.getConditionValueProperty(formInfo, "fieldId"));

        // A missing map or a missing field raises AppException, so callers always get a non-null
        // field or an exception.
        if(fieldIdFieldMap != null){
            ModuleField field = fieldIdFieldMap.get(fieldId);
            if(field != null){
                field.getFieldColumn();
                return field;
            }else{
                logger.info("getFullFieldColumn：未获取到ModuleField fieldId:" + fieldId);
                throw new AppException("字段不在数据源中");
            }
        }else{
            logger.info("getFullFieldColumn：未获取到ModuleField fieldId:" + fieldId);
            throw new AppException("字段不在数据源中");
        }
    }


    /**
     * 获取拼接sql方法子查询里面块
     * @param tablePrefix
     * @param compareType
     * @param fieldId
     * @param targetValue
     * @param tenantKey
     * @return
     */
    public String getOptionFieldSql(String tablePrefix, String compareType, String fieldId, String targetValue ,  String tenantKey){
        // This overload passes no target type, so the option TYPE filter is left out.
        OptionFieldDTO dto =  new OptionFieldDTO(tablePrefix, compareType, fieldId,targetValue,null,tenantKey);
        return getOptionFieldSql(dto);
    }

    /**
     * 获取拼接sql方法子查询里面块
     * @param dto
     * @return
     */
    public String getOptionFieldSql(OptionFieldDTO dto){

        String tablePrefix = dto.getTablePrefix(),compareType = dto.getCompareType(),fieldId = dto.getFieldId(),targetValue = dto.getTargetValue();
        String targetType = dto.getTargetType() , tenantKey = dto.getTenantKey();

        // An empty target gives no fragment at all, not an empty IN list.
        if(Util.isEmpty(targetValue)){
            return "";
        }
        // Values without any quote first go through Util.converString. Then quoteOptionValues
        // makes every item either a bare number or an escaped, single-quoted literal.
        if (!targetValue.contains("'")){
            targetValue = Util.converString(targetValue);
        }
        targetValue = quoteOptionValues(targetValue);
        if(Util.isEmpty(tablePrefix)){
            tablePrefix = "ebdf_data.";
        }

        // EQ, IN and AGGREGATE keep matching rows with "in", and every other compare type negates
        // the sub-query with "not in".
        boolean addNot = compareType.equals(ConditionTypeEnum.EQ.value()) || compareType.equals(ConditionTypeEnum.IN.value()) || compareType.equals(ConditionTypeEnum.AGGREGATE.value());
        String orNullSql = addNot ? "" : "not";

        StringBuilder insideCondition = new StringBuilder();
        // The sub-query collects the form data ids whose detail row for this field has an option
        // among the targets. Both joined tables are limited to the tenant.
        insideCondition.append(" ").append(tablePrefix).append("form_data_id ").append(orNullSql).append("  in (select optionForm.FORM_DATA from ");
        insideCondition.append(" ( select formdata_detail.FORM_DATA, formdata_option.OPTION_ID from formdata_detail left join formdata_option on formdata_detail.id = formdata_option.data_details ");
        // fieldId is appended without quotes, so it must already be a valid SQL literal or
        // expression.
        insideCondition.append(" where FORMDATA_DETAIL.FIELD_ID =  ").append(fieldId);
        insideCondition.append(" and formdata_option.TENANT_KEY =  ").append("'").append(tenantKey).append("'");
        insideCondition.append(" and formdata_detail.TENANT_KEY =  ").append("'").append(tenantKey).append("'");

        // The option TYPE filter is added only when a target type is given.
        if(Util.isNotEmpty(targetType)){
            insideCondition.append(" and formdata_option.TYPE =  ").append("'").append(targetType).append("'");
        }

        insideCondition.append(" and formdata_option.OPTION_ID in  ").append(" (").append(targetValue).append(") ");
        insideCondition.append(") optionForm )");

        return insideCondition.toString();
    }

    /**
     * 将选项值列表整理为 sql 字面量列表: 数字保持原样, 其余项去掉外层单引号后转义并加单引号
     * @param targetValue
     * @return
     */
    private static String quoteOptionValues(String targetValue){
        // For example, "1, 'a', b" becomes "1,'a','b'". Items are trimmed, and empty items are
        // skipped.
        StringJoiner values = new StringJoiner(",");
        for(String item : targetValue.split(",")){
            String value = item.trim();
            if(Util.isEmpty(value)){
                continue;
            }
            // A single quote on its own is too short to count as quoted. A quoted number such as
            // '5' stays quoted, because the number check is skipped.
            boolean quoted = value.length() > 1 && value.startsWith("'") && value.endsWith("'");
            if(!quoted && NumberUtil.isNumber(value)){
                values.add(value);
                continue;
            }
            if(quoted){
                value = value.substring(1, value.length() - 1);
            }
            // The outer quotes are stripped before escaping, so they are not escaped themselves,
            // and then they are added back around the escaped text.
            values.add("'" + escapeCondition(value) + "'");
        }
        return values.toString();
    }


    /**
     * 字符串拼接sql
     * @param str
     * @return
     */
    public String listToSql(String str) {
        // Only text holding both brackets is parsed as a JSON string list and joined without
        // quotes, so ["a","b"] gives a,b. Any other text is returned unchanged.
        if (str.contains("[") && str.contains("]")) {
            List<String> list = JSONUtil.parseToList(str, String.class);
            return list.stream().collect(Collectors.joining(","));
        }
        return str;
    }

    public String listToSql(List<String> list) {

        // Each item is wrapped in single quotes without escaping. ["a","b"] gives 'a','b', and a
        // null or empty list gives "".
        if (Util.isNotEmpty(list) && list.size() > 0){
            return list.stream().map(s -> "\'" + s + "\'").collect(Collectors.joining(","));
        }
        return "";

    }


    /**
     * 创建人系统字段过滤条件 sql ,拼装时自动添加了租户隔离。返回的是 creator in (...) 或 creator not in (...), 超过1000个值时分组用 or 连接(not in 时用 and 连接)
     * @param tablePrefix
     */
    public String getCreatorSystemFieldConditionSql(String tablePrefix, String targetValue ,  String tenantKey, boolean haveNot){
        StringBuilder result = new StringBuilder();

        if(Util.isEmpty(targetValue)){
            return "";
        }
        if(Util.isEmpty(tablePrefix)){
            tablePrefix = "ebdf_data.";
        }
        String notStr = haveNot ? " not " : "";
        // More than 1000 values are split into groups of 1000. For example, 2500 values make three
        // IN lists of 1000, 1000 and 500, joined with OR. With haveNot they are joined with AND,
        // so no group may match.
        if (targetValue.split(",").length > 1000) {
            List<String> targetValues = Arrays.stream(targetValue.split(",")).collect(Collectors.toList());
            StringBuilder targetValueWhere = new StringBuilder();
            targetValueWhere.append(" (");
            List<List<String>> partition = Lists.partition(targetValues, 1000);
            for (int i = 0; i < partition.size(); i++) {
                String tempTargetValue = partition.get(i).stream().collect(Collectors.joining(","));
                if (i > 0) {
                    targetValueWhere.append(haveNot ? " and " : " or ");
                }
                targetValueWhere.append(tablePrefix).append("creator ").append(notStr).append(" in ").append(" (").append(tempTargetValue).append(") ");
            }
            // The parentheses around the groups make the tenant condition appended below apply to
            // the whole group.
            targetValueWhere.append(") ");
            result.append(targetValueWhere);
        }else{
            // Values are inserted as given, so the caller must supply them already quoted or
            // numeric.
            result.append(tablePrefix).append("creator ").append(notStr).append(" in ").append(" (").append(targetValue).append(") ");
        }
        // The tenant filter is always added after the creator test, on the same table prefix.
        result.append(" and ").append(tablePrefix).append("TENANT_KEY  = ").append("'").append(tenantKey).append("'");

        return  result.toString();
    }

    /**
     * 获取value下面的人员id
     * @param ebuilderFieldValue
     * @return
     */
    public List<String> getEmployeeIds(EbuilderFieldValue ebuilderFieldValue, String systemFieldId, boolean isGetTextValue, String tenantKey) {
        List<String> result = new ArrayList<>();
        // An empty or unrecognized system field id gives an empty list.
        if(Util.isNotEmpty(systemFieldId)){
            switch (systemFieldId){
                case "creator" : {
                    // The creator value is taken directly, as display text or as the id converted
                    // to a string.
                    String value = isGetTextValue ? ebuilderFieldValue.getValueText() : Util.null2String(ebuilderFieldValue.getValueId());
                    result.add(value);
                    break;
                }
                case "creatorDepartment" :{
                    Long departmentId = ebuilderFieldValue.getValueId();
                    // The query lists employees directly in the department, without subordinates.
                    // Then either their usernames or their ids are returned, depending on
                    // isGetTextValue.
                    List<Long> ids = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition()
                            .setTenantKey(tenantKey)
                            .setContainSubordinates(false)
                            .setDepartmentIds(Arrays.asList(departmentId)), null);
                    if (isGetTextValue) {
                        List<SimpleEmployee> employees = hrmCommonEmployeeService.getEmployeeByIds(ids, tenantKey);
                        List<String> collect = employees.stream().map(SimpleEmployee::getUsername).collect(Collectors.toList());
                        result.addAll(collect);
                    } else {
                        List<String> collect = ids.stream().map(Util::null2String).collect(Collectors.toList());
                        result.addAll(collect);
                    }
                    break;
                }
                case "creatorCompany" :{
                    Long subCompanyId = ebuilderFieldValue.getValueId();
                    // This works like the department case, but filters by subcompany id.
                    List<Long> ids = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition()
                            .setTenantKey(tenantKey)
                            .setContainSubordinates(false)
                            .setSubcompanyIds(Arrays.asList(subCompanyId)), null);
                    if (isGetTextValue) {
                        List<SimpleEmployee> employees = hrmCommonEmployeeService.getEmployeeByIds(ids, tenantKey);
                        List<String> collect = employees.stream().map(SimpleEmployee::getUsername).collect(Collectors.toList());
                        result.addAll(collect);
                    } else {
                        List<String> collect = ids.stream().map(Util::null2String).collect(Collectors.toList());
                        result.addAll(collect);
                    }
                    break;
                }
                default :
                    logger.info("");
                    break;
            }
        }
        return result;
    }

    /**
     * 获得条件中判断的字段值
     * @param conditionDto
     * @return
     */
    public String getFieldId(ConditionTreeDto conditionDto) {
        // This reads "id" from compareFormField, while getFormField reads fieldId from the nested
        // formInfo.
        String compareFormField = Util.null2String(this.getConditionValueProperty(conditionDto.getConditionValue(), "compareFormField"));
        return Util.null2String(this.getConditionValueProperty(compareFormField, "id"));
    }


    /**
     * 获得条件中判断的objId
     * @param conditionDto
     * @return
     */
    public String getObjId(ConditionTreeDto conditionDto){

        // The objId comes from the same compareFormField JSON that getFormField reads.
        String compareFormField = Util.null2String(getConditionValueProperty(conditionDto.getConditionValue(), "compareFormField"));
        return Util.null2String(getConditionValueProperty(compareFormField, "objId"));

    }

    /**
     * 根据条件获得obj
     * @param conditionDto
     * @return
     */
    public Obj getObj(ConditionTreeDto conditionDto){
        String objId = getObjId(conditionDto);
        // The text id is converted with Util.getLongValue before the DAO lookup.
        return objDao.getObjById(Util.getLongValue(objId));
    }

    /**
     * 对值进行转译 特殊语句替换
     * @param conditionValue
     * @return
     */
    public static String escapeCondition(String conditionValue){
        // Null or empty values are returned as they are, so callers may get null back.
        if(Util.isEmpty(conditionValue)){
            return conditionValue;
        }

        // Backslashes are doubled before SecurityUtil.ecodeForSql runs, so anything the encoder
        // adds is not doubled again.
        conditionValue = conditionValue.replace("\\", "\\\\");

        conditionValue = SecurityUtil.ecodeForSql(conditionValue);
        return conditionValue;
    }

    /**
     * 判断是创建人系统字段
     * @param fieldId
     * @return
     */
    public boolean isCreatorSystemField(String fieldId) {
        // This is an exact, case-sensitive match against creator, creatorDepartment and
        // creatorCompany.
        return creatorSystemFields.contains(fieldId);
    }

    /**
     * 获取矩阵字段的值
     * @param matrixField
     * @return
     */
    public String getMatixFieldValue(EbuilderFieldValue matrixField) {
        if (Util.isEmpty(matrixField)) {
            return "";
        }
        // The value falls back in order: valueId, then newValueId, then valueIdStr. For example, a
        // null valueId with newValueId 42 gives "42".
        String valueId = Util.null2String(matrixField.getValueId());
        if (Util.isEmpty(valueId)) {
            valueId = Util.null2String(matrixField.getNewValueId());
        }
        return Util.isNotEmpty(valueId) ? valueId : matrixField.getValueIdStr();
    }
}
