/*
 * Records one list filter's placement settings, linked by listFilterId and listId and scoped by
 * empId, pageId, compId and viewType, on top of the fields inherited from BaseEntity. fieldId is
 * kept as a string, with deprecated Long accessors that convert to and from it alongside a string
 * getter and setter. equals and hashCode combine BaseEntity's own comparison with every field
 * declared here, and they read fieldId through its Long conversion.
 */
package com.zalmevel.ebuilder.form.common.entity.list;

import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.form.common.utils.Util;

public class ListFilterPersonal extends BaseEntity {
  /**
   * Stored as text; getFieldIdStr returns it unchanged, while the deprecated getFieldId converts
   * it to a Long.
   */
  private String fieldId;
  private Long listFilterId;
  private Long listId;
  private Long empId;
  private Integer showOrder;
  private String showPosition;
  private String groupJson;
  private Boolean filterShow;
  private Long pageId;
  private String compId;
  private String viewType;

  /**
   * Converts the stored text with Util.getLongValue on every call. equals, hashCode and toString
   * all go through this getter, so they see the converted value rather than the raw text.
   */
  @Deprecated
  public Long getFieldId() {
    return Util.getLongValue(fieldId);
  }

  /**
   * Overloads the String setter, so a bare setFieldId(null) is ambiguous and does not compile; a
   * null has to be cast to Long or String to pick one.
   */
  @Deprecated
  public void setFieldId(Long fieldId) {
    // A null fieldId is stored as null; otherwise its text form is kept.
    this.fieldId = fieldId == null ? null : Util.emptyOr(fieldId.toString(), null);
  }

  public String getFieldIdStr() {
    return fieldId;
  }

  /**
   * Stores the text as given, with no trimming or number check, so what a later getFieldId returns
   * depends on how Util.getLongValue handles that text.
   */
  public void setFieldId(String fieldId) {
    this.fieldId = fieldId;
  }

  public Long getListFilterId() {
    return listFilterId;
  }

  public void setListFilterId(Long listFilterId) {
    this.listFilterId = listFilterId;
  }

  public Long getListId() {
    return listId;
  }

  public void setListId(Long listId) {
    this.listId = listId;
  }

  public Long getEmpId() {
    return empId;
  }

  public void setEmpId(Long empId) {
    this.empId = empId;
  }

  public Integer getShowOrder() {
    return showOrder;
  }

  public void setShowOrder(Integer showOrder) {
    this.showOrder = showOrder;
  }

  public String getShowPosition() {
    return showPosition;
  }

  public void setShowPosition(String showPosition) {
    this.showPosition = showPosition;
  }

  public String getGroupJson() {
    return groupJson;
  }

  public void setGroupJson(String groupJson) {
    this.groupJson = groupJson;
  }

  public Boolean getFilterShow() {
    return filterShow;
  }

  public void setFilterShow(Boolean filterShow) {
    this.filterShow = filterShow;
  }

  public Long getPageId() {
    return pageId;
  }

  public void setPageId(Long pageId) {
    this.pageId = pageId;
  }

  public String getCompId() {
    return compId;
  }

  public void setCompId(String compId) {
    this.compId = compId;
  }

  public String getViewType() {
    return viewType;
  }

  public void setViewType(String viewType) {
    this.viewType = viewType;
  }

  /**
   * Lists every field declared here, with fieldId shown after its Long conversion; BaseEntity's
   * state is not included.
   */
  @Override
  public String toString() {
    return "ListFilterPersonal(fieldId=" + this.getFieldId() + ", listFilterId=" + this.getListFilterId() + ", listId=" + this.getListId() + ", empId=" + this.getEmpId() + ", showOrder=" + this.getShowOrder() + ", showPosition=" + this.getShowPosition() + ", groupJson=" + this.getGroupJson() + ", filterShow=" + this.getFilterShow() + ", pageId=" + this.getPageId() + ", compId=" + this.getCompId() + ", viewType=" + this.getViewType() + ")";
  }

  /**
   * Uses instanceof plus canEqual so that a subclass overriding canEqual can decline equality. It
   * then requires BaseEntity's equals to agree before comparing the fields one by one.
   */
  @Override
  public boolean equals(final Object o) {
    if (o == this) return true;
    if (!(o instanceof ListFilterPersonal)) return false;
    final ListFilterPersonal other = (ListFilterPersonal) o;
    if (!other.canEqual((Object) this)) return false;
    if (!super.equals(o)) return false;
    final Object this$listFilterId = this.getListFilterId();
    final Object other$listFilterId = other.getListFilterId();
    if (this$listFilterId == null ? other$listFilterId != null : !this$listFilterId.equals(other$listFilterId))
      return false;
    final Object this$listId = this.getListId();
    final Object other$listId = other.getListId();
    if (this$listId == null ? other$listId != null : !this$listId.equals(other$listId)) return false;
    final Object this$empId = this.getEmpId();
    final Object other$empId = other.getEmpId();
    if (this$empId == null ? other$empId != null : !this$empId.equals(other$empId)) return false;
    final Object this$showOrder = this.getShowOrder();
    final Object other$showOrder = other.getShowOrder();
    if (this$showOrder == null ? other$showOrder != null : !this$showOrder.equals(other$showOrder)) return false;
    final Object this$filterShow = this.getFilterShow();
    final Object other$filterShow = other.getFilterShow();
    if (this$filterShow == null ? other$filterShow != null : !this$filterShow.equals(other$filterShow)) return false;
    final Object this$pageId = this.getPageId();
    final Object other$pageId = other.getPageId();
    if (this$pageId == null ? other$pageId != null : !this$pageId.equals(other$pageId)) return false;
    // fieldId is compared as converted Longs, so two stored texts that convert to the same Long
    // count as equal.
    final Object this$fieldId = this.getFieldId();
    final Object other$fieldId = other.getFieldId();
    if (this$fieldId == null ? other$fieldId != null : !this$fieldId.equals(other$fieldId)) return false;
    final Object this$showPosition = this.getShowPosition();
    final Object other$showPosition = other.getShowPosition();
    if (this$showPosition == null ? other$showPosition != null : !this$showPosition.equals(other$showPosition))
      return false;
    final Object this$groupJson = this.getGroupJson();
    final Object other$groupJson = other.getGroupJson();
    if (this$groupJson == null ? other$groupJson != null : !this$groupJson.equals(other$groupJson)) return false;
    final Object this$compId = this.getCompId();
    final Object other$compId = other.getCompId();
    if (this$compId == null ? other$compId != null : !this$compId.equals(other$compId)) return false;
    final Object this$viewType = this.getViewType();
    final Object other$viewType = other.getViewType();
    if (this$viewType == null ? other$viewType != null : !this$viewType.equals(other$viewType)) return false;
    return true;
  }

  /**
   * Returns true for any ListFilterPersonal, subclasses included; a subclass that adds fields
   * should override it so that equality stays symmetric.
   */
  protected boolean canEqual(final Object other) {
    return other instanceof ListFilterPersonal;
  }

  /**
   * Mixes the same fields as equals, in the same order, onto super.hashCode, multiplying by 59 at
   * each step and using 43 for a null so that unset fields still change the result. For example, a
   * base hash of 0 with listFilterId null becomes 43 after the first step.
   */
  @Override
  public int hashCode() {
    final int PRIME = 59;
    int result = super.hashCode();
    final Object $listFilterId = this.getListFilterId();
    result = result * PRIME + ($listFilterId == null ? 43 : $listFilterId.hashCode());
    final Object $listId = this.getListId();
    result = result * PRIME + ($listId == null ? 43 : $listId.hashCode());
    final Object $empId = this.getEmpId();
    result = result * PRIME + ($empId == null ? 43 : $empId.hashCode());
    final Object $showOrder = this.getShowOrder();
    result = result * PRIME + ($showOrder == null ? 43 : $showOrder.hashCode());
    final Object $filterShow = this.getFilterShow();
    result = result * PRIME + ($filterShow == null ? 43 : $filterShow.hashCode());
    final Object $pageId = this.getPageId();
    result = result * PRIME + ($pageId == null ? 43 : $pageId.hashCode());
    final Object $fieldId = this.getFieldId();
    result = result * PRIME + ($fieldId == null ? 43 : $fieldId.hashCode());
    final Object $showPosition = this.getShowPosition();
    result = result * PRIME + ($showPosition == null ? 43 : $showPosition.hashCode());
    final Object $groupJson = this.getGroupJson();
    result = result * PRIME + ($groupJson == null ? 43 : $groupJson.hashCode());
    final Object $compId = this.getCompId();
    result = result * PRIME + ($compId == null ? 43 : $compId.hashCode());
    final Object $viewType = this.getViewType();
    result = result * PRIME + ($viewType == null ? 43 : $viewType.hashCode());
    return result;
  }
}
