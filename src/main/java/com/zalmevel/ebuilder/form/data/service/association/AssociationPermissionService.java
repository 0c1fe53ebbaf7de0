/*
 * Declares reads, saves and deletes of association permission entries over
 * AssociationPermissionPO, on top of the generic base service. Entries are addressed by entry id
 * or by association id, with a batch delete and handling of a whole permission list for one
 * association.
 */
package com.zalmevel.ebuilder.form.data.service.association;

import com.zalmevel.ebuilder.form.common.entity.association.AssociationPermission;
import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.data.dao.association.po.AssociationPermissionPO;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

public interface AssociationPermissionService
  extends EbBaseService<AssociationPermissionPO>
{
  AssociationPermission getAssPermissionById(Long id, SimpleEmployee user);
  
  List<AssociationPermission> getAssPermissionByAssId(Long associationId, SimpleEmployee user, TPSearchDto searchDto);
  
  /**
   * Deprecated overload that lacks the TPSearchDto search context taken by the overload above it.
   */
  @Deprecated
  List<AssociationPermission> getAssPermissionByAssId(Long associationId, SimpleEmployee user);
  
  List<AssociationPermission> saveOrUpdate(Long associationId, List<AssociationPermission> permissions, SimpleEmployee user, TPSearchDto searchDto);
  
  AssociationPermission insert(AssociationPermission permission, SimpleEmployee user);
  
  AssociationPermission update(AssociationPermission permission, SimpleEmployee user, Integer type);
  
  /**
   * Deprecated overload that lacks the Integer type argument taken by the update above it.
   */
  @Deprecated
  AssociationPermission update(AssociationPermission permission, SimpleEmployee user);
  
  boolean deleteById(Long id, SimpleEmployee user);
  
  boolean deletePermissionByAssId(Long associationId, SimpleEmployee user);
  
  /**
   * Unlike deletePermissionByAssId, this works from the given permission objects rather than an
   * association id and returns nothing.
   */
  void batchDelete(List<AssociationPermission> permissions, SimpleEmployee user);
  
  void handleAssPermission(Long associationId, SimpleEmployee user, List<AssociationPermission> permissions);
}
