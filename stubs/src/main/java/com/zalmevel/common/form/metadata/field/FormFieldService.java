// Stand-in for FormFieldService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.metadata.field;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

public interface FormFieldService {
    List<FormField> getByIds(List<Long> fieldIds, SimpleEmployee user);
    /** The fields of a form (deleted ones too); of one sub form when subFormId is not 0. */
    List<FormField> selectFormField(Long formId, long subFormId, SimpleEmployee user);
    FormField getById(Long fieldId);
    List<FormField> getByFormAll(Long id, SimpleEmployee user);
    List<FormField> queryFieldsByComponentKeys(Long formId, List<String> componentKeys, SimpleEmployee user);
    List<SimpleFormField> listSimpleFieldsByFormId(long formId, Object arg1, SimpleEmployee user);
    List<FormField> getFieldByIds(List<Long> targetFieldIds, int arg1, SimpleEmployee user);
    List<FormField> getByForm(long formId, SimpleEmployee user);
    void batchUpdateConfigByList(List<FormField> updateFields, SimpleEmployee user);
    FormField getById(Long fieldId, SimpleEmployee user);
    List<FormField> listFormFieldByFormIdAndSubFormId(Object targetId, Object subFormId, int deleteType, SimpleEmployee employee);
    List<FormField> getBySubFormId(Long id, SimpleEmployee employee);
    FormField getFormFieldById(Long fieldId, SimpleEmployee user);
}
