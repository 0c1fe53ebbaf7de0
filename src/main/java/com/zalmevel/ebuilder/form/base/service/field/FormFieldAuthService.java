/*
 * Declares reading and saving of field permissions for forms and fields of an object. Reads return
 * a loosely typed map built from form, approval, object and field ids, a title and search
 * conditions. Writes either save a list of FormFieldAuth records for an object or set permissions
 * on a single field.
 */
package com.zalmevel.ebuilder.form.base.service.field;

import com.zalmevel.ebuilder.form.common.entity.field.FormFieldAuth;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

/**
 * 明细字段权限
 */
public interface FormFieldAuthService{

    /**
     * 获取字段权限
     *
     * @param formId
     * @param approvalId
     * @param objId
     * @param isForm
     * @param fieldId
     * @param title
     * @param user
     * @return
     */
    Map<String, Object> getFormFieldAuth(Long formId, Long approvalId, Long objId, boolean isForm, Long fieldId, String title, TPSearchDto _conditions, SimpleEmployee user);

    /**
     * Saves all given permission records under one object id for the acting user.
     */
    void saveOrUpdateFieldAuth(Long objId, List<FormFieldAuth> formFieldAuths, SimpleEmployee user);

    /**
     * Besides ids, title and a field list string, it takes two caller-supplied Long-to-Boolean
     * maps and a list of permission type strings.
     */
    void setFormFieldAuth(Long fieldId, Long formId, Long objId, boolean isField, boolean flag, String title, String fieldsString, SimpleEmployee user, Map<Long, Boolean> hasAll, Map<Long, Boolean> all, List<String> fieldAuthTypes);
}
