/*
 * Holds the state of a batch edit: ids of the checked boxes and data rows, the editable subset of
 * ids, and counts of checked and editable rows. Every member is a plain getter or setter, with no
 * checks or derived values.
 */
package com.zalmevel.ebuilder.form.base.entity.databatch;

import java.util.List;

/**
 * @description:批量编辑对象
 */
@SuppressWarnings("unused")
public class BatchEditValueModule {
  /**
   * 选中框ID数组
   */
  private List<String> checkBoxId;
  /**
   * 数据IDid数组
   */
  private List<Long> dataIds;
  /**
   * 可编辑数据数量
   */
  private int canEditDataCount;
  /**
   * 可编辑数据Id数组
   */
  private List<String> editDataIdList;
  /**
   * 选中数据数量
   */
  private int checkDataCount;

  public List<String> getCheckBoxId() {
    return checkBoxId;
  }

  public void setCheckBoxId(List<String> checkBoxId) {
    this.checkBoxId = checkBoxId;
  }

  public List<Long> getDataIds() {
    return dataIds;
  }

  /**
   * Row ids here are Long while editDataIdList holds String ids, so matching one against the other
   * needs a conversion.
   */
  public void setDataIds(List<Long> dataIds) {
    this.dataIds = dataIds;
  }

  public int getCanEditDataCount() {
    return canEditDataCount;
  }

  /**
   * This count is stored on its own; nothing here keeps it equal to the size of editDataIdList.
   */
  public void setCanEditDataCount(int canEditDataCount) {
    this.canEditDataCount = canEditDataCount;
  }

  public List<String> getEditDataIdList() {
    return editDataIdList;
  }

  public void setEditDataIdList(List<String> editDataIdList) {
    this.editDataIdList = editDataIdList;
  }

  public int getCheckDataCount() {
    return checkDataCount;
  }

  /**
   * Like canEditDataCount, this is not derived from any list and must be set by the caller.
   */
  public void setCheckDataCount(int checkDataCount) {
    this.checkDataCount = checkDataCount;
  }
}
