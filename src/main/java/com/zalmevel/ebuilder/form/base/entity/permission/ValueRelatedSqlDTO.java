/*
 * Carries four values: a physical-table flag, a table alias, an object id and the querying
 * employee. equals, hashCode and toString are value-based over all four.
 */
package com.zalmevel.ebuilder.form.base.entity.permission;

import com.zalmevel.teams.domain.user.SimpleEmployee;

public class ValueRelatedSqlDTO {

    // 是否为实体表
    private boolean isPhysicalTable;
    // 表别名
    private String tableAlias;
    // 实体id
    private Long objId;
    // 当前查询的员工
    private SimpleEmployee employee;

    public boolean isPhysicalTable() {
        return isPhysicalTable;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public Long getObjId() {
        return objId;
    }

    public SimpleEmployee getEmployee() {
        return employee;
    }

    public void setPhysicalTable(final boolean isPhysicalTable) {
        this.isPhysicalTable = isPhysicalTable;
    }

    public void setTableAlias(final String tableAlias) {
        this.tableAlias = tableAlias;
    }

    public void setObjId(final Long objId) {
        this.objId = objId;
    }

    public void setEmployee(final SimpleEmployee employee) {
        this.employee = employee;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ValueRelatedSqlDTO)) return false;
        final ValueRelatedSqlDTO other = (ValueRelatedSqlDTO) o;
        // other.canEqual(this) keeps equals symmetric if a subclass narrows canEqual. After it
        // come the flag, then objId, tableAlias and employee, each compared null-aware so two
        // nulls match.
        if (!other.canEqual((Object) this)) return false;
        if (this.isPhysicalTable() != other.isPhysicalTable()) return false;
        final Object this$objId = this.getObjId();
        final Object other$objId = other.getObjId();
        if (this$objId == null ? other$objId != null : !this$objId.equals(other$objId)) return false;
        final Object this$tableAlias = this.getTableAlias();
        final Object other$tableAlias = other.getTableAlias();
        if (this$tableAlias == null ? other$tableAlias != null : !this$tableAlias.equals(other$tableAlias))
            return false;
        final Object this$employee = this.getEmployee();
        final Object other$employee = other.getEmployee();
        // employee is compared through SimpleEmployee's own equals, so equality here goes only as
        // far as that method's definition.
        if (this$employee == null ? other$employee != null : !this$employee.equals(other$employee)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ValueRelatedSqlDTO;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals. With isPhysicalTable true and the rest null, the result
        // goes 1*59+79=138, then 138*59+43=8185, then 8185*59+43=482958, then
        // 482958*59+43=28494565.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.isPhysicalTable() ? 79 : 97);
        final Object $objId = this.getObjId();
        result = result * PRIME + ($objId == null ? 43 : $objId.hashCode());
        final Object $tableAlias = this.getTableAlias();
        result = result * PRIME + ($tableAlias == null ? 43 : $tableAlias.hashCode());
        final Object $employee = this.getEmployee();
        result = result * PRIME + ($employee == null ? 43 : $employee.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints each field; the employee prints through its own toString, and a null employee
        // prints as null.
        return "ValueRelatedSqlDTO(isPhysicalTable=" + this.isPhysicalTable() + ", tableAlias=" + this.getTableAlias() + ", objId=" + this.getObjId() + ", employee=" + this.getEmployee() + ")";
    }
}
