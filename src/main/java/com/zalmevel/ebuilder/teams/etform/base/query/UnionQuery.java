/*
 * Names one extra data source by module, application id and table key, and gives the Query to run
 * against it; a Query lists these in its union list.
 */
package com.zalmevel.ebuilder.teams.etform.base.query;

public class UnionQuery {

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
     * 查询条件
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

    /**
     * This Query may itself list union queries, so unions can nest.
     */
    public Query getQuery() {
        return query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }
}
