// Stand-in for FormBuilderServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.builder;

import com.zalmevel.common.form.dto.field.simple.FormFieldSimpleDto;
import com.zalmevel.common.form.dto.form.FormDto;
import com.zalmevel.common.form.dto.form.FormInitDto;
import com.zalmevel.common.form.engine.FormEngineStore;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.engine.FormBuilderServiceStandIn;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.metadata.Form;
import org.springframework.beans.factory.annotation.Autowired;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.builder.dto.FormBuilderDto;
import com.zalmevel.common.form.builder.entity.FormFieldExistComps;
import com.zalmevel.common.form.param.FormBuilderParam;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Base that the e-builder module extends (it overrides the members it needs). The platform server behind it is
 * not part of this program: the members do the engine's part plainly on the form engine stand-in's store.
 */
public class FormBuilderServiceImpl implements FormBuilderService {

    @Autowired
    private FormBuilderServiceStandIn formEngine;

    @Override
    public FormLayoutVersion createFormByInitDto(FormInitDto formInitDto, SimpleEmployee employee) {
        return formEngine.createFormByInitDto(formInitDto, employee);
    }

    @Override
    public FormLayoutVersion createFormLayout(Form form, FormLayoutVersion formLayout, String oldMultipleLayoutId, Long oldLayoutId, SimpleEmployee employee) {
        return formEngine.createFormLayout(form, formLayout, oldMultipleLayoutId, oldLayoutId, employee);
    }

    @Autowired
    private FormEngineStore store;

    /** Keeps the form, its layout and the fields in it; answers them. */
    public WeaResult<FormBuilderDto> saveFormAndLayout(FormBuilderParam params, SimpleEmployee employee) {
        FormLayoutVersion layout = formEngine.saveFormAndLayout(params.getForm(),
                params.getFormLayout() != null ? params.getFormLayout() : new FormLayoutVersion(), employee);
        FormBuilderDto dto = fieldsOf(layout.getForm().getId());
        dto.setFormLayout(layout);
        return WeaResult.success(dto);
    }

    public WeaResult<FormBuilderDto> queryRelateConfigField(FormBuilderParam params, SimpleEmployee employee) {
        return WeaResult.success(fieldsOf(formIdOf(params)));
    }

    public WeaResult<FormBuilderDto> queryFormFieldByFormId(FormBuilderParam params, SimpleEmployee employee) {
        return WeaResult.success(fieldsOf(formIdOf(params)));
    }

    public WeaResult<FormBuilderDto> findAllSearchField(FormBuilderParam params, SimpleEmployee employee) {
        return WeaResult.success(fieldsOf(formIdOf(params)));
    }

    /** The components the form's kept fields use, in groups: 0 the main form's, else a sub-form's id; a component's name is its first field's title. */
    public WeaResult<List<FormFieldExistComps>> getFormFieldExist(FormBuilderParam params, SimpleEmployee employee) {
        Map<Long, FormFieldExistComps> groups = new LinkedHashMap<>();
        groups.put(0L, new FormFieldExistComps(0L, new ArrayList<>()));
        for (FormField field : keptFields(formIdOf(params))) {
            Long group = field.getSubFormId() == null ? 0L : field.getSubFormId();
            List<FormFieldExistComps.Comp> comps = groups.computeIfAbsent(group, g -> new FormFieldExistComps(g, new ArrayList<>())).getComps();
            if (comps.stream().noneMatch(c -> c.getId().equals(field.getComponentKey()))) {
                comps.add(new FormFieldExistComps.Comp(field.getComponentKey(), field.getTitle()));
            }
        }
        return WeaResult.success(new ArrayList<>(groups.values()));
    }

    /** The form named by the parameters: its form, else its field's form, else its formId. */
    private static Long formIdOf(FormBuilderParam params) {
        if (params.getForm() != null && params.getForm().getId() != null) {
            return params.getForm().getId();
        }
        return params.getFormField() != null && params.getFormField().getFormId() != null ? params.getFormField().getFormId() : params.getFormId();
    }

    private List<FormField> keptFields(Long formId) {
        return store.where(FormField.class, "formId", formId).stream().filter(f -> f.getDeleteType() == 0 && f.getComponentKey() != null)
                .sorted(Comparator.comparing(f -> f.getShowOrder() == null ? 0 : f.getShowOrder())).collect(Collectors.toList());
    }

    /** The form (as FormDto) and its kept fields. */
    private FormBuilderDto fieldsOf(Long formId) {
        Form form = store.get(Form.class, formId);
        FormDto formDto = new FormDto();
        formDto.setId(formId);
        formDto.setPhysicalTable(form != null && form.isPhysicalTable());
        FormBuilderDto dto = new FormBuilderDto();
        dto.setForm(formDto);
        dto.setFieldList(keptFields(formId).stream().map(f -> {
            FormFieldSimpleDto simple = new FormFieldSimpleDto();
            simple.setId(f.getId());
            simple.setTitle(f.getTitle());
            simple.setDataKey(f.getDataKey());
            simple.setComponentKey(f.getComponentKey());
            return simple;
        }).collect(Collectors.toList()));
        return dto;
    }
}
