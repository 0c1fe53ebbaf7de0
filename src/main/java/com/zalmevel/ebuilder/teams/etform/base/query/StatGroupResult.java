/*
 * Carries the answer to a grouped statistic query. It holds the total count, one map per group
 * row, a map of overall statistics, the options and raw date values found per field, a cache key
 * and time, union query results keyed by string, and optionally the executed SQL. Union results
 * are instances of this same class, so a result forms a tree. Null properties are dropped from
 * JSON output.
 */
package com.zalmevel.ebuilder.teams.etform.base.query;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class StatGroupResult implements Serializable {
    /**
     * Fixed stream version; changing it breaks reading results serialized under the old value.
     */
    private static final long serialVersionUID = 3119005144405569171L;
    /**
     * 总数
     */
    private Long count;

    /**
     * 分组汇总集合
     */
    private List<Map<String, Object>> groupDatas;

    /**
     * 汇总统计数据
     */
    private Map<String, Object> statData;

    /**
     * 组合领域值与选项的map
     */
    private Map<String, List<SimpleOption>> fieldOptionsMap;

    /**
     * 日期字段查询到的原始值
     */
    private Map<String, List<String>> fieldDatesMap;

    /**
     * 缓存Key
     */
    private String cacheKey;

    /**
     * 缓存时间
     */
    private Date cacheTime;

    /**
     * 联合查询结果
     */
    private Map<String, StatGroupResult> unionResultMap;

    /**
     * 返回执行条件
     */
    private List<String> sqls;

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    /**
     * Each map is one group row. Its keys and value types are set by whoever fills it and are not
     * checked here.
     */
    public List<Map<String, Object>> getGroupDatas() {
        return groupDatas;
    }

    public void setGroupDatas(List<Map<String, Object>> groupDatas) {
        this.groupDatas = groupDatas;
    }

    public Map<String, Object> getStatData() {
        return statData;
    }

    public void setStatData(Map<String, Object> statData) {
        this.statData = statData;
    }

    /**
     * Keyed by field; each list holds the options that go with that field's values.
     */
    public Map<String, List<SimpleOption>> getFieldOptionsMap() {
        return fieldOptionsMap;
    }

    public void setFieldOptionsMap(Map<String, List<SimpleOption>> fieldOptionsMap) {
        this.fieldOptionsMap = fieldOptionsMap;
    }

    public Map<String, List<String>> getFieldDatesMap() {
        return fieldDatesMap;
    }

    public void setFieldDatesMap(Map<String, List<String>> fieldDatesMap) {
        this.fieldDatesMap = fieldDatesMap;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public Date getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(Date cacheTime) {
        this.cacheTime = cacheTime;
    }

    /**
     * Nested results for union queries. Each value may again hold its own union map.
     */
    public Map<String, StatGroupResult> getUnionResultMap() {
        return unionResultMap;
    }

    public void setUnionResultMap(Map<String, StatGroupResult> unionResultMap) {
        this.unionResultMap = unionResultMap;
    }

    /**
     * When this is left null, the key is absent from the JSON instead of being written as null.
     */
    public List<String> getSqls() {
        return sqls;
    }

    public void setSqls(List<String> sqls) {
        this.sqls = sqls;
    }
}
