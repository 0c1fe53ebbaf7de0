/*
 * Reads the saved values of chosen fields for a batch of form records and shapes them for display.
 * getDataValueListByFormDataIds makes one FormDataService query with details and option content
 * and builds a map of record id to field id to value. Option-style fields (multi-select, option,
 * switch) become lists of FieldValue, text areas prefer rich content over plain content, and other
 * fields keep their plain content. getDataValueListContentByFormDataIds builds on that map,
 * turning each option list into a comma-joined string of option names.
 */
package com.zalmevel.ebuilder.form.base.ebform.blc.data.datavalue.list;

import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.searchentity.FormDataSearchEntity;
import com.zalmevel.ebuilder.form.client.entity.field.FieldValue;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 表单数据值处理列表中可以是组件，多行文本 怎么处理
 */
@Component
public class EbFormDataListValueComponent {

    @Autowired
    private FormDataService formDataService;

    /**
     * Returns one map per entry of formDataIds, in that order, so duplicate ids give duplicate
     * maps and an empty id list gives an empty result list.
     */
    public List<Map<Long,String>> getDataValueListContentByFormDataIds(List<Long> formDataIds, List<Long> fieldIds, Long formId, SimpleEmployee employee ){

        Map<Long,Map<Long, Object>> dataResult = getDataValueListByFormDataIds(formDataIds,fieldIds,formId,employee);
        List<Map<Long,String>> dataList = new ArrayList<>();

        for (Long formDataId : formDataIds) {
            Map<Long,String> dataContentMap = new HashMap<>();

            Map<Long, Object> data = dataResult.get(formDataId);
            for (Long fieldId : data.keySet()) {
                Object val = data.get(fieldId);
                //判断是否是非空列表
                if(val !=null && val instanceof List && ((List<?>) val).size()>0 ){
                    List<FieldValue> valList = (List<FieldValue>) val;
                    List<String> valStrList = valList.stream().map(e -> Util.null2String(e.getFieldOptionName()) ).collect(Collectors.toList());
                    dataContentMap.put(fieldId, String.join(",", valStrList));
                }else {
                    dataContentMap.put(fieldId, Util.null2String(val));
                }
            }

            dataList.add(dataContentMap);
        }

        return dataList;
    }

    /**
     * Returns record id to (field id to value), where the value is a List of FieldValue for
     * option-style fields and a String otherwise.
     */
    public Map<Long,Map<Long, Object>> getDataValueListByFormDataIds(List<Long> formDataIds, List<Long> fieldIds, Long formId, SimpleEmployee employee ){
        // Only null or negative form ids are rejected; zero passes this check.
        if (formId == null || formId <0){
            throw new AppException("formId :" + formId + " can`t be empty!");
        }

        // Checked before fieldIds, so an empty id list returns an empty map even when fieldIds is
        // empty.
        if (formDataIds == null || formDataIds.size()== 0){
            //没有值
            return new HashMap<>();
        }

        if (fieldIds == null || fieldIds.size() == 0){
            throw new AppException("fieldIds can`t be empty!");
        }

        FormDataSearchEntity formDataSearchEntity = new FormDataSearchEntity();
        formDataSearchEntity.setDataIds(formDataIds);
        formDataSearchEntity.setFieldIsDelete(0);
        formDataSearchEntity.setFormId(formId);
        // Both flags are needed: the loop below reads getDataDetails and each option's content.
        formDataSearchEntity.setContainsDataDetails(true);
        formDataSearchEntity.setContainsOptionContent(true);
        formDataSearchEntity.setFieldIds(fieldIds);

        List<FormData> formDatas = formDataService.listBySearchEntity(formDataSearchEntity, employee);

        Map<Long,Map<Long, Object>> dataResult = new HashMap<>(); //数据id -> (字段id -> 值)

        if(formDatas != null && formDatas.size() > 0 ) {

            for ( FormData formData: formDatas) {
                // Every returned record gets an entry, even with no details; ids the query did not
                // return get no entry at all.
                dataResult.put(formData.getId(), new HashMap<>());

                List<FormDataDetail> formDataDetails = formData.getDataDetails();
                if (formDataDetails != null && formDataDetails.size() > 0) {
                    for (FormDataDetail formDataDetail : formDataDetails) {
                        FormField formField = formDataDetail.getFormField();
                        String componentKey = formField.getComponentKey();
                        Long fieldId = formField.getId();
                        if (ComponentKeyAndDesc.isMultiSelect(componentKey) || ComponentKeyAndDesc.isOptionKey(componentKey) || ComponentKeyAndDesc.Switch.getComponentKey().equals(componentKey)) {
                            //多选、选项、开关
                            List<FormDataOption> dataOptions =Util.emptyOr(formDataDetail.getDataOptions(), Collections.emptyList());
                            List<FieldValue> fieldValues = new ArrayList<>();
                            for (FormDataOption dataOption : dataOptions) {
                                FieldValue optFieldValue = new FieldValue();
                                optFieldValue.setFieldId(fieldId);
                                optFieldValue.setDataIndex(formDataDetail.getDataIndex());
                                // All option values built from one detail share its id and data
                                // index.
                                optFieldValue.setId(formDataDetail.getId());
                                optFieldValue.setFieldOptionId(Util.null2String(dataOption.getOptionId()));
                                optFieldValue.setFieldOptionName(Util.null2String(dataOption.getContent()));

                                // The option type is copied into the attribute only for HRM
                                // multi-select fields and only when it is present.
                                if (ComponentKeyAndDesc.isHrmMultiSelect(componentKey) && Util.isNotEmpty(dataOption.getType())) {
                                    optFieldValue.setAttribute(Util.null2String(dataOption.getType()));
                                }
                                fieldValues.add(optFieldValue);
                            }

                            // Keyed by field id, so a later detail for the same field in the same
                            // record replaces an earlier one.
                            dataResult.get(formData.getId()).put(fieldId,fieldValues);
                        } else if (ComponentKeyAndDesc.TextArea.getComponentKey().equalsIgnoreCase(componentKey)) {
                            String richContent = Util.null2String(formDataDetail.getRichContent());
                            // Plain content is the fallback when rich content is empty, e.g. rich
                            // "" and content "abc" stores "abc".
                            richContent = Util.isEmpty(richContent) ? Util.null2String(formDataDetail.getContent()) : richContent;
                            dataResult.get(formData.getId()).put(fieldId, richContent);
                        } else {
                            String content = Util.null2String(formDataDetail.getContent());
                            dataResult.get(formData.getId()).put(fieldId, content);
                        }

                    }//for
                }//if
            }
        }//if

        //将表单单个字段的值结构拼接处来
        return dataResult;
    }

}
