/*
 * Declares processing of historical association data: creating association actions from old data
 * for one object and tenant, and running that handling for all objects, for one object, or for one
 * object with a force flag.
 */
package com.zalmevel.ebuilder.form.data.service.association;

import com.zalmevel.teams.domain.user.SimpleEmployee;

public interface AssociationHistoryHandle
{
  void createAssociationActionByHistoryData(SimpleEmployee user, Long objId, String tenantKey);
  
  void handleHistoryData();
  
  void handleHistoryData(Long objId);
  
  void handleHistoryData(Long objId, boolean force);
}
