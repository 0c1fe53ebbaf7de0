/*
 * Builds multilingual label records for form fields. The injected form field API service fetches
 * each field with its i18n data. Each field's otherProperties JSON is parsed, and a record is kept
 * only when a nested labelObj map holds a non-empty title id. getFieldId2LabelValue then folds
 * those records into a map from field id to label value. Every lookup passes through
 * listFormFieldAndI18n, which turns a null service reply into an empty list.
 */
package com.zalmevel.ebuilder.form.sdk.field.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.formapi.FormFieldAPIService;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.ebuilder.form.common.entity.multilangset.FormFieldI18nEntity;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean whose only state is the injected API service below, so one instance can serve every
 * caller.
 */
@Component
public class FieldI18nUtils {

    @Autowired
    private FormFieldAPIService formFieldApiService;

    /**
     * Yields at most one record per field the service returns, and always asks for i18n data by
     * passing needI18n as true. Fields with empty otherProperties, or without a usable label id,
     * are left out.
     */
    public List<FormFieldI18nEntity> getFormFieldI18n(List<Long> fieldIds, SimpleEmployee user) {
        List<FormField> formFields = listFormFieldAndI18n(fieldIds, true, user);

        return formFields.stream()
                .filter(formField -> Util.isNotEmpty(formField.getOtherProperties()))
                .map(formField -> {
                    Long fieldId = formField.getId();
                    // For malformed JSON, fastjson's parseObject throws a JSONException, which
                    // fails the whole call rather than skipping that one field.
                    JSONObject jsonObject = JSON.parseObject(formField.getOtherProperties());
                    Map<String, Object> otherProperties = jsonObject.getInnerMap();
                    // The extractor returns null when there is no label id, so the isNotEmpty
                    // filter runs before the records are collected.
                    return extractFormFieldI18n(fieldId, otherProperties);
                })
                .filter(Util::isNotEmpty)
                .collect(Collectors.toList());
    }

    /**
     * Passes needI18n through unchanged and replaces a null reply with an empty, mutable ArrayList
     * so callers can stream the result directly.
     */
    public List<FormField> listFormFieldAndI18n(List<Long> fieldIds, boolean needI18n, SimpleEmployee user) {
        return Optional.ofNullable(formFieldApiService.listFormFieldAndI18n(fieldIds, needI18n, user))
                .orElse(new ArrayList<>());
    }

    /**
     * 从otherProperties中解析labelId和labelValue
     *
     * @param fieldId 字段ID
     * @param otherProperties 字段元数据
     */
    private FormFieldI18nEntity extractFormFieldI18n(Long fieldId, Map<String, Object> otherProperties) {
        // The label value comes from the top-level title, while the label id comes from
        // labelObj.title. For example, {"title":"Name","labelObj":{"title":"L1"}} gives labelId L1
        // and labelValue Name.
        String titleI18n = Util.null2String(otherProperties.get("title"));
        Object labelObject = otherProperties.get("labelObj");
        // The instanceof check guards the unchecked cast on the next line, so a labelObj stored as
        // a string or list yields null.
        if (Util.isNotEmpty(labelObject) && labelObject instanceof Map) {
            Map<String, Object> labelObj = (Map<String, Object>) otherProperties.get("labelObj");
            String labelId = Util.null2String(labelObj.get("title"));
            // A field that has a title but no label id is skipped, because the record could not be
            // keyed.
            if (Util.isNotEmpty(labelId)) {
                FormFieldI18nEntity formFieldI18nEntity = new FormFieldI18nEntity();
                // The field id is stored as a string, and that string becomes the key type of the
                // map built in getFieldId2LabelValue.
                formFieldI18nEntity.setFieldId(Util.null2String(fieldId));
                formFieldI18nEntity.setLabelId(labelId);
                formFieldI18nEntity.setLabelValue(titleI18n);
                return formFieldI18nEntity;
            }
        }

        return null;
    }

    /**
     * 获取字段ID和多语言值的映射
     *
     * @param fieldIds 字段ID列表
     * @return 字段ID和多语言值的映射
     */
    public Map<String, String> getFieldId2LabelValue(List<Long> fieldIds, SimpleEmployee user) {
        // The Collectors.toMap call at the end throws IllegalStateException if two records share a
        // field id, and NullPointerException if a label value is null.
        List<FormFieldI18nEntity> fieldI18nEntityList = getFormFieldI18n(fieldIds, user);
        if (Util.isEmpty(fieldI18nEntityList)) {
            return Collections.emptyMap();
        }

        // 字段id：多语言
        return fieldI18nEntityList.stream().collect(Collectors.toMap(FormFieldI18nEntity::getFieldId, FormFieldI18nEntity::getLabelValue));
    }
}
