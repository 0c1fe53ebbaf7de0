/*
 * Declares front-end association permission operations: saving a permission request, listing the
 * resulting permissions for an association, and checking the user's right on an association, with
 * or without a data id.
 */
package com.zalmevel.ebuilder.form.data.service.association;

import com.zalmevel.ebuilder.form.base.request.association.AssociationPermissionRequest;
import com.zalmevel.ebuilder.form.base.request.association.FrontAssPermissionRequest;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

public interface FrontAssPermissionService
{
  List<AssociationPermissionRequest> savePermission(FrontAssPermissionRequest request, SimpleEmployee user);
  
  List<AssociationPermissionRequest> getPermissionList(Long associationId, SimpleEmployee user);
  
  /**
   * ckeckRight and checkRight are separate methods: this one takes only the association id, while
   * the other also takes a data id.
   */
  boolean ckeckRight(Long associationId, SimpleEmployee user);
  
  boolean checkRight(Long associationId, Long dataId, SimpleEmployee user);
}
