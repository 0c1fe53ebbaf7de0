/*
 * Declares association group handling over AssociationGroupPO: listing all groups of an object,
 * fetching one group by id, and mixSave, which takes an object's group list and returns a group
 * list.
 */
package com.zalmevel.ebuilder.form.data.service.association;

import com.zalmevel.ebuilder.form.base.request.association.AssociationGroupVO;
import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.data.dao.association.po.AssociationGroupPO;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

public interface IAssociationGroupService
  extends EbBaseService<AssociationGroupPO>
{
  List<AssociationGroupVO> getAllGroupByObjId(Long objId, SimpleEmployee user, TPSearchDto searchDto);
  
  /**
   * Unlike the other two methods, this lookup takes no user or search context.
   */
  AssociationGroupVO getGroupById(Long id);
  
  List<AssociationGroupVO> mixSave(Long objId, List<AssociationGroupVO> groups, SimpleEmployee user, TPSearchDto searchDto);
}
