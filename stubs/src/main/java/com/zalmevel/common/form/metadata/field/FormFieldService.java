// Stand-in for FormFieldService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.metadata.field;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

public interface FormFieldService {
    List<FormField> getByIds(List<Long> arg0, SimpleEmployee arg1);
    Object selectFormField(Long arg0, long arg1, SimpleEmployee arg2);
    FormField getById(Long arg0);
    List<FormField> getByFormAll(Long arg0, SimpleEmployee arg1);
    List<FormField> queryFieldsByComponentKeys(Long arg0, List<String> arg1, SimpleEmployee arg2);
    List<SimpleFormField> listSimpleFieldsByFormId(long arg0, Object arg1, SimpleEmployee arg2);
    List<FormField> getFieldByIds(List<Long> arg0, int arg1, SimpleEmployee arg2);
    List<FormField> getByForm(long arg0, SimpleEmployee arg1);
    void batchUpdateConfigByList(List<FormField> arg0, SimpleEmployee arg1);
    FormField getById(Long arg0, SimpleEmployee arg1);
    List<FormField> listFormFieldByFormIdAndSubFormId(Object arg0, Object arg1, int arg2, SimpleEmployee arg3);
    List<FormField> getBySubFormId(Long arg0, SimpleEmployee arg1);
}
