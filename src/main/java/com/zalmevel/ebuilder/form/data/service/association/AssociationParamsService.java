/*
 * Declares lookup, insert, update and delete of association parameter records, by record id or by
 * owning association id, with most operations taking the acting user.
 */
package com.zalmevel.ebuilder.form.data.service.association;

import com.zalmevel.ebuilder.form.common.entity.association.AssociationParams;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

public interface AssociationParamsService
{
  AssociationParams getAssParamsById(Long id, SimpleEmployee user);
  
  List<AssociationParams> getAssParamsByAssId(Long associationId, SimpleEmployee user);
  
  /**
   * Marked deprecated, so callers get compiler warnings; it takes a whole list for one association
   * and returns a list.
   */
  @Deprecated
  List<AssociationParams> save(Long associationId, List<AssociationParams> paramsList, SimpleEmployee user);
  
  AssociationParams insert(AssociationParams params, SimpleEmployee user);
  
  /**
   * batchInsert is the only method here that takes no user and returns nothing.
   */
  void batchInsert(List<AssociationParams> paramsList);
  
  AssociationParams update(AssociationParams params, SimpleEmployee user);
  
  boolean deleteById(Long id, SimpleEmployee user);
  
  boolean deleteParamsByAssId(Long associationId, SimpleEmployee user);
}
