/*
 * Looks up single values on one form record. getDataCreator queries the record without details and
 * returns its operator. getFieldValue delegates to EbFormDataListValueComponent for one record and
 * one field, and turns the stored value into an IdName of joined option ids and names.
 */
package com.zalmevel.ebuilder.form.base.ebform.blc.data.datavalue.single;

import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.form.searchentity.FormDataSearchEntity;
import com.zalmevel.ebuilder.form.base.ebform.blc.data.datavalue.list.EbFormDataListValueComponent;
import com.zalmevel.ebuilder.form.bean.ebform.entity.IdName;
import com.zalmevel.ebuilder.form.client.entity.field.FieldValue;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 获取表单数据中的数据信息
 */
@Component
public class EbFormDataValueComponent {

    @Autowired
    private FormDataService formDataService;

    @Autowired
    private EbFormDataListValueComponent ebFormDataListValueComponent;



    public SimpleEmployee getDataCreator(Long formDataId ,Long formId, SimpleEmployee employee ){

        // The form id is checked first, so a null or negative form id throws even when no record
        // id is given.
        if (formId == null || formId <0){
            throw new AppException("formId :" + formId + " can`t be empty!");
        }

        // A missing or non-positive record id returns null without querying.
        if(formDataId == null ||formDataId <= 0 ){
            return null;
        }

        FormDataSearchEntity formDataSearchEntity = new FormDataSearchEntity();
        formDataSearchEntity.setDataIds(Arrays.asList(formDataId));
        formDataSearchEntity.setFormId(formId);
        // Details and option content are skipped because only the record's operator is read.
        formDataSearchEntity.setContainsDataDetails(false);
        formDataSearchEntity.setContainsOptionContent(false);
        List<FormData> formDatas = formDataService.listBySearchEntity(formDataSearchEntity, employee);
        if(formDatas != null && formDatas.size() > 0 ) {
            // Only the first returned record is used.
            return formDatas.get(0).getOperator();
        }else {
            return null;
        }
    }


    public IdName getFieldValue(Long formDataId, Long formId, Long fieldId, SimpleEmployee employee ){

        // Form id and empty-field checks in the list component apply here and their exceptions
        // propagate.
        Map<Long, Map<Long, Object>> dataResult =ebFormDataListValueComponent.getDataValueListByFormDataIds(Arrays.asList(formDataId), Arrays.asList(fieldId),formId,employee);

        // An empty map means the record was not found, which ends in the null return below.
        if (dataResult !=null && dataResult.size()>0){
            Map<Long, Object> data = dataResult.get(formDataId);
            Object val = data.get(fieldId);
            //判断是否是非空列表
            if(val !=null && val instanceof List && ((List<?>) val).size()>0 ){
                List<FieldValue> valList = (List<FieldValue>) val;
                List<String> valIdList = valList.stream().map(e->Util.null2String(e.getFieldOptionId())).collect(Collectors.toList());
                List<String> valStrList = valList.stream().map(e -> Util.null2String(e.getFieldOptionName()) ).collect(Collectors.toList());
                // Ids and names stay aligned by position, e.g. options 1 "Red" and 2 "Blue" give
                // IdName("1,2", "Red,Blue").
                return new IdName(String.join(",", valIdList), String.join(",", valStrList));
            }else {
                // Values that are not a non-empty list get an empty id and their string form as
                // the name.
                return new IdName("",Util.null2String(val));

            }
        }

        return null;
    }

}
