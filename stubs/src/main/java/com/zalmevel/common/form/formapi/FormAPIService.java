// Stand-in for FormAPIService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.formapi;

import com.zalmevel.common.form.data.entity.FormDataRedundancy;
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
    boolean isMultiPhysicalTable(Long formId, SimpleEmployee user);
    List<FormField> listFormFieldByIds(List<Long> relateBrowserFieldIds, SimpleEmployee user);
    FormField getFormFieldById(Long fieldId, SimpleEmployee simpleEmployee);
    List<FormDataDetail> listFormDataDetailByFormDataIdAndFieldIds(Long dataId, List<Long> fieldIds, SimpleEmployee employee);
    FormData getFormDataContainsDataDetailsById(Long formDataId, SimpleEmployee employee);
    List<FieldOption> listFieldOptionByFieldIdAndFormId(long fieldId, Long formId, Integer isDelete, SimpleEmployee user);
    FormLayoutVersion getLatestFormLayoutByFormId(Long id, SimpleEmployee employee);
    Form getFormById(Long formId, SimpleEmployee employee);
    FormData saveFormData(FormData formData, SimpleEmployee employee);
    Form saveForm(Form form, SimpleEmployee user);
    Form createFormAndInitFormLayout(Form form, SimpleEmployee user);
    List<FormField> listFormFieldBySearchEntity(FormFieldSearchEntity searchEntity, SimpleEmployee employee);
    List<FormField> listAllFormFieldByFormId(Long formId, int isDelete, SimpleEmployee simpleEmployee);
    List<FormData> listFormDataContainsDataDetailsByIds(List<Long> formDataIds, Long formId, SimpleEmployee user);
    List<SubForm> listSubFormByFormId(Long formId, int arg1, SimpleEmployee user);
    List<FormField> listFormFieldFilterByLayoutMultiple(FormFieldSearchEntity entity, SimpleEmployee user);
    List<FormData> listFormDataBySearchEntity(FormDataSearchEntity formDataSearchEntity, SimpleEmployee user);
    List<FormField> listFormFieldFilterByLayoutMultiple(Long formId, Long layoutId, List<FormField> fields, SimpleEmployee employee);
    List<FormDataRedundancy> queryFormDataRedundancy(List<Long> fieldIds, List<Long> dataIds, String search, SimpleEmployee user);
    List<FormDataRedundancy> queryRedundancyByFormData(Long formId, List<Long> dataIds, List<Long> fieldIds, String search, SimpleEmployee user);
}
