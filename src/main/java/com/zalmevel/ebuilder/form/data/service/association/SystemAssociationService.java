/*
 * Declares four overloads for setting up base system associations: for a list of modules, for an
 * object id, for an Obj, and for an Obj limited to an array of DataAssociationType values. The
 * last three also take an app id and a search context.
 */
package com.zalmevel.ebuilder.form.data.service.association;

import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.data.service.impl.association.DataAssociationType;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

/**
 * The abstract and public modifiers on an interface and its methods are implicit in Java and
 * change nothing here.
 */
public abstract interface SystemAssociationService
{
  public abstract void initAssociationsBase(List<String> modules, SimpleEmployee user);
  
  public abstract void initAssociationsBase(Long objId, Long appId, SimpleEmployee user, TPSearchDto searchDto);
  
  public abstract void initAssociationsBase(Obj obj, Long appId, SimpleEmployee user, TPSearchDto searchDto);
  
  public abstract void initAssociationsBase(Obj obj, Long appId, SimpleEmployee user, TPSearchDto searchDto, DataAssociationType[] types);
}
