/*
 * Bundles what a logic-to-layout linking step works with: a list of page layout entities and a map
 * from Long keys to lists of Long ids. It also carries a logic id, a reference id, and the
 * employee and tenant of the caller. The four-argument constructor sets only the scalar ids, so
 * the list and the map stay null until their setters are called.
 */
package com.zalmevel.ebuilder.common.module.designer.dto;

import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class LogicRelateLayoutDto implements Serializable {

  /**
   * Null unless setPageLayoutEntities is called; the setter keeps the caller's list by reference.
   */
  private List<PageLayoutEntity> pageLayoutEntities;

  /**
   * Maps each Long key to a list of Long ids; it is stored and returned by reference.
   */
  private Map<Long, List<Long>> logicFlowIdMap;

  private Long logicId;

  private Long refId;

  private Long employeeId;

  private String tenantKey;

  public LogicRelateLayoutDto() {
  }

  /**
   * Leaves pageLayoutEntities and logicFlowIdMap null.
   */
  public LogicRelateLayoutDto(Long logicId, Long refId, Long employeeId, String tenantKey) {
    this.logicId = logicId;
    this.refId = refId;
    this.employeeId = employeeId;
    this.tenantKey = tenantKey;
  }

  public List<PageLayoutEntity> getPageLayoutEntities() {
    return pageLayoutEntities;
  }

  public Map<Long, List<Long>> getLogicFlowIdMap() {
    return logicFlowIdMap;
  }

  public Long getLogicId() {
    return logicId;
  }

  public Long getRefId() {
    return refId;
  }

  public Long getEmployeeId() {
    return employeeId;
  }

  public String getTenantKey() {
    return tenantKey;
  }

  public void setPageLayoutEntities(final List<PageLayoutEntity> pageLayoutEntities) {
    this.pageLayoutEntities = pageLayoutEntities;
  }

  public void setLogicFlowIdMap(final Map<Long, List<Long>> logicFlowIdMap) {
    this.logicFlowIdMap = logicFlowIdMap;
  }

  public void setLogicId(final Long logicId) {
    this.logicId = logicId;
  }

  public void setRefId(final Long refId) {
    this.refId = refId;
  }

  public void setEmployeeId(final Long employeeId) {
    this.employeeId = employeeId;
  }

  public void setTenantKey(final String tenantKey) {
    this.tenantKey = tenantKey;
  }
}
