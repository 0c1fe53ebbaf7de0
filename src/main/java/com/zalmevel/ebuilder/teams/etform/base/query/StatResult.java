/*
 * Carries the answer to a non-grouped statistic query: the total count, one StatFieldResult per
 * statistic, and optionally the executed SQL. Null parts are omitted from JSON.
 */
package com.zalmevel.ebuilder.teams.etform.base.query;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class StatResult implements Serializable {

    private static final long serialVersionUID = -4411534301954379605L;

    /**
     * 非分组下的总数
     */
    private Long count;

    /**
     * 分组下结果
     */
    private List<StatFieldResult> fields;

    /**
     * 返回执行条件
     */
    private List<String> sqls;

    /**
     * Explicit no-argument constructor. All parts start null and stay out of the JSON until set.
     */
    public StatResult() {
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public List<StatFieldResult> getFields() {
        return fields;
    }

    public void setFields(List<StatFieldResult> fields) {
        this.fields = fields;
    }

    public List<String> getSqls() {
        return sqls;
    }

    public void setSqls(List<String> sqls) {
        this.sqls = sqls;
    }
}
