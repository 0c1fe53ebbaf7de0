/*
 * Carries three SQL fragments being built up for a data-set query: extra where conditions,
 * approval-related conditions and the order clause. Each is a StringBuilder held by reference, so
 * appending to a builder obtained from a getter changes the text held here. All three stay null
 * until set.
 */
package com.zalmevel.ebuilder.form.remote.entity;

public class EbCommonEBDataSetSql {
    /**
     * 其他的sql条件
     */
    private StringBuilder otherSqlWhere;
    /**
     * 审批相关的 sql 拼接
     */
    private StringBuilder approvalSql;
    /**
     * 排序sql 拼接
     */
    private StringBuilder orderSql;

    public StringBuilder getOtherSqlWhere() {
        return otherSqlWhere;
    }

    public void setOtherSqlWhere(StringBuilder otherSqlWhere) {
        this.otherSqlWhere = otherSqlWhere;
    }

    public StringBuilder getApprovalSql() {
        return approvalSql;
    }

    public void setApprovalSql(StringBuilder approvalSql) {
        this.approvalSql = approvalSql;
    }

    public StringBuilder getOrderSql() {
        return orderSql;
    }

    public void setOrderSql(StringBuilder orderSql) {
        this.orderSql = orderSql;
    }
}
