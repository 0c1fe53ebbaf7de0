package com.zalmevel.ebuilder.form.sdk.field;

import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Field helpers of the form SDK.
 */
@Component
public class EbFormSDKFieldCommonUtil {

    @Autowired
    private FormAPIService formAPIService;

    /**
     * The ids of the form fields behind the given field ids: the fields themselves, and for a complex
     * field the form fields that belong to it.
     */
    public List<Long> convertComplexFieldToFormFields(List<Long> fieldIds, SimpleEmployee user) {
        List<Long> result = new ArrayList<>();
        if (fieldIds == null || fieldIds.isEmpty()) {
            return result;
        }
        List<FormField> fields = new ArrayList<>(Optional.ofNullable(formAPIService.listFormFieldByIds(fieldIds, user)).orElse(new ArrayList<>()));
        // A complex field's own fields are not among the given ids: they are found among the fields of its form.
        fields.stream().map(FormField::getFormId).filter(Objects::nonNull).distinct().collect(Collectors.toList()).forEach(formId ->
                fields.addAll(Optional.ofNullable(formAPIService.listAllFormFieldByFormId(formId, 0, user)).orElse(new ArrayList<>())));
        for (FormField field : fields) {
            if (field.getComplexField() != null && fieldIds.contains(field.getComplexField().getId())) {
                result.add(field.getId());
            } else if (fieldIds.contains(field.getId())) {
                result.add(field.getId());
            }
        }
        return result.stream().distinct().collect(Collectors.toList());
    }
}
