// Stand-in for the platform form engine's FormDataAPIService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to. A form data row
// saved or created gets its data id, and it is kept in the table formdata (its form) and its field values in the table
// form_data_detail, and as the form engine keeps them, in formdata_detail with their chosen options in formdata_option, which
// the form service's SQL reads (and, for a form moved to its physical table, in that table's row of its data id), and as the
// row's FormData, which the engine's reads find, with the layout version it was saved under (its form's newest); saving some
// fields of rows (saveFieldDatas) replaces only those fields' values.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.dto.data.FormDataDetailDto;
import com.zalmevel.common.form.dto.data.FormDataDto;
import com.zalmevel.common.form.dto.data.FormDataDtoParam;
import com.zalmevel.common.form.dto.data.FormDataOptionDto;
import com.zalmevel.common.form.formapi.FormDataAPIService;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.springframework.beans.BeanUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class FormDataAPIServiceStandIn implements FormDataAPIService {
    private final FormEngineStore store;
    private final JdbcTemplate jdbcTemplate;
    private final FormTableAdvanceServiceStandIn formTables;
    private final FormLayoutVersionServiceStandIn layoutVersions;

    public FormDataAPIServiceStandIn(FormEngineStore store, JdbcTemplate jdbcTemplate, FormTableAdvanceServiceStandIn formTables,
            FormLayoutVersionServiceStandIn layoutVersions) {
        this.store = store;
        this.jdbcTemplate = jdbcTemplate;
        this.formTables = formTables;
        this.layoutVersions = layoutVersions;
    }

    /** The row's field values replace those kept for its data id (a new row gets one). */
    private FormDataDto keep(FormDataDto formDataDto, SimpleEmployee employee) {
        if (formDataDto.getDataId() == null) {
            formDataDto.setDataId(IdGenerator.generate());
        }
        jdbcTemplate.update("REPLACE INTO formdata (id, form_id, tenant_key) VALUES (?, ?, ?)", formDataDto.getDataId(),
                formDataDto.getFormId(), employee.getTenantKey());
        deleteDetails(formDataDto.getDataId(), null);
        if (formDataDto.getDataDetails() != null) {
            for (FormDataDetailDto detail : formDataDto.getDataDetails()) {
                insertDetail(formDataDto.getDataId(), detail, employee);
            }
        }
        Form form = store.get(Form.class, formDataDto.getFormId());
        formTables.saveRow(form, formDataDto.getDataId(), employee.getTenantKey());
        FormData row = store.get(FormData.class, formDataDto.getDataId());
        if (row == null) {
            row = new FormData();
            row.setId(formDataDto.getDataId());
            row.setTenantKey(employee.getTenantKey());
            row.setForm(form);
        }
        row.setFormLayout(layoutVersions.getByFormId(formDataDto.getFormId()));
        row.setDataDetails(details(formDataDto.getDataId(), formDataDto.getDataDetails()));
        store.put(row);
        return store.put(formDataDto);
    }

    /** The values as the row's FormData holds them: each with its row (by id), its field as kept, and its chosen options. */
    private List<FormDataDetail> details(Long dataId, List<FormDataDetailDto> values) {
        List<FormDataDetail> details = new ArrayList<>();
        for (FormDataDetailDto value : values == null ? new ArrayList<FormDataDetailDto>() : values) {
            FormDataDetail detail = new FormDataDetail();
            detail.setFormData(new FormData());
            detail.getFormData().setId(dataId);
            FormField field = store.get(FormField.class, value.getFieldId());
            if (field == null) {
                field = new FormField();
                field.setId(value.getFieldId());
            }
            detail.setFormField(field);
            detail.setSubForm(value.getSubFormId() == null ? null : new SubForm(value.getSubFormId()));
            detail.setDataIndex(value.getDataIndex());
            detail.setContent(value.getContent());
            detail.setDataOptions(value.getDataOptions() == null ? null : value.getDataOptions().stream().map(o -> {
                FormDataOption option = new FormDataOption();
                BeanUtils.copyProperties(o, option);
                return option;
            }).collect(Collectors.toList()));
            details.add(detail);
        }
        return details;
    }

    private void insertDetail(Long dataId, FormDataDetailDto detail, SimpleEmployee employee) {
        Long detailId = IdGenerator.generate();
        jdbcTemplate.update("INSERT INTO form_data_detail (id, form_data_id, field_id, sub_form_id, data_index, content, tenant_key)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?)", detailId, dataId, detail.getFieldId(), detail.getSubFormId(),
                detail.getDataIndex(), detail.getContent(), employee.getTenantKey());
        jdbcTemplate.update("INSERT INTO formdata_detail (id, form_data, field_id, sub_form_id, data_index, content, tenant_key)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?)", detailId, dataId, detail.getFieldId(), detail.getSubFormId(),
                detail.getDataIndex(), detail.getContent(), employee.getTenantKey());
        if (detail.getDataOptions() != null) {
            for (FormDataOptionDto option : detail.getDataOptions()) {
                jdbcTemplate.update("INSERT INTO formdata_option (id, data_details, option_id, content, type, tenant_key)"
                        + " VALUES (?, ?, ?, ?, ?, ?)", IdGenerator.generate(), detailId, number(option.getOptionId()), option.getContent(),
                        option.getType() == null ? null : option.getType().name(), employee.getTenantKey());
            }
        }
    }

    private static Long number(String value) {
        try {
            return value == null ? null : Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The values kept for a row (of the given field only, when one is given). */
    private void deleteDetails(Long dataId, Long fieldId) {
        String field = fieldId == null ? "" : " AND field_id = " + fieldId;
        jdbcTemplate.update("DELETE FROM formdata_option WHERE data_details IN (SELECT id FROM formdata_detail WHERE form_data = ?" + field
                + ")", dataId);
        jdbcTemplate.update("DELETE FROM formdata_detail WHERE form_data = ?" + field, dataId);
        jdbcTemplate.update("DELETE FROM form_data_detail WHERE form_data_id = ?" + field, dataId);
    }

    @Override
    public FormDataDto createFormData(FormDataDto formDataDto, SimpleEmployee employee) {
        return keep(formDataDto, employee);
    }

    @Override
    public FormDataDto saveFormData(FormDataDto formDataDto, SimpleEmployee employee) {
        return keep(formDataDto, employee);
    }

    @Override
    public FormDataDto saveFieldData(FormDataDto formDataDto, SimpleEmployee employee) {
        return store.put(formDataDto);
    }

    @Override
    public FormDataDto saveSubFormData(FormDataDto formDataDto, Long subFormId, SimpleEmployee employee) {
        return store.put(formDataDto);
    }

    @Override
    public List<FormDataDto> saveFormDatas(FormDataDtoParam formDataDtoParam, SimpleEmployee employee) {
        return store.all(FormDataDto.class);
    }

    /** The values given replace those of the same fields of each row; the row's other fields stay. */
    @Override
    public List<FormDataDto> saveFieldDatas(FormDataDtoParam formDataDtoParam, SimpleEmployee employee) {
        List<FormDataDto> saved = new ArrayList<>();
        for (FormDataDto formDataDto : formDataDtoParam.getFormDataDtos()) {
            for (FormDataDetailDto detail : formDataDto.getDataDetails()) {
                deleteDetails(formDataDto.getDataId(), detail.getFieldId());
                insertDetail(formDataDto.getDataId(), detail, employee);
            }
            FormData row = store.get(FormData.class, formDataDto.getDataId());
            if (row != null) {
                List<FormDataDetail> details = details(formDataDto.getDataId(), formDataDto.getDataDetails());
                List<Long> fieldIds = details.stream().map(d -> d.getFormField().getId()).collect(Collectors.toList());
                List<FormDataDetail> kept = FormEngineQueries.detailsOfFields(row.getDataDetails(), null).stream()
                        .filter(d -> d.getFormField() == null || !fieldIds.contains(d.getFormField().getId())).collect(Collectors.toList());
                kept.addAll(details);
                row.setDataDetails(kept);
            }
            saved.add(formDataDto);
        }
        return saved;
    }

    @Override
    public List<FormDataDto> saveFormDatasByCondition(FormDataDtoParam formDataDtoParam, SimpleEmployee employee) {
        return store.all(FormDataDto.class);
    }

    /** The rows of a form moved to its physical table take their new ids there, as row and as form data id (old data id to new). */
    @Override
    public void convertPhysicalDataId(Long formId, Map<Long,Long> dataIdMap, SimpleEmployee user) {
        FormTable formTable = store.where(FormTable.class, "form.id", formId).stream().findFirst().orElse(null);
        if (formTable == null || dataIdMap == null) {
            return;
        }
        dataIdMap.forEach((oldId, newId) -> jdbcTemplate.update("UPDATE " + formTable.getTableName()
                + " SET id = ?, form_data_id = ? WHERE id = ?", newId, newId, oldId));
    }

    @Override
    public Map<Long,Long> listDataIdByRowIdAndFormId(List<Long> dataIds, Long formId, Long subFormId, SimpleEmployee user) {
        return new HashMap<>();
    }
}
