/*
 * Carries every parameter of one data query as a mutable bean: filters as a flat condition list
 * and a condition tree, selected and sorted fields, paging, grouping and statistic requests, union
 * queries, and caller context such as the current employee and a data config map. Most getters
 * return their field unchanged. The page getters and getBeginIndex are the exceptions: they fill
 * in defaults and derive the row offset. Nothing is validated or copied: lists and maps are stored
 * and returned as the same references, so changing a list after setting it changes the query. A
 * UnionQuery holds its own Query, so queries can nest.
 */
package com.zalmevel.ebuilder.teams.etform.base.query;

import com.zalmevel.ebuilder.teams.etform.org.bean.EBSimpleEmployee;

import java.util.List;
import java.util.Map;

public class Query {

    /**
     * 数据权限，可以不传入
     * 调用者自行设置
     */
    private List<DataPermission> dataPermissions;

    /**
     * 条件列表(支持多条件查询)
     */
    private List<Condition> conditions;

    /**
     * 组合查询条件(json部分)
     */
    private ConditionTreeDto conditionTrees;

    /**
     * 查询字段
     */
    private List<QueryField> queryFields;

    /**
     * 查询字段权限
     */
    private List<String> queryPermissions;

    /**
     * 排序字段
     */
    private List<OrderField> orderFields;

    /**
     * 分页参数
     */
    private Integer pageNo;
    /**
     * Page number that getPageNo returns when none is set. Pages count from 1, so this is the
     * first page.
     */
    public static final int DEFAULT_PAGE_NO = 1;
    private Integer pageSize;
    /**
     * Rows per page that getPageSize() returns when none is set. The overload that takes a default
     * ignores this value.
     */
    public static final int DEFAULT_PAGE_SIZE = 10;

    /**
     * 名称(根据名称模糊查询,查询出的字段，必须是搜索字段)
     */
    private String name;

    /**
     * ids（多个情况，逗号分隔）, 一般用于前端获取选择全部的情况,与导出选择部分相关
     */
    private String ids;

    /**
     * 源数据id
     */
    private Long sourceDataId;

    /**
     * 汇总分组字段
     */
    private List<GroupField> groupFields;
    /**
     * 是否汇总分组数量
     */
    private Boolean statGroupCount;

    /**
     * 是否汇总分组分组数量占比
     */
    private Boolean statGroupCountPercent;

    /**
     * 汇总分组统计字段
     */
    private List<StatField> groupStatFields;

    /**
     * 汇总统计字段，不分组
     */
    private List<StatField> statFields;

    /**
     * 是否查询所有总数
     */
    private Boolean statCount;

    /**
     * 合并查询
     */
    private List<UnionQuery> unionQuerys;

    /**
     * 是否返回SQL
     */
    private Boolean returnSql;

    /**
     * 起始索引，读取时由分页参数计算
     */
    private Integer beginIndex;

    /**
     * 数据配置，用于存放当前查询参数
     */
    private Map<String, Object> ebuilderDataConfig;

    /**
     * 查询当前简易员工信息
     */
    private EBSimpleEmployee ebSimpleEmployee;

    public List<DataPermission> getDataPermissions() {
        return dataPermissions;
    }

    public void setDataPermissions(List<DataPermission> dataPermissions) {
        this.dataPermissions = dataPermissions;
    }

    public List<QueryField> getQueryFields() {
        return queryFields;
    }

    public void setQueryFields(List<QueryField> queryFields) {
        this.queryFields = queryFields;
    }

    public List<String> getQueryPermissions() {
        return queryPermissions;
    }

    public void setQueryPermissions(List<String> queryPermissions) {
        this.queryPermissions = queryPermissions;
    }

    public List<OrderField> getOrderFields() {
        return orderFields;
    }

    public void setOrderFields(List<OrderField> orderFields) {
        this.orderFields = orderFields;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public Long getSourceDataId() {
        return sourceDataId;
    }

    public void setSourceDataId(Long sourceDataId) {
        this.sourceDataId = sourceDataId;
    }

    /**
     * The Boolean flags of this class stay null until set, so callers must treat null apart from
     * false.
     */
    public Boolean getStatCount() {
        return statCount;
    }

    public Boolean getStatGroupCount() {
        return statGroupCount;
    }

    public void setStatGroupCount(Boolean statGroupCount) {
        this.statGroupCount = statGroupCount;
    }

    public Boolean getStatGroupCountPercent() {
        return statGroupCountPercent;
    }

    public void setStatGroupCountPercent(Boolean statGroupCountPercent) {
        this.statGroupCountPercent = statGroupCountPercent;
    }

    public void setStatCount(Boolean statCount) {
        this.statCount = statCount;
    }

    /**
     * Static accessors return the same values as the public constants, for callers that prefer a
     * method.
     */
    public static int getDefaultPageNo() {
        return DEFAULT_PAGE_NO;
    }

    public static int getDefaultPageSize() {
        return DEFAULT_PAGE_SIZE;
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    public void setConditions(List<Condition> conditions) {
        this.conditions = conditions;
    }

    public ConditionTreeDto getConditionTrees() {
        return conditionTrees;
    }

    public void setConditionTrees(ConditionTreeDto conditionTrees) {
        this.conditionTrees = conditionTrees;
    }

    /**
     * Falls back to page 1 only when pageNo is null. A zero or negative value set by a caller is
     * returned as it is.
     */
    public Integer getPageNo() {
        if(null == pageNo) {
            return DEFAULT_PAGE_NO;
        }
        return pageNo;
    }

    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

    /**
     * Returns 10 when no size was set. A zero or negative size is passed through unchanged.
     */
    public Integer getPageSize() {
        if(null == pageSize){
            return DEFAULT_PAGE_SIZE;
        }
        return pageSize;
    }

    /**
     * Works like getPageSize() but with a fallback chosen by the caller. For example,
     * getPageSize(50) returns 50 while pageSize is null and the stored value otherwise.
     * getBeginIndex calls the no-argument version, so its offset assumes 10 rows for an unset
     * size.
     */
    public Integer getPageSize(int defaultPageSize) {
        if(null == pageSize){
            return defaultPageSize;
        }
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public List<GroupField> getGroupFields() {
        return groupFields;
    }

    public void setGroupFields(List<GroupField> groupFields) {
        this.groupFields = groupFields;
    }

    public List<StatField> getGroupStatFields() {
        return groupStatFields;
    }

    public void setGroupStatFields(List<StatField> groupStatFields) {
        this.groupStatFields = groupStatFields;
    }

    public List<StatField> getStatFields() {
        return statFields;
    }

    public void setStatFields(List<StatField> statFields) {
        this.statFields = statFields;
    }

    public List<UnionQuery> getUnionQuerys() {
        return unionQuerys;
    }

    public void setUnionQuerys(List<UnionQuery> unionQuerys) {
        this.unionQuerys = unionQuerys;
    }

    public Boolean getReturnSql() {
        return returnSql;
    }

    public void setReturnSql(Boolean returnSql) {
        this.returnSql = returnSql;
    }

    /**
     * Derives the row offset on each call from pageNo and getPageSize(); it does not read the
     * beginIndex field. A null, zero or negative pageNo gives 0, the first row. Example: pageNo 3
     * with pageSize unset gives (3 - 1) * 10 = 20, and pageNo 3 with pageSize 25 gives 50.
     */
    public Integer getBeginIndex() {
        Integer value = 0;
        if (null != this.pageNo && this.pageNo > 0) {
            value = (this.pageNo - 1) * this.getPageSize();
        }
        return value;
    }

    public Map<String, Object> getEbuilderDataConfig() {
        return ebuilderDataConfig;
    }

    public void setEbuilderDataConfig(Map<String, Object> ebuilderDataConfig) {
        this.ebuilderDataConfig = ebuilderDataConfig;
    }

    public EBSimpleEmployee getEbSimpleEmployee() {
        return ebSimpleEmployee;
    }

    public void setEbSimpleEmployee(EBSimpleEmployee ebSimpleEmployee) {
        this.ebSimpleEmployee = ebSimpleEmployee;
    }
}
