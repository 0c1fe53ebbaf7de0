/*
 * Mutable holder for a group id, a name and its name label id, a table name, and the
 * withoutTableIfCreateDataTable flag. It only stores and returns values.
 */
package com.zalmevel.ebuilder.app.api.rest.vo;

import java.io.Serializable;

/**
 * No constructor is declared, so the implicit no-args one leaves every field null until its setter
 * is called.
 */
public class AppDataTableCreateVo implements Serializable {
    private Long groupId;
    private String name;
    private Long nameLabelId;
    private String tableName;
    /**
     * As a Boolean, the flag has three states: null when never set, true and false.
     */
    private Boolean withoutTableIfCreateDataTable;

    public Long getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public Long getNameLabelId() {
        return nameLabelId;
    }

    public String getTableName() {
        return tableName;
    }

    public Boolean getWithoutTableIfCreateDataTable() {
        return withoutTableIfCreateDataTable;
    }

    public void setGroupId(final Long groupId) {
        this.groupId = groupId;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setNameLabelId(final Long nameLabelId) {
        this.nameLabelId = nameLabelId;
    }

    public void setTableName(final String tableName) {
        this.tableName = tableName;
    }

    public void setWithoutTableIfCreateDataTable(final Boolean withoutTableIfCreateDataTable) {
        this.withoutTableIfCreateDataTable = withoutTableIfCreateDataTable;
    }
}
