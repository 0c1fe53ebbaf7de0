/*
 * Static helpers that turn servlet request input into a map, rewrite SQL text and read flags from
 * a parameter map. request2Map walks the request parameters, converting single values to JSON maps
 * or arrays where they parse. It then reads the body and merges any JSON object found there over
 * those entries. replaceTargetParams swaps ? placeholders for indexed #{params[i]} expressions,
 * and negateSql wraps the later conditions in not ( ... ), while the remaining checks each read
 * one key.
 */
package com.zalmevel.ebuilder.form.base.utils;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.io.BufferedReader;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class ParamUtil {
    private final static Logger logger = LoggerFactory.getLogger(ParamUtil.class);

    /**
     * The body is merged last with putAll, so when a body key matches a parameter name the body's
     * value wins.
     */
    public static Map<String, Object> request2Map(HttpServletRequest request) {
        Map properties = request.getParameterMap();
        Map<String, Object> returnMap = new HashMap<>();
        Iterator entries = properties.entrySet().iterator();
        String name = "";
        Object value = null;
        Map.Entry entry;
        while (entries.hasNext()) {
            entry = (Map.Entry) entries.next();
            name = (String) entry.getKey();
            Object valueObj = entry.getValue();
            if(valueObj instanceof Serializable){
                logger.error("request2Map :{}", name);
            }
            if (null == valueObj) {
                value = null;
            } else if (valueObj instanceof String[]) {
                String[] values = (String[]) valueObj;
                // A single value starts as the raw string. It becomes the inner map when it parses
                // as a JSON object, otherwise a JSON array when it parses as one, and stays a
                // string when both parses throw; for example {"a":1} becomes a map with key a.
                if (values.length == 1) {
                    value = values[0];
                    try {
                        value = JSONObject.parseObject(values[0]).getInnerMap();
                    } catch (Exception e) {
                        try {
                            value = JSONObject.parseArray(values[0]);
                        } catch (Exception e1) {
                        }
                    }
                } else
                    value = values;
            } else {
                // Non-array values are stored as their toString text.
                value = valueObj.toString();
            }
            returnMap.put(name, value);
        }
        //有些接口使用json 传参，上面是从表单获取参数，只有一个参数可能是json数据 导致无法获取数据
        try{
            // The body is read whole with line breaks dropped. getReader fails if the input stream
            // was already taken; that failure, like a body that yields no JSON object, is
            // swallowed, so the map keeps only the parameters.
            BufferedReader reader = request.getReader();
            StringBuilder builder = new StringBuilder();
            String readLine = reader.readLine();
            while(readLine != null){
                builder.append(readLine);
                readLine = reader.readLine();
            }
            reader.close();
            try{
                Map<String,Object> reqBodyMap = JSONObject.parseObject(builder.toString().trim()).getInnerMap();
                returnMap.putAll(reqBodyMap);
            }catch (Exception e){
            }
        }catch (Exception e){
        }

        return returnMap;
    }

    public static String replaceTargetParams(String sql, List<Map<String, Object>> params) {
        // Quoted braces are literal, so argument 0 yields #{params[0]}. The index is passed as a
        // string so MessageFormat applies no number grouping, which would turn 1000 into 1,000 in
        // many locales.
        MessageFormat mf = new MessageFormat("#'{'params[{0}]}");

        for (int i = 0; i < params.size(); i++) {
            String value = mf.format(new Object[]{i + ""});
            // Each pass swaps the first remaining ?, and the inserted text holds none, so "a=? and
            // b=?" with two params becomes "a=#{params[0]} and b=#{params[1]}". Params beyond the
            // number of placeholders change nothing.
            sql = sql.replaceFirst("\\?", value);
        }
        return sql;
    }

    /**
     *<p>
     * 将第一个空格去掉
     *</p>
     * @param text
     * @return
     */
    public static String replaceFirstBlank(String text) {
        if (!StringUtils.isEmpty(text)) {
            // Removes only the first space character, so " a b" becomes "a b"; tabs and later
            // spaces stay.
            return text.replaceFirst(" ", "");
        } else {
            return text;
        }
    }
    /**
     *<p>
     *校验规则
     *</p>
     * @param setTopRule
     * @return
     */
    public static boolean validateDataRule(String setTopRule){
       // Only the exact text "{}" counts as an empty rule, so "{ }" still passes.
       return StringUtils.isNotBlank(setTopRule) && !"{}".equals(setTopRule);
    }
    /**
     *<p>
     * 取反查询
     *</p>
     * @param conditionSqlNew
     * @return
     */
    public static String negateSql(String conditionSqlNew){
        if (StringUtils.isNotBlank(conditionSqlNew)) {
            StringBuilder sqlBuilder = new StringBuilder();
            // split(" and ") only cuts at the word "and" between spaces. Part 0 is dropped, part 1 is
            // kept, and parts 2 onwards are negated. For example, " and a=1 and b=2 and c=3" gives
            // " and a=1 and not ( b=2 and c=3 )". With nothing to negate the text is returned as is.
            String[] conditions = conditionSqlNew.split(" and ");
            // The split is case-sensitive, so conditions joined with " AND " stay in one part.
            if (conditions.length < 3) {
                return conditionSqlNew;
            }
            sqlBuilder.append(" and ").append(conditions[1]);
            StringJoiner stringJoiner = new StringJoiner(" and ");
            for (int i = 2; i < conditions.length; i++) {
                stringJoiner.add(conditions[i]);
            }
            sqlBuilder.append(" and not ( ").append(stringJoiner).append(" )");
            conditionSqlNew = sqlBuilder.toString();
        }
        return conditionSqlNew;
    }
    /**
     * <p>
     *判断是否是批量编辑
     * </p>
     * @param params
     * @return
     */
    public static boolean isBatchEdit(Map<String,Object> params){
       // params must be non-null, since get is called on it directly, and only the text "1" counts
       // as batch edit.
       return "1".equals(Util.null2String(params.get("batchEditValue")));
    }
    /**
     * <p>
     * 判断是否包含分类查询条件提交的内容
     * </p>
     * @param params
     * @return
     */
    public static boolean isSearchClassification(Map<String, Object> params) {
        // A key that is present with a null value still counts.
        return Objects.nonNull(params) && params.containsKey("classification");
    }

    /**
     * 判断条件组是否为"或"的关系
     * @param params
     * @return
     */
    public static boolean isSearchConditionOr(Map<String, Object> params) {
        String advanceType = Util.null2String(params.get("type"));
        // The comparison is case-sensitive, so "OR" returns false.
        return "or".equals(advanceType);
    }
}
