/*
 * Serializable bundle of the lookups used while computing create default values: the parse entity,
 * form data id to details, system field values, data id to form data id, detail row to main data
 * id, sum counts, and fixed reference details per target field. Lombok builds a constructor over
 * all the final fields, plus the accessors.
 */
package com.zalmevel.ebuilder.form.base.utils.action.POJO;

import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.ebuilder.form.base.utils.action.ActionParseEntity;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import lombok.Data;
import lombok.RequiredArgsConstructor;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 获取创建默认值context上下文
 */
@Data
@RequiredArgsConstructor
public class GetCreateDafaultValueContext implements Serializable{
    private final ActionParseEntity actionParseEntity;
    private final Map<String, List<FormDataDetail>> formDataId2DataDetailMap;
    private final Map<String, EbdfData> formDataId2SystemFieldValueMap;
    private final Map<String, Long> dataId2FormDataIdMap;
    private final Map<Long, Long> subFormDataId2MainDataIdMap;
    private final Map<String, Long> dataSumCountMap;
    private final Map<Long, Map<String, List<FormDataDetail>>> targetFieldId2FixRefDataDetailMap;


}
