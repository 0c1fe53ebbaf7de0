/*
 * Declares one lookup that builds association parameters for a physical-table form record from its
 * object, form and data ids.
 */
package com.zalmevel.ebuilder.form.data.service.physicaltable;

import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

public interface PhysicalTableDataAssociationService {
    Map<String,Object> getAssociationParams(Long objId, Long formId , Map<String, Object> param, SimpleEmployee user, Long dataId);
}
