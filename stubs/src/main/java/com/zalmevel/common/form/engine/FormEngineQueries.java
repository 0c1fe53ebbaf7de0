// Stand-in for the queries of the platform's form engine (not in this repository): the search entities the form engine
// stand-ins take are applied to the records kept in memory (FormEngineStore).
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.searchentity.FormDataSearchEntity;
import com.zalmevel.common.form.searchentity.FormFieldSearchEntity;
import com.zalmevel.common.form.searchentity.FormLayoutMultipleSearchEntity;
import org.springframework.beans.BeanUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Filters of form engine records by the search entities.
 */
public final class FormEngineQueries {

    private FormEngineQueries() {
    }

    private static boolean empty(List<?> list) {
        return list == null || list.isEmpty();
    }

    private static Long subFormIdOf(FormField field) {
        return field.getSubForm() != null ? field.getSubForm().getId() : field.getSubFormId();
    }

    /** The fields that match the search entity. */
    public static List<FormField> fields(List<FormField> all, FormFieldSearchEntity e) {
        if (e == null) {
            return all;
        }
        return all.stream().filter(f -> {
            if (e.getFormId() != null && !e.getFormId().equals(f.getFormId())
                    && !(f.getForm() != null && e.getFormId().equals(f.getForm().getId()))) {
                return false;
            }
            if (!empty(e.getFieldIdList()) && !e.getFieldIdList().contains(f.getId())) {
                return false;
            }
            if (e.getIsDelete() != null && e.getIsDelete() != f.getDeleteType()) {
                return false;
            }
            Long subFormId = subFormIdOf(f);
            boolean inSub = subFormId != null && subFormId > 0;
            if (!empty(e.getSubFormIds())) {
                if (!(inSub && e.getSubFormIds().contains(subFormId)) && !(e.isNeedSubInMain() && !inSub)) {
                    return false;
                }
            } else if (e.getSubFormId() != null) {
                if (e.getSubFormId() > 0 ? !e.getSubFormId().equals(subFormId) : (inSub && !e.isNeedSubInMain())) {
                    return false;
                }
            }
            if (!empty(e.getComponentKeyList()) && !e.getComponentKeyList().contains(f.getComponentKey())) {
                return false;
            }
            if (!empty(e.getNotComponentKeyList()) && e.getNotComponentKeyList().contains(f.getComponentKey())) {
                return false;
            }
            if (e.getFieldName() != null && !e.getFieldName().isEmpty() && !Objects.equals(e.getFieldName(), f.getTitle())) {
                return false;
            }
            if (e.getBrowserModule() != null && !e.getBrowserModule().isEmpty() && !Objects.equals(e.getBrowserModule(), f.getBrowserModule())) {
                return false;
            }
            return e.getBrowserType() == null || e.getBrowserType().isEmpty() || Objects.equals(e.getBrowserType(), f.getBrowserType());
        }).collect(Collectors.toList());
    }

    /** The values among the details that belong to the fields (all when no field is named). */
    public static List<FormDataDetail> detailsOfFields(List<FormDataDetail> details, List<Long> fieldIds) {
        if (details == null) {
            return new ArrayList<>();
        }
        if (empty(fieldIds)) {
            return new ArrayList<>(details);
        }
        return details.stream().filter(d -> d.getFormField() != null && fieldIds.contains(d.getFormField().getId()))
                .collect(Collectors.toList());
    }

    /** The rows that match the search entity, with the values it asks for. */
    public static List<FormData> datas(List<FormData> all, FormDataSearchEntity e) {
        if (e == null) {
            return all;
        }
        List<FormData> result = new ArrayList<>();
        for (FormData data : all) {
            if (e.getFormId() != null && (data.getForm() == null || !e.getFormId().equals(data.getForm().getId()))) {
                continue;
            }
            if (!empty(e.getDataIds()) && !e.getDataIds().contains(data.getId())) {
                continue;
            }
            FormData copy = new FormData();
            BeanUtils.copyProperties(data, copy);
            if (!e.isContainsDataDetails()) {
                copy.setDataDetails(null);
            } else {
                List<FormDataDetail> details = detailsOfFields(data.getDataDetails(), e.getFieldIds());
                if (e.getFieldIsDelete() != null) {
                    details = details.stream().filter(d -> d.getFormField() == null || d.getFormField().getDeleteType() == e.getFieldIsDelete())
                            .collect(Collectors.toList());
                }
                copy.setDataDetails(details);
            }
            result.add(copy);
        }
        return result;
    }

    /** The layouts that match the search entity. */
    public static List<FormLayoutMultiple> layouts(List<FormLayoutMultiple> all, FormLayoutMultipleSearchEntity e) {
        if (e == null) {
            return all;
        }
        return all.stream().filter(l -> (e.getFormId() == null || l.getForm() != null && e.getFormId().equals(l.getForm().getId()))
                && (empty(e.getLayoutIds()) || e.getLayoutIds().contains(l.getId()))
                && (e.getRefId() == null || e.getRefId().equals(l.getRefId()))).collect(Collectors.toList());
    }

    /** The form's default layout for the terminal (any terminal when none is named); else its first layout. */
    public static FormLayoutMultiple defaultLayout(List<FormLayoutMultiple> all, Long formId, Object terminalType) {
        List<FormLayoutMultiple> ofForm = all.stream().filter(l -> formId != null && l.getForm() != null && formId.equals(l.getForm().getId()))
                .sorted(Comparator.comparing(l -> l.getId() == null ? 0L : l.getId())).collect(Collectors.toList());
        return ofForm.stream().filter(l -> l.isDefault() && (terminalType == null || l.getTerminalType() == null || terminalType.equals(l.getTerminalType())))
                .findFirst().orElse(ofForm.isEmpty() ? null : ofForm.get(0));
    }
}
