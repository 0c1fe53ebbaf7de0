// Stand-in for the platform form engine's FormDataService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import java.util.stream.Collectors;
import org.springframework.beans.BeanUtils;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.searchentity.FormDataSearchEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import java.util.Set;
import org.springframework.stereotype.Service;

@Service
public class FormDataServiceStandIn implements FormDataService {
    private final FormEngineStore store;

    public FormDataServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public List<FormData> getFullFormDatasByIds(List<Long> formDataIds, List<Long> fieldIds, SimpleEmployee user) {
        return store.list(FormData.class, formDataIds);
    }

    @Override
    public List<FormData> getFullFormDatasByIds(List<Long> formDataIds, Long formId, SimpleEmployee user) {
        return store.list(FormData.class, formDataIds).stream()
                .filter(d -> formId == null || d.getForm() != null && formId.equals(d.getForm().getId()))
                .collect(Collectors.toList());
    }

    @Override
    public List<FormData> listSourceCountry(long formId, List<Long> formDataIdList, SimpleEmployee user) {
        return store.list(FormData.class, formDataIdList);
    }

    @Override
    public List<FormData> listBySearchEntity(FormDataSearchEntity formDataSearchEntity, SimpleEmployee employee) {
        return FormEngineQueries.datas(store.all(FormData.class), formDataSearchEntity);
    }

    @Override
    public FormData createFormData(FormLayoutVersion formLayoutVersion, SimpleEmployee employee, boolean arg2) {
        FormData data = new FormData();
        data.setFormLayout(formLayoutVersion);
        data.setForm(formLayoutVersion == null ? null : formLayoutVersion.getForm());
        data.setOperator(employee);
        data.setTenantKey(employee == null ? null : employee.getTenantKey());
        data.setDataDetails(new java.util.ArrayList<>());
        return store.put(data);
    }

    @Override
    public FormData getFullFormData(Long formDataId, SimpleEmployee user) {
        return store.get(FormData.class, formDataId);
    }

    @Override
    public Long getFormDataCount(Long formId, Object arg1, Object arg2, List<Integer> deleteTypes, SimpleEmployee user) {
        return store.all(FormData.class).stream()
                .filter(d -> d.getForm() != null && formId != null && formId.equals(d.getForm().getId()))
                .filter(d -> deleteTypes == null || deleteTypes.isEmpty() || deleteTypes.contains(d.getDeleteType()))
                .count();
    }

    @Override
    public void deleteFormData(Set<Long> ids, SimpleEmployee employee) {
        store.removeAll(FormData.class, ids);
    }

    @Override
    public FormData processFormData(FormData formData, SimpleEmployee user) {
        return formData;
    }

    @Override
    public void batchUpdateDeleteTypeByDataIds(List<Long> formDataIds, int deleteType, SimpleEmployee user) {
        store.list(FormData.class, formDataIds).forEach(d -> d.setDeleteType(deleteType));
    }

    @Override
    public FormData getById(Long formDataId, SimpleEmployee employee) {
        return store.get(FormData.class, formDataId);
    }

    /** The row with only the values of the fields asked for (all values when none are named). */
    @Override
    public FormData findAllFormDataFields(Long formDataId, List<Long> fieldIds, SimpleEmployee user) {
        FormData data = store.get(FormData.class, formDataId);
        if (data == null || fieldIds == null || fieldIds.isEmpty() || data.getDataDetails() == null) {
            return data;
        }
        FormData result = new FormData();
        BeanUtils.copyProperties(data, result);
        result.setDataDetails(data.getDataDetails().stream()
                .filter(d -> d.getFormField() != null && fieldIds.contains(d.getFormField().getId()))
                .collect(Collectors.toList()));
        return result;
    }
}
