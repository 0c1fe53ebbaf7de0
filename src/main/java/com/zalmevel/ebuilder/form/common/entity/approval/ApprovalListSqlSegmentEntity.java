/*
 * Mutable, serializable holder for pieces of SQL text: a main clause with its condition, plus an
 * optional second clause with its own condition. The getters and setters only store and return
 * values; they do not combine or validate the strings.
 */
package com.zalmevel.ebuilder.form.common.entity.approval;

import java.io.Serializable;

public class ApprovalListSqlSegmentEntity implements Serializable {
    private String sqlForm;
    private String sqlWhere;
    /**
     * This is a primitive, so it starts as false until it is set. Nothing in this class checks it
     * against whether the union strings are filled in.
     */
    private boolean needUnion;
    private String sqlFormUnion;
    private String sqlFormUnionWhere;

    public String getSqlForm() {
        return sqlForm;
    }

    public void setSqlForm(String sqlForm) {
        this.sqlForm = sqlForm;
    }

    public String getSqlWhere() {
        return sqlWhere;
    }

    public void setSqlWhere(String sqlWhere) {
        this.sqlWhere = sqlWhere;
    }

    public boolean isNeedUnion() {
        return needUnion;
    }

    public void setNeedUnion(boolean needUnion) {
        this.needUnion = needUnion;
    }

    public String getSqlFormUnion() {
        return sqlFormUnion;
    }

    public void setSqlFormUnion(String sqlFormUnion) {
        this.sqlFormUnion = sqlFormUnion;
    }

    public String getSqlFormUnionWhere() {
        return sqlFormUnionWhere;
    }

    public void setSqlFormUnionWhere(String sqlFormUnionWhere) {
        this.sqlFormUnionWhere = sqlFormUnionWhere;
    }
}
