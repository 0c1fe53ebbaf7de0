/*
 * Converts form metadata objects into workflow entities: a FormField into a WfFormFieldEntity, a
 * Form into a WfFormEntity, and a FormDataDetail value into a WfFieldValueEntity. Each converter
 * returns null for null input. Missing ids become -1L throughout, so callers can test for -1
 * instead of null. Field conversion calls addFieldTags for the main or detail tag and the
 * component's area tags. It recurses into composite sub-fields, so a whole field tree is converted
 * in one call.
 */
package com.zalmevel.ebuilder.form.mark.utils;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.FormType;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.workflow.common.constant.formdef.WeaFieldTag;
import com.zalmevel.workflow.common.constant.formdef.WfFieldTypeTag;
import com.zalmevel.workflow.common.entity.formdef.WfFieldValueEntity;
import com.zalmevel.workflow.common.entity.formdef.WfFormEntity;
import com.zalmevel.workflow.common.entity.formdef.WfFormFieldEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 封装转化 formField、form 实体为 wfFormFieldEntity 和 wfFormEntity
 */
public class ObjHanderUtil {

    /**
     * 封装字段的TAG
     */
    public static List<WfFieldTypeTag> addFieldTags(WfFormFieldEntity fieldEntity, FormField field) {
        List<WfFieldTypeTag> tags = new ArrayList<>();
        //条件1 主明细字段
        boolean isDetail = null == field.getSubForm() ? tags.add(WfFieldTypeTag.WF_MAIN) : tags.add(WfFieldTypeTag.WF_DETAIL);
        //条件2 区域标识字段判断
        String componentKey = field.getComponentKey();
        // Extra tags come from the component key. A key without a WeaFieldTag entry adds nothing
        // beyond the main or detail tag.
        WeaFieldTag weaTags = WeaFieldTag.getWeaFieldTag(componentKey);
        if (weaTags != null) {
            WfFieldTypeTag[] tempTags = weaTags.getTags();
            List<WfFieldTypeTag> tempTagList = Arrays.asList(tempTags);
            tags.addAll(tempTagList);
        }
        return tags;
    }

    /**
     * 字段转化
     */
    public static WfFormFieldEntity encapsulatedFields(FormField formField) {
        if (formField != null) {
            WfFormFieldEntity fieldEntity = new WfFormFieldEntity();
            List<WfFieldTypeTag> tags = addFieldTags(fieldEntity, formField);
            fieldEntity.setId(formField.getId());
            fieldEntity.setName(formField.getTitle());
            fieldEntity.setFieldLabel(formField.getTitle());
            fieldEntity.setFieldType(formField.getComponentKey());
            fieldEntity.setFieldTags(tags);
            SubForm subForm = formField.getSubForm();
            if (subForm != null) {
                Long subFormId = subForm.getId();
                // A sub-form without an id falls back to -1L, the same value as a main-table
                // field. Only isDetail tells these two cases apart.
                if (subFormId == null) {
                    fieldEntity.setDetailTableId(-1L);
                } else {
                    fieldEntity.setDetailTableId(subFormId);
                }
            } else {
                fieldEntity.setDetailTableId(-1L);
            }
            fieldEntity.setFieldDbType(null);
            // isDetail and the localized description both depend on the sub-form being present,
            // matching the tag chosen in addFieldTags.
            fieldEntity.setDetail(formField.getSubForm() != null);
            fieldEntity.setDetailDes(formField.getSubForm() != null ? SystemEnv.getHtmlLabelName(190495L, "明细字段") : SystemEnv.getHtmlLabelName(190496L, "主表字段"));
            fieldEntity.setDelete(formField.isDelete());
            fieldEntity.setRequired(formField.isRequired());
            // Without a source module the data source is an empty string, not null.
            fieldEntity.setDataSource(formField.getSourceModule() != null ? formField.getSourceModule().name() : "");
            fieldEntity.setDataSourceId(formField.getDataTemplateId() != null ? formField.getDataTemplateId() : -1L);
            fieldEntity.setLayoutDetail(formField.getLayoutDetail());
            fieldEntity.setFormId(formField.getFormId() == null ? -1L : formField.getFormId());
            fieldEntity.setsFormId(formField.getsFormId() == null ? -1L : formField.getsFormId());
            //复合字段ID
            fieldEntity.setComplexId(formField.getComplexField() != null ? formField.getComplexField().getId() : -1L);
            //原生组件类型以及浏览柜组件类型扩展
            // 自定义浏览框
            String componentKey = formField.getComponentKey();
            String browserType = formField.getBrowserType();
            String browserModule = formField.getBrowserModule();
            // Plain components use their key as the native type. A RelateBrowser appends its
            // module and type when present, so module "m" and type "t" give "RelateBrowser.m.t",
            // and a type alone gives "RelateBrowser.t".
            if (!"RelateBrowser".equals(formField.getComponentKey())) {
                fieldEntity.setNativeType(formField.getComponentKey());
            } else {
                if (browserModule != null) {
                    componentKey += "." + browserModule;
                }
                if (browserType != null) {
                    componentKey += "." + browserType;
                }
                fieldEntity.setNativeType(componentKey);
            }
            List<FormField> subFields = formField.getFields();
            // Any non-empty child list marks the field as composite. Each child is converted by
            // the same method, so nesting can go to any depth.
            if (subFields != null && subFields.size() > 0) {
                fieldEntity.setComplex(true);
                List<WfFormFieldEntity> subFieldList = new ArrayList<>();
                for (FormField subField : subFields) {
                    // A null child converts to null and is still added, so the sub-field list has
                    // the same size as the source list.
                    WfFormFieldEntity wfWubField = encapsulatedFields(subField);
                    subFieldList.add(wfWubField);
                }
                fieldEntity.setSubFields(subFieldList);
            } else {
                fieldEntity.setComplex(false);
            }
            // The raw browser module and type are also kept as separate entries, even for
            // components that are not RelateBrowser, where they may be null.
            Map<String, Object> otherParams = new HashMap<>();
            // 自定义浏览框部分参数
            otherParams.put("browserModule", browserModule);
            otherParams.put("browserType", browserType);
            fieldEntity.setOtherParams(otherParams);
            return fieldEntity;
        }
        return null;
    }

    /**
     * 封装表单
     */
    public static WfFormEntity encapsulatedForm(Form form) {
        if (form != null) {
            WfFormEntity formEntity = new WfFormEntity();
            HashMap<String, Object> otherParam = new HashMap<>();
            FormType ownership = form.getOwnership();
            // A null ownership maps to an empty string. company and cloud map to their names, and
            // every other value maps to "personal".
            String formType = ownership == null ? "" : ownership.equals(FormType.company) ? "company" : ownership.equals(FormType.cloud) ? "cloud" : "personal";
            // The entry stores the FormType value itself, not the string derived above.
            otherParam.put("ownerShip", ownership);
            formEntity.setId(form.getId());
            formEntity.setName(form.getName());
            // The form's status must be non-null, because its description is read without a check.
            formEntity.setState(form.getStatus().getDescription());
            formEntity.setDescription(form.getDescribe());
            formEntity.setFormType(formType);
            formEntity.setAdvance(form.getIsAdvance());
            formEntity.setOtherParams(otherParam);
            return formEntity;
        }
        return null;
    }

    public static WfFieldValueEntity encapsulatedFieldValue(FormDataDetail formDataDetail) {
        if (formDataDetail != null) {
            WfFieldValueEntity valueEntity = new WfFieldValueEntity();
            valueEntity.setId(formDataDetail.getFormField() != null ? formDataDetail.getFormField().getId() : -1L);
            valueEntity.setName(formDataDetail.getFormField() != null ? formDataDetail.getFormField().getTitle() : null);
            // A value counts as detail when it has a data index, and that index becomes the row.
            // Main-table values get a null row index.
            valueEntity.setDetail(formDataDetail.getDataIndex() != null);
            // The detail table id is -1L unless both the sub-form and its id are present.
            valueEntity.setDetailTableId(formDataDetail.getSubForm() != null && formDataDetail.getSubForm().getId() != null ? formDataDetail.getSubForm().getId() : -1L);
            valueEntity.setRowIndex(formDataDetail.getDataIndex() != null ? formDataDetail.getDataIndex().intValue() : null);

            //Tags
            String componentKey = formDataDetail.getFormField() != null ? formDataDetail.getFormField().getComponentKey() : "";
            // Tags are set only for a non-empty component key. A key with no WeaFieldTag entry
            // yields an empty list, while a value with no form field has no tag list at all.
            if (!"".equalsIgnoreCase(componentKey)) {
                WeaFieldTag weaFieldTag = WeaFieldTag.getWeaFieldTag(componentKey);
                WfFieldTypeTag[] tags = new WfFieldTypeTag[0];
                if (weaFieldTag != null) {
                    tags = weaFieldTag.getTags();
                }
                valueEntity.setTags(Arrays.asList(tags));
            }

            // Later sources override earlier ones. Rich content replaces plain content, and
            // selected options replace both with their ids.
            if (formDataDetail.getContent() != null) {
                valueEntity.setRealValue(formDataDetail.getContent());
            }
            if (formDataDetail.getRichContent() != null) {
                valueEntity.setRealValue(formDataDetail.getRichContent());
            }
            if (formDataDetail.getDataOptions() != null && formDataDetail.getDataOptions().size() > 0) {
                List<FormDataOption> dataOptions = formDataDetail.getDataOptions();
                StringBuilder tempRes = new StringBuilder();
                StringBuilder tempIds = new StringBuilder();
                for (FormDataOption dataOption : dataOptions) {
                    tempRes.append(dataOption.getContent()).append(",");
                    tempIds.append(dataOption.getOptionId()).append(",");
                }
                String idValues = tempIds.toString();
                // Each pass appends a trailing comma, which is cut here. For example, option ids 3
                // and 7 build "3,7," and become "3,7". The list is known to be non-empty, so the
                // cut is always in range.
                idValues = idValues.substring(0, idValues.length() - 1);
                valueEntity.setRealValue(idValues);

                String values = tempRes.toString();
                values = values.substring(0, values.length() - 1);
                // The id string and the content string are aligned by position, so the n-th id
                // pairs with the n-th content.
                valueEntity.generateValueObjByList(idValues, values);
            }

            //其他属性
            Map<String, Object> otherParams = new HashMap<>();
            otherParams.put("longitude", formDataDetail.getLongitude());
            otherParams.put("latitude", formDataDetail.getLatitude());
            // The options are also kept as a JSON string in the extra parameters. This happens
            // even when they are null or empty, unlike the real-value handling above.
            otherParams.put("dataOptions", JSON.toJSONString(formDataDetail.getDataOptions()));
            // A null type is stored as an empty string, so the "type" entry never holds null.
            otherParams.put("type", formDataDetail.getType() == null ? "" : formDataDetail.getType().name());
            valueEntity.setOtherParams(otherParams);
            return valueEntity;
        }
        return null;
    }
}
