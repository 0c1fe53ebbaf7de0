/*
 * Declares one lookup of name data for an object, form and field by a user.
 */
package com.zalmevel.ebuilder.form.base.service.esbcreate;

import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

public interface EsbCreateService {
    Map<String,Object> getNameForEsbCreate(Long objId , Long formId, Long fieldId , SimpleEmployee user);

}
