/*
 * Names the two ranges a list formula can cover: the current page or all pages.
 */
package com.zalmevel.ebuilder.form.common.entity.list;

public enum ListFormulaRange {
  /**
   * 当前页
   */
  currentPage,
  /**
   * 全部页
   */
  allPage
}
