/*
 * Shared static lookup tables and a helper for query builders. A static block fills the tables
 * once, at class load. Subclasses such as CrmQueryBuilder read conditionMap to translate incoming
 * operator names and call getRangeValue to collapse a two-entry filter into one "from~to" string.
 */
package com.zalmevel.ebuilder.datasource.api.query;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.elog.util.Util;

import java.util.HashMap;
import java.util.Map;

public class BaseQueryBuilder {
    /**
     * Maps front-end operator names to compare-type names, e.g. "gte" to "gtAndEq" and "contains"
     * to "like"; CrmQueryBuilder looks up each filter's func here. It is public and mutable, so
     * entries put elsewhere affect every builder.
     */
    public static Map<String, String> conditionMap= new HashMap<String, String>();
    /**
     * Maps upper-case aggregate names to stat-method names, e.g. "SUM" to "statSum".
     */
    public static Map<String, String> aggtypeMap= new HashMap<String, String>();
    /**
     * Maps upper-case field-type names to their capitalised forms.
     */
    public static Map<String, String> fieldTypeMap= new HashMap<String, String>();
    static {
        conditionMap.put("gte", "gtAndEq");
        conditionMap.put("lte", "ltAndEq");
        conditionMap.put("eq", "eq");
        conditionMap.put("neq", "neq");//不等于
        conditionMap.put("gt", "gt");//大于
        conditionMap.put("lt", "lt");
        conditionMap.put("contains", "like");//描述类似于
        conditionMap.put("uncontains", "notLike");//描述不等于
        conditionMap.put("in", "in");//属于枚举值中的一个
        conditionMap.put("notIn", "notIn");//不属于枚举值中的一个
        conditionMap.put("startWith", "startWith");//开始于
        conditionMap.put("endWith", "endWith");
        conditionMap.put("aggregate", "aggregate");
        conditionMap.put("unaggregate", "unaggregate");
        conditionMap.put("sql", "sql");
        conditionMap.put("unEndWith", "unEndWith");
        conditionMap.put("unStartWith", "unStartWith");
        conditionMap.put("notContainedWith", "notContainedWith");//不包含于
        conditionMap.put("containedWith", "containedWith");//包含于
        aggtypeMap.put("SUM", "statSum");
        aggtypeMap.put("MIN", "statMin");
        aggtypeMap.put("AVG", "statAvg");
        aggtypeMap.put("MAX", "statMax");
        aggtypeMap.put("COUNT", "statCount");
        fieldTypeMap.put("DATE", "Date");
        fieldTypeMap.put("NUMBER", "Number");
    }



    /**
     * 获取范围value
     * */
    public static String getRangeValue(JSONArray array) {
        // Reads "value" from the first two entries and joins them with a tilde, e.g. values "10"
        // and "20" give "10~20". A null entry or missing value contributes an empty side, e.g.
        // "~20". The array needs at least two entries, because index 1 is read unconditionally;
        // CrmQueryBuilder calls it only when there are more than one.
        String value1="",value2="";
        JSONObject obj=array.getJSONObject(0);
        if (obj!=null) {
            value1=Util.null2String(obj.getString("value"));
        }

        obj=array.getJSONObject(1);
        if (obj!=null) {
            value2=Util.null2String(obj.getString("value"));
        }
        return value1+"~"+value2;
    }

}
