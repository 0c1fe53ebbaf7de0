/*
 * Declares read-only lookups of form fields for one object, one form or a list of field ids,
 * giving lists or maps keyed by Long ids or strings. Every method takes the acting user, and all
 * but the field id lookup also take an admin flag. One overload adds a search condition object.
 */
package com.zalmevel.ebuilder.form.base.service.field;

import com.zalmevel.common.form.dto.form.FormTableDto;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

public interface EBFormFieldService {
    List<FormField> getFormFieldsByObjId(Long objId, SimpleEmployee user , boolean admin);
    Map<Long, FormField> getFormFieldByObjId(Long objId, SimpleEmployee user , boolean admin);
    /**
     * Unlike its neighbours, this lookup starts from field ids and takes no admin flag.
     */
    Map<Long, FormField> getFormFieldbyFieldIds(List<Long> fieldIds,SimpleEmployee user );
    Map<String,List<FormField>>  getTableFieldsByObjId(Long objId, SimpleEmployee user, boolean admin);
    /**
     * Same grouping as the overload above, narrowed by the extra search conditions.
     */
    Map<String,List<FormField>>  getTableFieldsByObjId(Long objId, SimpleEmployee user, boolean admin, TPSearchDto conditions);
    /**
     * Returns a two-level map: an outer string key, then an inner string key, then the field.
     */
    Map<String,Map<String,FormField>>  getTableDataKeyFieldsByObjId(Long objId, SimpleEmployee user, boolean admin);
    Map<Long, FormTableDto> getFormIdTableDtoByObjId(Long objId, SimpleEmployee user, boolean admin);
    Map<Long, FormTableDto> getFormIdTableDtoByFormId(Long formId, SimpleEmployee user, boolean admin);


}
