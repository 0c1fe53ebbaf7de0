/*
 * Holds what every sync message shares: the operation type (add, edit or delete) and an employee.
 * The data and right sync messages extend it with their own fields.
 */
package com.zalmevel.ebuilder.form.client.entity.async.message;

import com.zalmevel.ebuilder.form.bean.enums.OperateType;
import com.zalmevel.ebuilder.teams.etform.org.bean.EBSimpleEmployee;

import java.io.Serializable;

public class EBFormBaseSyncMessage implements Serializable {

    /**操作类型**/
    private OperateType operateType;

    /**
     * Nothing in this class fills this field, so it stays null unless a caller sets it.
     */
    private EBSimpleEmployee ebSimpleEmployee;

    public OperateType getOperateType() {
        return operateType;
    }

    public void setOperateType(OperateType operateType) {
        this.operateType = operateType;
    }

    public EBSimpleEmployee getEbSimpleEmployee() {
        return ebSimpleEmployee;
    }

    public void setEbSimpleEmployee(EBSimpleEmployee ebSimpleEmployee) {
        this.ebSimpleEmployee = ebSimpleEmployee;
    }
}
