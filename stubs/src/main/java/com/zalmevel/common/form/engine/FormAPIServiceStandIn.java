// Stand-in for the platform form engine's FormAPIService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import java.util.ArrayList;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.data.entity.FormDataRedundancy;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.common.form.physical.enums.FormTableType;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.option.FieldOption;
import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.common.form.searchentity.FormDataSearchEntity;
import com.zalmevel.common.form.searchentity.FormFieldSearchEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import org.springframework.stereotype.Service;

/**
 * Serves form metadata and data calls from the in-memory FormEngineStore. Saves put the record,
 * and reads get it by id or filter on its form id. isMultiPhysicalTable always gives false here.
 * Arguments such as employee, isDelete, layoutId and the passed field list are ignored. Saving a
 * form also stores a MAIN FormTable for it, but only when no table with that form id exists yet.
 */
@Service
public class FormAPIServiceStandIn implements FormAPIService {
    private final FormEngineStore store;

    public FormAPIServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public boolean isMultiPhysicalTable(Long formId, SimpleEmployee user) {
        return false;
    }

    @Override
    public List<FormField> listFormFieldByIds(List<Long> relateBrowserFieldIds, SimpleEmployee user) {
        // each field once, however often its id is asked, as the engine's query by ids answers
        return relateBrowserFieldIds == null ? new ArrayList<>() : store.list(FormField.class, new LinkedHashSet<>(relateBrowserFieldIds));
    }

    @Override
    public FormField getFormFieldById(Long fieldId, SimpleEmployee simpleEmployee) {
        return store.get(FormField.class, fieldId);
    }

    @Override
    public List<FormDataDetail> listFormDataDetailByFormDataIdAndFieldIds(Long dataId, List<Long> fieldIds, SimpleEmployee employee) {
        FormData data = store.get(FormData.class, dataId);
        if (data == null || data.getDataDetails() == null) {
            return new ArrayList<>();
        }
        return FormEngineQueries.detailsOfFields(data.getDataDetails(), fieldIds);
    }

    @Override
    public FormData getFormDataContainsDataDetailsById(Long formDataId, SimpleEmployee employee) {
        return store.get(FormData.class, formDataId);
    }

    @Override
    public List<FieldOption> listFieldOptionByFieldIdAndFormId(long fieldId, Long formId, Integer isDelete, SimpleEmployee user) {
        return store.where(FieldOption.class, "fieldId", fieldId);
    }

    @Override
    public FormLayoutVersion getLatestFormLayoutByFormId(Long id, SimpleEmployee employee) {
        return store.where(FormLayoutVersion.class, "form.id", id).stream()
                .max(Comparator.comparing(v -> v.getId() == null ? 0L : v.getId())).orElse(null);
    }

    @Override
    public Form getFormById(Long formId, SimpleEmployee employee) {
        return store.get(Form.class, formId);
    }

    @Override
    public FormData saveFormData(FormData formData, SimpleEmployee employee) {
        return store.put(formData);
    }

    @Override
    public Form saveForm(Form form, SimpleEmployee user) {
        return withMainTable(store.put(form));
    }

    @Override
    public Form createFormAndInitFormLayout(Form form, SimpleEmployee user) {
        return withMainTable(store.put(form));
    }

    /** A new form gets its main table: its own table name, else the e-builder forms' shared data table (ebdf_data). */
    private Form withMainTable(Form form) {
        if (store.where(FormTable.class, "form.id", form.getId()).isEmpty()) {
            FormTable table = new FormTable();
            table.setForm(form);
            table.setFormName(form.getName());
            table.setTableType(FormTableType.MAIN);
            table.setTableName(form.getTableName() != null ? form.getTableName() : "ebdf_data");
            store.put(table);
        }
        return form;
    }

    @Override
    public List<FormField> listFormFieldBySearchEntity(FormFieldSearchEntity searchEntity, SimpleEmployee employee) {
        return FormEngineQueries.fields(store.all(FormField.class), searchEntity);
    }

    @Override
    public List<FormField> listAllFormFieldByFormId(Long formId, int isDelete, SimpleEmployee simpleEmployee) {
        return store.where(FormField.class, "formId", formId);
    }

    @Override
    public List<FormData> listFormDataContainsDataDetailsByIds(List<Long> formDataIds, Long formId, SimpleEmployee user) {
        return store.list(FormData.class, formDataIds);
    }

    @Override
    public List<SubForm> listSubFormByFormId(Long formId, int arg1, SimpleEmployee user) {
        return store.where(SubForm.class, "formId", formId);
    }

    @Override
    public List<FormField> listFormFieldFilterByLayoutMultiple(FormFieldSearchEntity entity, SimpleEmployee user) {
        return FormEngineQueries.fields(store.all(FormField.class), entity);
    }

    @Override
    public List<FormData> listFormDataBySearchEntity(FormDataSearchEntity formDataSearchEntity, SimpleEmployee user) {
        return FormEngineQueries.datas(store.all(FormData.class), formDataSearchEntity);
    }

    @Override
    public List<FormField> listFormFieldFilterByLayoutMultiple(Long formId, Long layoutId, List<FormField> fields, SimpleEmployee employee) {
        return store.where(FormField.class, "formId", formId);
    }

    /** The chosen options of the fields' values whose shown text holds the search text (all when no search). */
    @Override
    public List<FormDataRedundancy> queryFormDataRedundancy(List<Long> fieldIds, List<Long> dataIds, String search, SimpleEmployee user) {
        return redundancies(null, dataIds, fieldIds, search);
    }

    /** The chosen options of the fields' values in the form's rows (all rows when no ids). */
    @Override
    public List<FormDataRedundancy> queryRedundancyByFormData(Long formId, List<Long> dataIds, List<Long> fieldIds, String search, SimpleEmployee user) {
        return redundancies(formId, dataIds, fieldIds, search);
    }

    /**
     * Walks every stored row. A null or empty dataIds keeps all rows, but a null fieldIds yields
     * nothing. The search is a case-sensitive substring test on the option's content, so searching
     * "Ann" skips an option shown as "anna".
     */
    private List<FormDataRedundancy> redundancies(Long formId, List<Long> dataIds, List<Long> fieldIds, String search) {
        List<FormDataRedundancy> result = new ArrayList<>();
        for (FormData data : store.all(FormData.class)) {
            if (formId != null && (data.getForm() == null || !formId.equals(data.getForm().getId()))) {
                continue;
            }
            if (dataIds != null && !dataIds.isEmpty() && !dataIds.contains(data.getId())) {
                continue;
            }
            if (data.getDataDetails() == null) {
                continue;
            }
            for (FormDataDetail detail : data.getDataDetails()) {
                FormField field = detail.getFormField();
                if (field == null || fieldIds == null || !fieldIds.contains(field.getId()) || detail.getDataOptions() == null) {
                    continue;
                }
                for (FormDataOption option : detail.getDataOptions()) {
                    if (search != null && !search.isEmpty() && (option.getContent() == null || !option.getContent().contains(search))) {
                        continue;
                    }
                    FormDataRedundancy redundancy = new FormDataRedundancy();
                    redundancy.setField(field);
                    redundancy.setFormTableId(data.getId());
                    redundancy.setOptionId(option.getOptionId());
                    redundancy.setContent(option.getContent());
                    result.add(redundancy);
                }
            }
        }
        return result;
    }
}
