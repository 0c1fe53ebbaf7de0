/*
 * Holds the write scope of one distribution record: its Long id, a scope string and a list of
 * DistributeExternal entries for external employees, exposed through plain accessors.
 */
package com.zalmevel.ebuilder.form.base.entity.distribute;

import com.zalmevel.ebuilder.form.common.entity.distribute.DistributeExternal;

import java.util.List;

@SuppressWarnings("unused")
public class WriteScopeVo {

  private Long distributeId;

  private String writeScope;

  private List<DistributeExternal> externalEmployees;

  public Long getDistributeId() {
    return distributeId;
  }

  public void setDistributeId(Long distributeId) {
    this.distributeId = distributeId;
  }

  public String getWriteScope() {
    return writeScope;
  }

  public void setWriteScope(String writeScope) {
    this.writeScope = writeScope;
  }

  public List<DistributeExternal> getExternalEmployees() {
    return externalEmployees;
  }

  /**
   * The caller's list reference is stored as is, so later changes to that list show through this
   * object.
   */
  public void setExternalEmployees(List<DistributeExternal> externalEmployees) {
    this.externalEmployees = externalEmployees;
  }
}
