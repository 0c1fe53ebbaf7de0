// Stand-in for FormAPIService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.formapi;

import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.option.FieldOption;
import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.common.form.searchentity.FormDataSearchEntity;
import com.zalmevel.common.form.searchentity.FormFieldSearchEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

public interface FormAPIService {
    boolean isMultiPhysicalTable(Long arg0, SimpleEmployee arg1);
    List<FormField> listFormFieldByIds(List<Long> arg0, SimpleEmployee arg1);
    FormField getFormFieldById(Long arg0, SimpleEmployee arg1);
    List<FormDataDetail> listFormDataDetailByFormDataIdAndFieldIds(Long arg0, List<Long> arg1, SimpleEmployee arg2);
    FormData getFormDataContainsDataDetailsById(Long arg0, SimpleEmployee arg1);
    List<FieldOption> listFieldOptionByFieldIdAndFormId(long arg0, Long arg1, Integer arg2, SimpleEmployee arg3);
    FormLayoutVersion getLatestFormLayoutByFormId(Long arg0, SimpleEmployee arg1);
    Form getFormById(Long arg0, SimpleEmployee arg1);
    FormData saveFormData(FormData arg0, SimpleEmployee arg1);
    Form saveForm(Form arg0, SimpleEmployee arg1);
    Form createFormAndInitFormLayout(Form arg0, SimpleEmployee arg1);
    List<FormField> listFormFieldBySearchEntity(FormFieldSearchEntity arg0, SimpleEmployee arg1);
    List<FormField> listAllFormFieldByFormId(Long arg0, int arg1, SimpleEmployee arg2);
    List<FormData> listFormDataContainsDataDetailsByIds(List<Long> arg0, Long arg1, SimpleEmployee arg2);
    List<SubForm> listSubFormByFormId(Long arg0, int arg1, SimpleEmployee arg2);
    List<FormField> listFormFieldFilterByLayoutMultiple(FormFieldSearchEntity arg0, SimpleEmployee arg1);
    List<FormData> listFormDataBySearchEntity(FormDataSearchEntity arg0, SimpleEmployee arg1);
    List<FormField> listFormFieldFilterByLayoutMultiple(Long arg0, Long arg1, List<FormField> arg2, SimpleEmployee arg3);
}
