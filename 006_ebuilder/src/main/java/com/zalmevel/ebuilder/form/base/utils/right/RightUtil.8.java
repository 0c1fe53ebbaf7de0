package com.zalmevel.ebuilder.form.base.utils.right;
import com.baomidou.mybatisplus.annotation.DbType;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.coms.dev.base.service.EbuilderConditionService;
import com.zalmevel.ebuilder.form.base.ebform.blc.data.datalog.EbFormDataLogComponent;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.VirtualFormUtil;
import com.zalmevel.ebuilder.form.base.utils.tree.DateConstant;
import com.zalmevel.ebuilder.form.base.utils.tree.FuncType;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.utils.EmployeeRelation;
import com.zalmevel.ebuilder.form.base.utils.ParamUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.search.enums.DateScopeEnum;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.NotImplementedException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RightUtil {
    @Autowired
    private VirtualFormUtil virtualFormUtil;
    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;
    @Autowired
    private EbuilderConditionService ebuilderConditionService;
    @Autowired
    private EbFormDataLogComponent ebFormDataLogComponent;


    /**
     * 操作符类型是属于/不属于、包含/不包含
     */
    public static boolean isInFieldConditionType(FilterConditionTypeEnum fieldConditionType) {
        // in/notIn and include/notInclude take a list of values.
        return fieldConditionType == FilterConditionTypeEnum.in || fieldConditionType == FilterConditionTypeEnum.notIn
                || fieldConditionType == FilterConditionTypeEnum.include
                || fieldConditionType == FilterConditionTypeEnum.notInclude;
    }

    /**
     * 操作符类型是空不空
     */
    public static boolean isNullFieldConditionType(FilterConditionTypeEnum fieldConditionType) {
        return fieldConditionType == FilterConditionTypeEnum.isNull
                || fieldConditionType == FilterConditionTypeEnum.isNotNull;
    }

    /**
     * 操作符类型是等不等或介于
     */
    public static boolean isEqFieldConditionType(FilterConditionTypeEnum fieldConditionType) {
        // between is grouped with eq and notEq.
        return fieldConditionType == FilterConditionTypeEnum.eq || fieldConditionType == FilterConditionTypeEnum.notEq
                || fieldConditionType == FilterConditionTypeEnum.between;
    }
    public String getListGroupSql(Long listGroupField, String groupOptionId, SimpleEmployee user,
                                  Virtualform virtualform, Map<String, Field> objFieldsMap) {
        String sql = " ";
        String tenantKey = user.getTenantKey();
        // With no group field or option, a single space is returned, so callers can always
        // concatenate the result.
        if (Util.isEmpty(listGroupField) || Util.isEmpty(groupOptionId)) {
            return sql;
        }
        boolean isVirtualform = virtualform != null;
        /** 构建表单分组字段条件  **/
        Field field = objFieldsMap.get(StringUtils.toString(listGroupField));
        // This rewrites the Field held in objFieldsMap, so the new name stays on the shared
        // object. A non-system field with number 7 becomes "field_7".
        if (!ListComponentKeyUtil.isSysField(field.getId())) {
            field.setName("field_" + field.getNumber());
        }
        // For a virtual form the table prefix returned for this field id is put in front of the
        // column name as well.
        if (isVirtualform) {
            field.setName(virtualFormUtil.getPreFixByFieldId(StringUtils.toString(field.getId()), virtualform, user.getTenantKey()) + field.getName());
        }
        String preFix = "ebdf_data.";
        if (virtualform != null) {
            preFix = virtualFormUtil.getPreFixByFieldId(StringUtils.toString(field.getId()), virtualform, user.getTenantKey()) + ".";
        }
        // The option id "-2" makes getOptionsSql build its null-matching branch with no option
        // list. Any other id is matched as a single option.
        boolean orNull = ("-2").equals(groupOptionId);
        if (orNull) {
            sql = getOptionsSql(tenantKey, Collections.emptyList(), field, preFix, orNull);
        } else {
            sql = getOptionsSql(tenantKey, Collections.singletonList(groupOptionId), field, preFix, false);
        }

        // The condition is wrapped as " and ( ... ) " so it can be appended straight after an
        // existing where clause. An empty result is left unwrapped.
        if (Util.isNotEmpty(sql)) {
            sql = " and ( " + sql + " ) ";
        }
        return sql;
    }
    /**
     * The aliases t_log and form_datalogs come from the joins built by getReadLogSql, so the
     * matching readState digit must have been passed there. Type "2" also tests t_log, because the
     * "2" join only keeps records updated by others after the user's last read.
     */
    public String getReadLogByType(String tableName, String type, SimpleEmployee employee) {
        String logSql = "";
        ebuilderDBUtil.getIsNullFun();
        if ("0".equals(type)) {//已阅
            logSql = " t_log.trtargetid is not null ";
        } else if ("1".equals(type)) {//未阅
            logSql = "  form_datalogs.id is null ";

        } else if ("2".equals(type)) {//更新未阅
            logSql = " t_log.trtargetid is not null";
        }
        return logSql;
    }
    @Deprecated
    public String getReadLogSql(SimpleEmployee user, Map<String, Object> params) {
        throw new NotImplementedException();
    }

    public String getReadLogSql(SimpleEmployee user, Long objId, String readState) {
        String logSql = "";
        if (Util.isEmpty(readState)) {
            return logSql;
        }
        String datalogTableName = ebFormDataLogComponent.getDatalogTableName(objId, UserUtils.getCurrentEmp());
        // readState may hold several digits, and each digit appends its own left join in the order
        // 0, 1, 2. Join "0" keeps records whose latest read or insert by this user has no later
        // update by another user, either because there is no such update or because the read id is
        // higher than the update id.
        if (readState.contains("0")) {
            logSql +=
                    " left join( select trtargetid from " +
                            "( select  max(a.id) as trid ,a.targetid trtargetid,a.log_operator trlogoperator from " + datalogTableName + " a,ebdf_data b " +
                            "where  b.obj_id =" + objId + " and b.tenant_key = '" + user.getTenantKey() + "' and (a.operatetype = 'read' or " +
                            " a.operatetype = 'insert')  and a.log_operator = " + user.getEmployeeId() + " and a.targetid =b.id " +
                            "group by targetid,log_operator" + " ) tr" + " left join" +
                            " (  select max(a.id) as tuid " +
                            ",a.targetid tutargetid,a.log_operator tulogoperator from " + datalogTableName + " a,ebdf_data b " +
                            "where  b.obj_id =" + objId + " and b.tenant_key = '" + user.getTenantKey() + "' and a.operatetype = 'update' " +
                            "and a.log_operator !=" + user.getEmployeeId() + " and a.targetid =b.id " +
                            "group by targetid,log_operator" + " ) tu" + " on tr.trtargetid=tu.tutargetid" +
                            " where" + "    (tu.tuid is null" + " " + " or tr.trid>tu.tuid)" + " " +
                            ") " + "t_log" + " " +
                            " on ebdf_data.id =t_log.trtargetid";
        }
        // Join "1" matches any read, markread or insert row by this user. Records with no such row
        // get a null form_datalogs.id, which is what the unread filter tests.
        if (readState.contains("1")) {
            logSql += " left join " + datalogTableName + " form_datalogs" +
                    " on form_datalogs.targetid = ebdf_data.id" +
                    " and form_datalogs.log_operator = " + user.getEmployeeId() +
                    " and (form_datalogs.operatetype = 'read' or form_datalogs.operatetype = 'markread' or form_datalogs.operatetype = 'insert')" +
                    " and form_datalogs.tenant_key = '" + user.getTenantKey() + "' ";
        }
        // Join "2" is the reverse of "0": it keeps only records where another user's latest update
        // id is higher than this user's latest read or insert id.
        if (readState.contains("2")) {
            logSql += " left join( select trtargetid from " +
                    "( select  max(a.id) as trid ,a.targetid trtargetid,a.log_operator trlogoperator from " + datalogTableName + " a,ebdf_data b " +
                    "where b.obj_id =" + objId + " and b.tenant_key = '" + user.getTenantKey() + "' and (a.operatetype = 'read' or " +
                    " a.operatetype = 'insert') and a.log_operator = " + user.getEmployeeId() +
                    " and a.targetid =b.id group by targetid,log_operator" + " ) tr" + " left join" +
                    " ( " +
                    "select max(a.id) as tuid ,a.targetid tutargetid,a.log_operator tulogoperator from " + datalogTableName + " a,ebdf_data b " +
                    "where b.obj_id =" + objId + " and b.tenant_key = '" + user.getTenantKey() + "' and a.operatetype = 'update' " +
                    "and a.log_operator !=" + user.getEmployeeId() +
                    " and a.targetid =b.id group by targetid,log_operator" + " ) tu" +
                    " on tr.trtargetid=tu.tutargetid " + " where " +
                    " (tu.tuid is not null" + " " + " and  tr.trid<tu.tuid)" + " " + " ) t_log" +
                    " on ebdf_data.id =t_log.trtargetid ";

        }
        return logSql;
    }

    /**
     * If the list is not empty and has no entry with fieldId "15", a single-select classification
     * field is appended to the caller's list in place. An empty or null list is returned
     * untouched.
     */
    private List<Map<String, Object>> checkFields(List<Map<String, Object>> fields, Map<String, Object> params) {
        checkSearchParams(params);
        if (CollectionUtils.isNotEmpty(fields)) {
            boolean anyMatch = fields.stream().anyMatch(fieldMap -> {
                String fieldId = Util.null2String(fieldMap.get("fieldId"));
                return "15".equals(fieldId);
            });
            if (!anyMatch) {
                Map<String, Object> classificationField = new HashMap<>();
                classificationField.put("fieldName", "classification");
                classificationField.put("showName", SystemEnv.getHtmlLabelName(190250L, "密级"));
                classificationField.put("type", "Select");
                classificationField.put("objId", "0");
                classificationField.put("fieldId", "15");
                classificationField.put("number", "0");
                classificationField.put("multiSelect", false);
                fields.add(classificationField);
            }
        }
        return fields;
    }

    private boolean checkSearchParams(Map<String, Object> params) {
        // 是否为批量编辑且条件中有密级字段
        boolean batchEdit = ParamUtil.isBatchEdit(params);
        boolean searchClassification = ParamUtil.isSearchClassification(params);
        return batchEdit && searchClassification;
    }

    /**
     * Index 1 is expected to hold a list of maps with an "id" key. The ids are joined with commas
     * and the trailing comma is dropped, so ids 1 and 2 give "1,2". A list of size 1 or less gives
     * "".
     */
    public String getEmployeeDefault(List idDataValues) {
        String tempValue = "";
        if (idDataValues.size() > 1) {
            if (idDataValues.get(1) instanceof List) {
                List chooseEmp = (List) idDataValues.get(1);
                for (Object o : chooseEmp) {
                    if (o instanceof Map) {
                        tempValue += Util.null2String(((Map<String, Object>) o).get("id")) + ",";
                    }
                }
            }
            if (tempValue.endsWith(",")) {
                tempValue = tempValue.substring(0, tempValue.length() - 1);
            }
        }
        return tempValue;
    }

    public String handleEmployeeCondValue(List idDataValues, SimpleEmployee user) {
        String dateScope = Util.null2String(idDataValues.get(0));
        // EmployeeRelation.valueOf throws IllegalArgumentException for a name that is not a
        // constant, including an empty string. Only chooseEmp passes the picked ids on.
        String tempValue = EmployeeRelation.valueOf(dateScope) == EmployeeRelation.chooseEmp ? getEmployeeDefault(idDataValues) : "";
        return ebuilderConditionService.getEmployeeValues(EmployeeRelation.valueOf(dateScope), tempValue, user);
    }

    /**
     * These are the option names handleDateCondValue recomputes relative to the current date.
     */
    private final String[] dynamicDateValue = {"today", "yesterday", "tomorrow", "thisWeek", "lastWeek", "nextWeek",
            "thisMonth", "lastMonth", "nextMonth", "thisSeason", "lastSeason", "nextSeason", "thisYear", "firstHalfYear",
            "nextHalfYear", "lastYear", "nextYear"};

    /**
     * The date option is read from index 2, so the list needs at least three entries. Dynamic
     * options and custom variables replace the list with the computed [start, end, scope];
     * anything else is returned unchanged.
     */
    public List handleDateCondValue(List idDataValues) {
        String dateOptionValue = Util.null2String(idDataValues.get(2));
        List<String> dynamicDateValueList = new ArrayList<>(Arrays.asList(dynamicDateValue));
        if (dynamicDateValueList.contains(dateOptionValue) || dateOptionValue.contains("customOpt_")) {
            return getDateDefaultValue(dateOptionValue, "");
        }
        return idDataValues;
    }

    /**
     * The result always has three entries: start, end and the scope itself. An unmatched scope, or
     * "allDate", leaves start and end as empty strings.
     */
    public List<String> getDateDefaultValue(String dateScope, String customDateValue) {
        List<String> defaultValueList = new ArrayList<>();
        String startVal = "";
        String endVal = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        DateConstant dateConstant = null;
        if (DateScopeEnum.TODAY.getName().equals(dateScope)) {//今天
            startVal = DateUtil.getCurrDate();
            endVal = startVal;
        } else if (DateScopeEnum.YESTERDAY.getName().equals(dateScope)) {//昨天
            startVal = DateUtil.getYesterday();
            endVal = startVal;
        } else if (DateScopeEnum.TOMORROW.getName().equals(dateScope)) {//明天
            startVal = DateUtil.getTomorrow();
            endVal = startVal;
        } else if (DateScopeEnum.THIS_WEEK.getName().equals(dateScope)) {
            startVal = DateUtil.getFirstDayOfWeek();
            endVal = DateUtil.getLastDayOfWeek();
        } else if (DateScopeEnum.LAST_WEEK.getName().equals(dateScope)) {
            String[] val = DateUtil.getLastWeek().split(",");
            startVal = val[0];
            endVal = val[1];
        } else if (DateScopeEnum.NEXT_WEEK.getName().equals(dateScope)) {
            String[] val = DateUtil.getNextWeek().split(",");
            startVal = val[0];
            endVal = val[1];
        } else if (DateScopeEnum.THIS_MONTH.getName().equals(dateScope)) {
            startVal = sdf.format(DateUtil.getFirstDayOfMonth());
            endVal = sdf.format(DateUtil.getLastDayOfMonth());
        } else if (DateScopeEnum.LAST_MONTH.getName().equals(dateScope)) {
            dateConstant = DateConstant.LAST_MONTH;
            String[] val = dateConstant.getValue(FuncType.EQ.value()).split(",");
            startVal = val[0];
            endVal = val[1];
        } else if (DateScopeEnum.NEXT_MONTH.getName().equals(dateScope)) {
            dateConstant = DateConstant.NEXT_MONTH;
            String[] val = dateConstant.getValue(FuncType.EQ.value()).split(",");
            startVal = val[0];
            endVal = val[1];
        } else if (DateScopeEnum.THIS_SEASON.getName().equals(dateScope)) {
            dateConstant = DateConstant.CURR_SEASON;
            String[] val = dateConstant.getValue(FuncType.EQ.value()).split(",");
            startVal = val[0];
            endVal = val[1];
        } else if (DateScopeEnum.LAST_SEASON.getName().equals(dateScope)) {
            Calendar today = Calendar.getInstance();
            int month = today.get(Calendar.MONTH) + 1;
            // Quarter of the current month minus one, wrapping to 4. For example, month 2 gives
            // quarter 1, and the previous quarter is 4.
            int season = ((month - 1) / 3 + 1) - 1;
            if (season <= 0) {
                season = 4;
            }
            startVal = DateUtil.getSeasonStart(season);
            endVal = DateUtil.getSeasonEnd(season);
        } else if (DateScopeEnum.NEXT_SEASON.getName().equals(dateScope)) {
            Calendar today = Calendar.getInstance();
            int month = today.get(Calendar.MONTH) + 1;
            // Quarter of the current month plus one, wrapping to 1. For example, month 11 gives
            // quarter 4, then 5, which becomes 1.
            int season = ((month - 1) / 3 + 1) + 1;
            if (season > 4) {
                season = 1;
            }
            startVal = DateUtil.getSeasonStart(season);
            endVal = DateUtil.getSeasonEnd(season);
        } else if (DateScopeEnum.THIS_YEAR.getName().equals(dateScope)) {
            dateConstant = DateConstant.CURR_YEAR;
            String[] val = dateConstant.getValue(FuncType.EQ.value()).split(",");
            startVal = val[0];
            endVal = val[1];
        } else if (DateScopeEnum.FIRST_HALF_YEAR.getName().equals(dateScope)) {
            String year = DateUtil.getCurrentYear();
            startVal = year + "-01-01";
            endVal = year + "-06-30";
        } else if (DateScopeEnum.NEXT_HALF_YEAR.getName().equals(dateScope)) {
            String year = DateUtil.getCurrentYear();
            startVal = year + "-07-01";
            endVal = year + "-12-31";
        } else if (DateScopeEnum.LAST_YEAR.getName().equals(dateScope)) {
            dateConstant = DateConstant.LAST_YEAR;
            String[] val = dateConstant.getValue(FuncType.EQ.value()).split(",");
            startVal = val[0];
            endVal = val[1];
        } else if (DateScopeEnum.ALL_DATE.getName().equals(dateScope)) {//所有日期

        } else if (DateScopeEnum.CUSTOM_DATE.getName().equals(dateScope)) {//自定义
            // customDateValue is "start,end". A single value fills only the start and leaves the
            // end empty.
            String[] val = customDateValue.split(",");
            startVal = val[0];
            if (val.length > 1) {
                endVal = val[1];
            }
        } else if (DateScopeEnum.NEXT_YEAR.getName().equals(dateScope)) {
            dateConstant = DateConstant.NEXT_YEAR;
            String[] val = dateConstant.getValue(FuncType.EQ.value()).split(",");
            startVal = val[0];
            endVal = val[1];
        } else if ("year".equals(dateScope)) {//当前年
            String year = DateUtil.getCurrentYear();
            startVal = year + "-01-01";
            endVal = year + "-12-31";
        } else if ("halfYear".equals(dateScope)) {//当年上半年
            String halfYear = DateUtil.getCurrentYear();
            startVal = halfYear + "-01-01";
            endVal = halfYear + "-06-30";
        } else if ("quarter".equals(dateScope)) {//当年第一季度
            String year = DateUtil.getCurrentYear();
            startVal = year + "-01-01";
            endVal = year + "-03-31";
        } else if ("month".equals(dateScope)) {//当年一月
            String year = DateUtil.getCurrentYear();
            startVal = year + "-01-01";
            endVal = year + "-01-31";

        } else if (dateScope.contains("customOpt_")) {//自定义变量

            // The text after the "customOpt_" marker is the variable name passed to
            // SystemVariableParser. A parsed value with a comma is read as "start,end", otherwise
            // it is used as both bounds.
            String[] dateScopes = Util.null2String(dateScope).split("customOpt_");
            String value = SystemVariableParser.parse(dateScopes[1]);
            if (value.contains(",")) {
                String[] values = value.split(",");
                startVal = values[0];
                endVal = values[1];
            } else {
                startVal = value;
                endVal = value;
            }
        }
        defaultValueList.add(startVal);
        defaultValueList.add(endVal);
        defaultValueList.add(dateScope);
        return defaultValueList;
    }
    @Deprecated
    public String getLikeStr() {
        return getLikeStr(false);
    }

    /**
     * 拼接 like 匹配串，containsSpecialChar 为 true 时追加转义符
     */
    public String getLikeStr(boolean containsSpecialChar) {
        List<String> characters = new ArrayList<String>();
        characters.add("'%'");
        // Under PostgreSQL the bound parameter is cast to text so it can be concatenated with the
        // '%' literals.
        if (Util.null2String(DatabaseUtil.getDatabaseId()).equals(DbType.POSTGRE_SQL.getDb())) {
            characters.add("?::text");
        } else {
            characters.add("?");
        }
        characters.add("'%'");
        // The three parts form '%' + value + '%', giving a contains-match for the bound parameter.
        String likeStr = ebuilderDBUtil.CharactersJoin(characters);
        if (containsSpecialChar) {
            // With escape '/', the caller must prefix any literal %, _ or / in the bound value
            // with '/'.
            likeStr = likeStr + " escape '/' ";
        }
        return likeStr;
    }

}
