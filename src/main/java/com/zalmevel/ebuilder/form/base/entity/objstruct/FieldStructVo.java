/*
 * Holds the structure of one main table plus a list of detail-table structures, each an
 * ObjStructInfoVo, as a plain serializable holder.
 */
package com.zalmevel.ebuilder.form.base.entity.objstruct;

import java.io.Serializable;
import java.util.List;

public class FieldStructVo implements Serializable {

    private ObjStructInfoVo mainTable;
    /**
     * Stays null after the no-arg constructor until set, and nothing here swaps in an empty list.
     */
    private List<ObjStructInfoVo> detailTable;

    public FieldStructVo() {

    }

    /**
     * Stores both references as given, so changes the caller later makes to the list show through
     * this object.
     */
    public FieldStructVo(ObjStructInfoVo mainTable, List<ObjStructInfoVo> detailTable) {
        this.mainTable = mainTable;
        this.detailTable = detailTable;
    }

    /**
     * @return the mainTable
     */
    public ObjStructInfoVo getMainTable() {
        return mainTable;
    }

    /**
     * @param mainTable the mainTable to set
     */
    public void setMainTable(ObjStructInfoVo mainTable) {
        this.mainTable = mainTable;
    }

    /**
     * @return the detailTable
     */
    public List<ObjStructInfoVo> getDetailTable() {
        return detailTable;
    }

    /**
     * @param detailTable the detailTable to set
     */
    public void setDetailTable(List<ObjStructInfoVo> detailTable) {
        this.detailTable = detailTable;
    }
}
