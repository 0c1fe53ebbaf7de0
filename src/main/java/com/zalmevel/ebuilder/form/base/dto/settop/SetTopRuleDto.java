/*
 * Plain data holder that ties a list id to one condition rule kept in three forms: the condition
 * SQL, the JSON used to display it, and the negated SQL. No validation is done, so any field may
 * be null.
 */
package com.zalmevel.ebuilder.form.base.dto.settop;

public class SetTopRuleDto  {
    /**
     * 列表id
     */
    private Long  listId;
    /**
     * 条件规则
     */
    private String  conditionSql;

    /**
     * 条件规则显示json
     */
    private String  conditionSqlText;

    /**
     * 条件规则取反sql
     */
    private String  conditionNegateSql;

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public String getConditionSql() {
        return conditionSql;
    }

    public void setConditionSql(String conditionSql) {
        this.conditionSql = conditionSql;
    }

    public String getConditionSqlText() {
        return conditionSqlText;
    }

    public void setConditionSqlText(String conditionSqlText) {
        this.conditionSqlText = conditionSqlText;
    }

    public String getConditionNegateSql() {
        return conditionNegateSql;
    }

    /**
     * Stored on its own; setting conditionSql does not update this value, and setting this does
     * not update conditionSql.
     */
    public void setConditionNegateSql(String conditionNegateSql) {
        this.conditionNegateSql = conditionNegateSql;
    }
}
