/*
 * Contract for reading a form's fields for a SimpleEmployee, with an overload that also takes a
 * TPSearchDto search filter.
 */
package com.zalmevel.ebuilder.form.message.service;

import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

public interface PhysicalTableMessageSetService {

    Map<String,Object> getFormField(SimpleEmployee user, String formId);

    Map<String,Object> getFormField(SimpleEmployee user, String formId, TPSearchDto searchDto);

}
