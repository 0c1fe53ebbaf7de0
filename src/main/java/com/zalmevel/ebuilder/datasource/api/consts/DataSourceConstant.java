/*
 * Defines the datasource service's own REST prefix and suffixes, and builds lookup tables used
 * when open condition types become SQL text. One static initializer fills every collection once,
 * at class load. CONDITIONTYPE_MAP maps a condition key to a String.format template. FIELD_TYPES
 * holds the lowercase type values of the employee, department and subcompany fields.
 * EM_DEPART_SPECIAL_CONDITION holds lowercase condition names that need extra handling for those
 * fields. Readers therefore find these collections already populated on first access.
 */
package com.zalmevel.ebuilder.datasource.api.consts;

import com.zalmevel.ebuilder.datasource.api.enums.FieldType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSourceConstant {

    /**
     * owner 表里的值,设置----------其他设置----------系统参数设置--------集成设置--------配置-------------------服务配置注册的key值必须和这个一样
     */
    public static final String DS_SERVICE_KEY = "DATASOURCE_SERVICE_KEY";

    /**
     * eb-core工程配置模块名
     */
    public static final String DATA_SOURCE_MODULE = "WEAVER_DATA_SOURCE";

    /**
     * 查询服务名称
     */
    public static final String DATA_SEARCH_SERVICE = "weaver-data-search-service";

    public static final String DATA_SEARCH_ROUTE = "dataSearch";

    /**
     * 当前服务的URL前缀 name+suffix
     */
    public static final String PREFIX_REST_URL = "/api/%s/datasource/data/";

    /**
     * Differs from DataLogicConstant.ALLTABLES_URL ("getAllTables"); each suffix belongs to its
     * own prefix.
     */
    public static final String	ALLTABLES_URL = "allTables";

    public static final String ALLFIELDS_URL = "allFields";

    public static final String	GETLISTDATA_URL = "getListData";

    public static final String	GETCHARTDATA_URL = "getChartData";

    public static final String  GETCHARTDATAWITHCOUNT_URL = "getCharDatasWithCount";

    public static final String GETTABLESBYPAGE_URL = "getTablesByPage";

    /**
     * Filled with exactly two entries by the static block below; it is public and mutable, so
     * other code can still change it.
     */
    public static List<String> WHITE_SERIVE_LIST = new ArrayList<>();

    //开放的SQL脚本转换的特殊条件转换

    public static Map<String,String> CONDITIONTYPE_MAP = new HashMap<>();

    /**
     * Holds lowercased values only, so any value compared against it must be lowercased first.
     */
    public static List<String> FIELD_TYPES = new ArrayList<>();

    //公共字段：部门 组织 人员 额外需要进行的条件处理
    public static List<String> EM_DEPART_SPECIAL_CONDITION =  new ArrayList<>();

    static{
       WHITE_SERIVE_LIST.add("ebuilder");
       WHITE_SERIVE_LIST.add("page");
       // Single-%s templates take one argument, e.g. String.format(" >= %s ", 5) gives " >= 5 ".
       CONDITIONTYPE_MAP.put("gtAndEq"," >= %s ");
       CONDITIONTYPE_MAP.put("ltAndEq"," <= %s ");
       // The template adds the quotes itself, so the argument is passed bare: "a" becomes " = 'a'
       // ".
       CONDITIONTYPE_MAP.put("eq"," = '%s' ");
       CONDITIONTYPE_MAP.put("neq"," != '%s' ");
       CONDITIONTYPE_MAP.put("gt"," > %s ");
       CONDITIONTYPE_MAP.put("lt"," < %s ");
       CONDITIONTYPE_MAP.put("like"," like '%s' ");
       // In String.format, %% yields a literal percent sign, so the argument "?" gives " like
       // concat('%',?,'%') ".
       CONDITIONTYPE_MAP.put("containedWith"," like concat('%%',%s,'%%') ");
       CONDITIONTYPE_MAP.put("notLike"," not like '%s' ");
       CONDITIONTYPE_MAP.put("notContainedWith"," not like concat('%%',%s,'%%')  ");
       CONDITIONTYPE_MAP.put("in"," in (%s) ");
       CONDITIONTYPE_MAP.put("notIn"," not in (%s) ");
       // The template adds no wildcard, so the argument must carry it; for example "ab%" gives "
       // like 'ab%' ".
       CONDITIONTYPE_MAP.put("startWith"," like '%s' ");
       CONDITIONTYPE_MAP.put("unStartWith"," not like '%s' ");
       CONDITIONTYPE_MAP.put("endWith"," like '%s'"); //"%"前的参数值自行拼接并传入
       CONDITIONTYPE_MAP.put("unEndWith"," not like '%s'");
       // Four slots filled in order: column, low, column, high; ("c", 1, "c", 9) gives " c >= 1
       // and c <= 9 ".
       CONDITIONTYPE_MAP.put("range"," %s >= %s and %s <= %s ");
       // Both slots take the same column, and the result checks for null and for the empty string
       // together.
       CONDITIONTYPE_MAP.put("isNotNull"," %s is not null and %s != '' ");
       //分数据库不为null的设置
        CONDITIONTYPE_MAP.put("isNotNulloracle"," %s is not null ");
        // Per-database keys are the base type followed by a lowercase database name, e.g.
        // "isNotNull" + "postgresql".
        CONDITIONTYPE_MAP.put("isNotNulldm"," %s is not null or %s != ''");
        CONDITIONTYPE_MAP.put("isNotNullpostgresql"," %s is not null ");

       // Two slots, both the column; the empty-string test comes before the null test.
       CONDITIONTYPE_MAP.put("isNull"," %s = '' or %s is null ");
        //分数据库的设置
        CONDITIONTYPE_MAP.put("isNulloracle"," %s is null ");
        CONDITIONTYPE_MAP.put("isNulldm"," %s is null ");
        CONDITIONTYPE_MAP.put("isNullpostgresql"," %s is null ");

       // These two share the quoted like templates, so the caller supplies any wildcard.
       CONDITIONTYPE_MAP.put("aggregate"," like '%s' ");
       CONDITIONTYPE_MAP.put("unaggregate"," not like '%s' ");
       // Passes a ready SQL fragment through unchanged apart from the surrounding spaces.
       CONDITIONTYPE_MAP.put("sql"," %s ");
       //这些参数不在条件上体现，需要拼接进去
       CONDITIONTYPE_MAP.put("sup","");
       CONDITIONTYPE_MAP.put("sub","");
       CONDITIONTYPE_MAP.put("supSelf","");
       CONDITIONTYPE_MAP.put("subSelf","");
       CONDITIONTYPE_MAP.put("immediateSup","");
       CONDITIONTYPE_MAP.put("directSub","");
       CONDITIONTYPE_MAP.put("immediateSupSelf","");
       CONDITIONTYPE_MAP.put("directSubSelf","");

       //公共字段的处理 只处理部门、组织、人员的字段
        FIELD_TYPES.add(FieldType.EMPLOYEE.value().toLowerCase());
        // Lowercased so that matches do not depend on the case FieldType returns.
        FIELD_TYPES.add(FieldType.DEPARTMENT.value().toLowerCase());
        FIELD_TYPES.add(FieldType.SUBCOMPANY.value().toLowerCase());

        // 公共字段：部门 组织 人员的特殊处理的条件
        EM_DEPART_SPECIAL_CONDITION.add("sup");
        // Each condition is listed alongside its "not" negation, all in lowercase; the camelCase
        // keys in CONDITIONTYPE_MAP, such as supSelf, match these only after lowercasing.
        EM_DEPART_SPECIAL_CONDITION.add("notsup");
        EM_DEPART_SPECIAL_CONDITION.add("sub");
        EM_DEPART_SPECIAL_CONDITION.add("notsub");
        EM_DEPART_SPECIAL_CONDITION.add("supself");
        EM_DEPART_SPECIAL_CONDITION.add("notsupself");
        EM_DEPART_SPECIAL_CONDITION.add("subself");
        EM_DEPART_SPECIAL_CONDITION.add("notsubself");
        EM_DEPART_SPECIAL_CONDITION.add("immediatesup");
        EM_DEPART_SPECIAL_CONDITION.add("notimmediatesup");
        EM_DEPART_SPECIAL_CONDITION.add("directsub");
        EM_DEPART_SPECIAL_CONDITION.add("notdirectsub");
        EM_DEPART_SPECIAL_CONDITION.add("immediatesupself");
        EM_DEPART_SPECIAL_CONDITION.add("notimmediatesupself");
        EM_DEPART_SPECIAL_CONDITION.add("directsubself");
        EM_DEPART_SPECIAL_CONDITION.add("notdirectsubself");
        // The role and authorization conditions appear only in this list and have no entries in
        // CONDITIONTYPE_MAP.
        EM_DEPART_SPECIAL_CONDITION.add("roleorgper");
        EM_DEPART_SPECIAL_CONDITION.add("notroleorgper");
        EM_DEPART_SPECIAL_CONDITION.add("authorgper");
        EM_DEPART_SPECIAL_CONDITION.add("notauthorgper");

    }


    /**
     * Execution-mode names, compared as exact strings, including their case.
     */
    public static final String MYBATIS = "mybatis";

    public static final String JDBCTEMPLETE = "JdbcTemplate";

}
