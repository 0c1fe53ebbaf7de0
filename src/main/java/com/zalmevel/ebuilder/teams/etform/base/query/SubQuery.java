/*
 * Describes a query run against another data source whose result feeds a condition of the outer
 * query. The module, application id and table key pick the source. The target object, field and
 * field type say where the generated condition attaches, and query holds the nested Query. Nothing
 * here checks that these fields fit together.
 */
package com.zalmevel.ebuilder.teams.etform.base.query;

public class SubQuery {

    /**
     * 模块
     */
    private String module;
    /**
     * 应用id (module为并列元素时需要)
     */
    private Long mainId;
    /**
     * 多维表格key (module为并列元素时需要)
     */
    private String dataKey;

    /**
     * 查询条件通过该子查询生成时关联的id
     */
    private Long targetObjId;
    /**
     * 查询条件通过该子查询生成时关联的字段
     */
    private String targetFieldId;
    /**
     * 查询条件通过该子查询生成时关联的字段类型
     * 如果是明细字段，则带上明细字段上的id
     */
    private String targetFieldType;

    /**
     * 子查询
     */
    private Query query;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public Long getMainId() {
        return mainId;
    }

    public void setMainId(Long mainId) {
        this.mainId = mainId;
    }

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public Long getTargetObjId() {
        return targetObjId;
    }

    public void setTargetObjId(Long targetObjId) {
        this.targetObjId = targetObjId;
    }

    public String getTargetFieldId() {
        return targetFieldId;
    }

    public void setTargetFieldId(String targetFieldId) {
        this.targetFieldId = targetFieldId;
    }

    /**
     * Either a plain type or, for a detail field, one that also carries the detail's id. It is
     * stored as given and not parsed here.
     */
    public String getTargetFieldType() {
        return targetFieldType;
    }

    public void setTargetFieldType(String targetFieldType) {
        this.targetFieldType = targetFieldType;
    }

    /**
     * The nested query has its own paging, filters and statistics, independent of the outer query.
     */
    public Query getQuery() {
        return query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }
}
