/*
 * Declares operations on association action records stored as AssociationActionPO, adding to the
 * generic base and batch-update services. It covers saving an action from a multi-association
 * request, resolving an action to its object, and looking actions up by id, by id list or by app,
 * each scoped by a tenant key.
 */
package com.zalmevel.ebuilder.form.data.service.association;

import com.zalmevel.ebuilder.form.base.request.association.DataAssociationRequestMul;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.association.DataAssociation;
import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.service.EbUpdateBatchService;
import com.zalmevel.ebuilder.form.data.dao.association.po.AssociationActionPO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

public interface AssociationActionService
  extends EbBaseService<AssociationActionPO>, EbUpdateBatchService<AssociationActionPO>
{
  void saveOrUpdateAction(SimpleEmployee user, DataAssociationRequestMul request, DataAssociation association);
  
  Obj getObjByActionId(Long actionId, String tenantKey);
  
  AssociationActionPO getAssociationActionPO(Long actionId, String tenantKey, Map<String, Object> params);
  
  List<AssociationActionPO> queryAssociationActions(List<Long> actionIds, String tenantKey);
  
  List<AssociationActionPO> queryAssociationActionsByAppId(Long appId, String tenantKey);
  
  /**
   * Unlike queryAssociationActionsByAppId, this takes the tenant key first and the app id second.
   * The two are String and Long, so a call with them swapped fails to compile.
   */
  List<AssociationActionPO> queryAllUrlAssociationActions(String tenantKey, Long appId);
}
