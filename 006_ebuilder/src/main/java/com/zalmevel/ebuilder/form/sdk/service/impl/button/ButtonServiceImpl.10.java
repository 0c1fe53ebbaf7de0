package com.zalmevel.ebuilder.form.sdk.service.impl.button;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.form.metadata.complex.ComplexField;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.base.utils.action.ActionParamsUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.data.FormFieldValue;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.sdk.entity.ButtonActionParseEntity;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.teams.etform.base.query.SimpleEmpItem;
import com.zalmevel.ebuilder.teams.etform.base.query.SimpleItem;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@AopClass
public class ButtonServiceImpl implements ButtonService, MultilangSetService {

    @Autowired
    private FieldsUtil fieldsUtil;
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private VformUtil vformUtil;
    @Autowired
    private FieldPublicDao fieldPublicDao;
    @Autowired
    private ActionParamsUtil actionParamsUtil;

    private static final Logger log = LoggerFactory.getLogger(ButtonServiceImpl.class);

    /**
     * Returns the input list unchanged when it is empty or when the source field belongs to a
     * sub-form.
     */
    private static List<Map<String, Object>> postHandleDataMapList4MainFieldMapDetailField(Map<Long, Long> targetSubFormId2SourceSubFormIdMap,
                                                                                           List<Long> formDataIds, LinkedHashMap<String, Integer> dataSumFormCount,
                                                                                           Field field, Field sourceField, List<Map<String, Object>> dataMapList) {
        if (Util.isEmpty(dataMapList)) {
            return dataMapList;
        }
        // Duplicate data ids would otherwise repeat the whole expansion for the same record, so
        // only the first occurrence of each id is kept, in order.
        formDataIds = formDataIds.stream().distinct().collect(Collectors.toList());
        // Expansion only happens when the source field sits on the main table. A main-table value
        // is then copied once per detail row of the source sub-form, to fill a detail-field
        // target.
        if (Util.isEmpty(sourceField.getSubFormId())) {
            int curIndex = 1;
            String sourceSubFormId = Util.null2String(targetSubFormId2SourceSubFormIdMap.get(field.getSubFormId()));
            List<Map<String, Object>> dataMapListTemp = new ArrayList<>();
            for (int i = 0; i < formDataIds.size(); i++) {
                String dataSumFormKey = buildDataSumFormKey(sourceSubFormId, Util.null2String(formDataIds.get(i)));
                // With no mapped source sub-form each record gives exactly one row. A record with
                // no rows recorded for its key gives none.
                Integer dataCount = Util.isEmpty(sourceSubFormId) ? 1 : dataSumFormCount.getOrDefault(dataSumFormKey, 0);
                Map map;
                // When there are fewer value maps than data ids, the first map is reused for the
                // extra ids.
                if (dataMapList.size() > i) {
                    map = dataMapList.get(i);
                } else {
                    map = dataMapList.get(0);
                }
                for (Integer index = 0; index < dataCount; index++) {
                    Map tempMap = new HashMap(map);
                    // dataIndex keeps counting across all records and starts at 1. For example,
                    // ids A (2 rows) and B (3 rows) get indexes 1..5.
                    tempMap.put("dataIndex", curIndex++);
                    dataMapListTemp.add(tempMap);
                }
            }
            dataMapList = dataMapListTemp;
        }
        return dataMapList;
    }

    @NotNull
    private static LinkedHashMap<String, Integer> getDataSumFormCountMap(Map<String, String> refMap, Map<Long, Field> sourceFieldMap, List<Field> targetSubField, List<FormFieldValue> valueFormFields) {
        LinkedHashMap<String, Integer> dataSumFormCount = new LinkedHashMap<>();
        for (Field field : targetSubField) {
            Field sourceField = sourceFieldMap.get(Util.getLongValue(refMap.get(field.getId().toString())));
            if (sourceField == null) {
                continue;
            }
            Long sourceSubFormId = sourceField.getSubFormId();
            if (sourceSubFormId == null) {
                continue;
            }
            List<FormFieldValue> curFormFields = valueFormFields.stream().filter(e -> e.getFieldId().equals(sourceField.getId())).collect(Collectors.toList());
            // Values are grouped by form data id in encounter order. The second sort wins, and
            // because Java's stream sort is stable, ties keep the data-id order from the first
            // sort, so groups come out in ascending form data id.
            LinkedHashMap<String, List<FormFieldValue>> formGroupDataValues = curFormFields.stream().sorted(Comparator.comparingLong(e -> e.getFormDataId())).sorted(Comparator.comparingLong(e -> e.getFieldId())).collect(Collectors.groupingBy(e -> (e.getFormDataId() + ""), LinkedHashMap::new, Collectors.toList()));
            for (Map.Entry<String, List<FormFieldValue>> entrys : formGroupDataValues.entrySet()) {
                String formDataId = entrys.getKey();
                String datasumFormKey = buildDataSumFormKey(Util.null2String(sourceSubFormId), formDataId);
                // Each distinct fieldId_dataIndex pair is one detail row, so the group count is
                // the row count. For example, indexes 1, 2, 2 give 2 rows.
                LinkedHashMap<String, List<FormFieldValue>> groupValue = entrys.getValue().stream().sorted(Comparator.comparing(e -> e.getFieldId())).collect(Collectors.groupingBy(e -> (e.getFieldId() + "_" + e.getDataIndex()), LinkedHashMap::new, Collectors.toList()));
                // Several target fields can map into the same source sub-form. The stored count
                // only ever grows, so each key keeps the largest row count seen across those
                // fields.
                if (dataSumFormCount.get(datasumFormKey) != null) {
                    if (dataSumFormCount.get(datasumFormKey) <= groupValue.size()) {
                        dataSumFormCount.put(datasumFormKey, groupValue.size());
                    }
                    continue;
                }
                dataSumFormCount.put(datasumFormKey, groupValue.size());
            }
        }
        return dataSumFormCount;
    }

    @NotNull
    private static String buildDataSumFormKey(String sourceSubFormId, String formDataId) {
        String datasumFormKey = sourceSubFormId + "_" + formDataId;
        return datasumFormKey;
    }


    /**
     * Adds fixed-value and custom-parameter assignments to result. Detail-table targets are
     * repeated once per row already present in result for their sub-form, so this must run after
     * the mapped field values have been added.
     */
    private void parseFixField(SimpleEmployee user, ArrayList<Map> result, ButtonActionParseEntity buttonActionParseEntity, Map<Long, FormField> targetFieldId2FormFieldMap) {
        if (Util.isEmpty(buttonActionParseEntity.getOneFormParamId())) {
            return;
        }
        // Row counts are taken from result before any fixed values are appended, so the values
        // added here do not change the counts.
        Map<String, Integer> subFormId2DataCountMap = getSubFormId2DataCountMap(result);
        Map<String, String> masterMap = buttonActionParseEntity.getMasterMap();
        List<String> oneFormParamId = buttonActionParseEntity.getOneFormParamId();

        List<Long> fixNameIds = oneFormParamId.stream().map(Long::valueOf).collect(Collectors.toList());
        List<Field> fixFieldList = fieldPublicDao.getFieldInfoByIds(null, fixNameIds, user);
        Map<Long, Field> fixAllFiledMap = fixFieldList.stream().collect(Collectors.toMap(BaseEntity::getId, e -> e));
        List<Field> fixedEbuildeField = fixFieldList.stream().filter(e -> ListComponentKeyUtil.componentKeyList.contains(e.getComponentKey())).collect(Collectors.toList());
        Map<Long, Field> fixFiledMap = new HashMap<>();
        if (com.baomidou.mybatisplus.core.toolkit.CollectionUtils.isNotEmpty(fixedEbuildeField)) {
            fixFiledMap = fixedEbuildeField.stream().collect(Collectors.toMap(BaseEntity::getId, e -> e));
        }
        for (Map.Entry entry : masterMap.entrySet()) {
            // Fields whose component key is in the list component set get their value resolved as
            // a data map. Only the first map of a list result is used.
            if (!fixFiledMap.isEmpty() && fixFiledMap.get(Util.getLongValue(Util.null2String(entry.getKey()))) != null) {
                Object obj = fieldsUtil.getFieldValueByFixValue(entry.getValue().toString(), fixFiledMap.get(Util.getLongValue(Util.null2String(entry.getKey())))
                        , user);
                if (obj instanceof Map) {
                    Map curDataMap = (Map) obj;
                    String subFormId = Util.null2String(curDataMap.get("subFormId"));
                    fillInDetailTable(result, subFormId2DataCountMap, curDataMap, subFormId);
                }
                if (obj instanceof List) {
                    List<? extends Map> objList = (List) obj;
                    if (objList.size() > 0) {
                        Map curDataMap = objList.get(0);
                        String subFormId = Util.null2String(curDataMap.get("subFormId"));
                        fillInDetailTable(result, subFormId2DataCountMap, curDataMap, subFormId);
                    }
                }
                continue;
            }
            // A key that is missing from the looked-up fields gives a null fixField, and the next
            // line then throws.
            Field fixField = fixAllFiledMap.get(Util.getLongValue(Util.null2String(entry.getKey())));
            String fieldType = fixField.getComponentKey();
            if (ComponentKeyUtil.isDoMultiSelect(fieldType)) {
                // For multi-select fields only the first comma-separated fixed value is resolved.
                String fixValue = Util.null2String(entry.getValue().toString()).split(",")[0];
                Object obj = fieldsUtil.getFieldValueByFixValue(fixValue, fixField, user);
                if (obj instanceof Map) {
                    Map curDataMap = (Map) obj;
                    String subFormId = Util.null2String(curDataMap.get("subFormId"));
                    fillInDetailTable(result, subFormId2DataCountMap, curDataMap, subFormId);
                }
                if (obj instanceof List) {
                    List<? extends Map> objList = (List) obj;
                    if (objList.size() > 0) {
                        Map curDataMap = objList.get(0);
                        String subFormId = Util.null2String(curDataMap.get("subFormId"));
                        fillInDetailTable(result, subFormId2DataCountMap, curDataMap, subFormId);
                    }
                }
                continue;
            }
            Map<String, Object> fieldMap = new HashMap<>();
            Map<String, Object> fixMap = new HashMap<>();
            if (fixField != null && fixField.getSubFormId() != null) {
                fieldMap.put("subFormId", String.valueOf(fixField.getSubFormId()));
            }
            if ("TextArea".equalsIgnoreCase(fieldType)) {
                fixMap.put("content", Util.null2String(entry.getValue()));
            } else if ("text".equalsIgnoreCase(fieldType)) {
                fixMap.put("content", entry.getValue());
            } else {
                fixMap.put("content", entry.getValue());
            }
            fieldMap.put("data", fixMap);
            fieldMap.put("fieldId", entry.getKey());
            String subFormId = Util.null2String(fieldMap.get("subFormId"));
            // A main-table field has an empty sub-form id and gets 1 row. A sub-form field with no
            // rows in result also gets 1 row.
            Integer dataCount = subFormId2DataCountMap.getOrDefault(subFormId, 1);
            for (Integer i = 1; i <= dataCount; i++) {
                Map tempDataMap = new HashMap(fieldMap);
                tempDataMap.put("dataIndex", i);
                handleDateInterval(result, targetFieldId2FormFieldMap, fixField, Arrays.asList(tempDataMap));
            }
        }
    }

    /**
     * Appends one copy of curDataMap for each existing row of the sub-form, numbered with
     * dataIndex from 1. It appends one copy when the sub-form has no rows.
     */
    private void fillInDetailTable(ArrayList<Map> result, Map<String, Integer> subFormId2DataCountMap, Map curDataMap, String subFormId) {
        Integer dataCount = subFormId2DataCountMap.getOrDefault(subFormId, 1);
        for (Integer i = 1; i <= dataCount; i++) {
            Map tempDataMap = new HashMap(curDataMap);
            tempDataMap.put("dataIndex", i);
            result.add(tempDataMap);
        }
    }

    /**
     * Records the highest dataIndex for each sub-form. The count starts at 1, so a sub-form whose
     * entries all have index 1 or below has no entry here, and callers fall back to 1.
     */
    private static Map<String, Integer> getSubFormId2DataCountMap(ArrayList<Map> result) {
        Map<String, Integer> subFormId2DataCountMap = new HashMap<>();
        for (Map map : result) {
            if (Util.isNotEmpty(map.get("subFormId"))) {
                String subFormId = Util.null2String(map.get("subFormId"));
                Integer curDataIndex = Util.getIntValue(map.get("dataIndex"));
                Integer dataIndex = subFormId2DataCountMap.getOrDefault(subFormId, 1);
                if (curDataIndex > dataIndex) {
                    subFormId2DataCountMap.put(subFormId, curDataIndex);
                }
            }
        }
        return subFormId2DataCountMap;
    }

    /**
     * Date fields that carry a complex field are handed to setComplexField one map at a time. All
     * other fields are appended to result unchanged. A date field missing from the map causes a
     * NullPointerException.
     */
    private void handleDateInterval(ArrayList<Map> result, Map<Long, FormField> fieldId2FormFieldMap, Field field, List<Map<String, Object>> dataMapList) {
        if (ComponentKeyAndDesc.DateComponent.getComponentKey().equals(field.getComponentKey())) {
            FormField formFieldById = fieldId2FormFieldMap.get(field.getId());
            ComplexField complexField = formFieldById.getComplexField();
            if (Util.isNotEmpty(complexField)) {   // 说明是时间区间
                for (Map<String, Object> fieldMap : dataMapList) {
                    actionParamsUtil.setComplexField(result, complexField, fieldMap);
                }
            } else {
                result.addAll(dataMapList);
            }
        } else {
            result.addAll(dataMapList);
        }
    }


    /**
     * Splits the parameter list into two groups. Field-to-field mappings go into refMap with the
     * target and source id lists. Constant or variable values go into masterMap and
     * oneFormParamId. Only FORMFIELDS entries are read.
     */
    private ButtonActionParseEntity parseParamsList(String openSourceId, List<Map<String, Object>> paramsList, Map<String, Object> customParamMap, List<FormField> fields) {
        Map<String, String> refMap = new HashMap<>();
        Map<String, String> masterMap = new HashMap<>();
        List<String> targetParamIds = new ArrayList<>();
        List<String> sourceParamIds = new ArrayList<>();
        List<String> oneFormParamId = new ArrayList<>();
        List<Long> targetFieldIds = new ArrayList<>();
        Set<Long> targetFieldSet = new HashSet<>();
        for (int i = 0; i < paramsList.size(); i++) {
            Map tempMap = paramsList.get(i);
            String targetType = (String) tempMap.get("nameType");
            if ("FORMFIELDS".equals(targetType)) {
                String targetFieldId = "";
                if (tempMap.get("name") instanceof Map) {
                    Map targetMap = (Map) tempMap.get("name");
                    targetFieldId = Util.null2String(targetMap.get("id"));
                    Long targetFieldIdLong = Util.getLongValue(targetFieldId);
                    // A target field listed twice is ignored after its first entry, so the first
                    // mapping wins.
                    if (targetFieldSet.contains(targetFieldIdLong)) {
                        continue;
                    }
                    targetFieldSet.add(targetFieldIdLong);
                    targetFieldIds.add(targetFieldIdLong);
                }
                String sourceFieldId = "";

                if (tempMap.get("value") instanceof Map) {
                    // Source-field mappings are skipped only when openSourceId is exactly "-1".
                    if (!StringUtils.isNotBlank(openSourceId) || !openSourceId.equals("-1")) {
                        Map sourceMap = (Map) tempMap.get("value");
                        sourceFieldId = Util.null2String(sourceMap.get("id"));
                        targetParamIds.add(targetFieldId);
                        sourceParamIds.add(sourceFieldId);
                        refMap.put(targetFieldId, sourceFieldId);
                    }
                } else {
                    sourceFieldId = Util.null2String(tempMap.get("value"));
                    sourceFieldId = SystemVariableParser.parse(sourceFieldId);
                    // After system variable parsing, a value that is still wrapped in braces must
                    // be a custom parameter key. Unknown keys drop the entry entirely instead of
                    // assigning the literal text.
                    if (sourceFieldId.startsWith("{") && sourceFieldId.endsWith("}")) {
                        if (!customParamMap.containsKey(sourceFieldId)) {
                            continue;
                        }
                        sourceFieldId = Util.null2String(customParamMap.get(sourceFieldId));
                    }
                    oneFormParamId.add(targetFieldId);
                    masterMap.put(targetFieldId, sourceFieldId);
                }

            }
        }
        return new ButtonActionParseEntity().setRefMap(refMap).setMasterMap(masterMap).setTargetParamIds(targetParamIds).setSourceParamIds(sourceParamIds).setOneFormParamId(oneFormParamId).setTargetFieldIds(targetFieldIds);
    }

    @NotNull
    private static Long getObjId(Map<String, String> page) {
        // Returns -1 unless pageId has the form "1/<id>", where the part after the slash parses as
        // a number. For example, "1/88" gives 88.
        Long objId = -1L;
        String pageId = Util.null2String(page.get("pageId"));
        if (pageId.contains("/")) {
            String[] s = pageId.split("/");
            if ("1".equals(s[0])) {
                objId = Util.getLongValue(s[1], -1L);
            }
        }
        return objId;
    }


    /**
     * 校验物理表 选中的数据id
     *
     * @param user
     * @param sourceIds
     * @return
     */
    private boolean checkPhysicalTableByDataId(SimpleEmployee user, List<String> sourceIds) {
        // Only the first selected id is checked. It may be a detail row id, in which case its main
        // record id is used when one is found.
        Long mainDataId = Util.getLongValue(sourceIds.get(0));
        Long realMainDataId = physicalTableDataDao.getMainTableDataIdByDetailTableDataId(mainDataId, user.getTenantKey());
        if (realMainDataId != null) {
            mainDataId = realMainDataId;
        }
        boolean isPhysicalTable = physicalTableUtil.checkIsPhysicalTableByDataId(mainDataId);
        return isPhysicalTable;
    }

    @NotNull
    private static Map<String, Object> parseCustomParams(Object customParam) {
        Map<String, Object> customParamMap = new HashMap<>();
        if (Util.isNotEmpty(customParam) && customParam instanceof Map<?, ?>) {
            Map tempMap = (Map) customParam;
            Set<Map.Entry<String, Object>> entries = tempMap.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                customParamMap.put("{" + Util.null2String(entry.getKey()) + "}", Util.null2String(entry.getValue()));
            }
        }
        return customParamMap;
    }


    /**
     * Converts rows of the virtual form into FormFieldValue entries, one for each non-empty field
     * value. A list value produces one entry per element, and option elements fill the option id
     * and name instead of the value.
     */
    private List<FormFieldValue> getVformFieldValueByIds(Obj curObj, List<String> sourceIds, SimpleEmployee user) {
        List<FormFieldValue> formFieldValueList = new ArrayList<>();
        List<VformField> vformFields = vformUtil.getVformFields(curObj);
        List<Map<String, Object>> dataByIds = vformUtil.getDataByIds(curObj, sourceIds);
        log.error("getVformFieldValueByIds：dataByIds：" + Util.toJSONString(dataByIds), Boolean.TRUE);
        log.error("getVformFieldValueByIds：curObj：" + Util.toJSONString(curObj) + " -- " + sourceIds, Boolean.TRUE);

        for (Map<String, Object> dataMap : dataByIds) {
            String dataId = Util.null2String(dataMap.get("id"));
            String formDataId = Util.null2String(dataMap.get("form_data_id"));
            // Rows without form_data_id use their own id as the form data id.
            if (Util.isEmpty(formDataId)) {
                formDataId = dataId;
            }
            for (VformField field : vformFields) {
                Object fieldValueObj = dataMap.get(field.getName());
                if (Util.isNotEmpty(fieldValueObj)) {
                    String componentKey = Util.null2String(field.getComponentKey());
                    String fieldType = convertComponentKeyToFieldType(componentKey);
                    if (fieldValueObj instanceof Map) {
                        String fieldValue = Util.null2String(fieldValueObj);
                        FormFieldValue formFieldValue = new FormFieldValue();
                        formFieldValue.setFieldId(field.getId());
                        formFieldValue.setFieldValue(fieldValue);
                        formFieldValue.setFormDataId(Util.getLongValue(formDataId));
                        formFieldValue.setId(Util.getLongValue(dataId));
                        formFieldValue.setFieldType(fieldType);
                        formFieldValueList.add(formFieldValue);
                    } else if (fieldValueObj instanceof List) {
                        List<Object> fieldValueList = (List) fieldValueObj;
                        for (Object fieldValueObject : fieldValueList) {
                            FormFieldValue formFieldValue = new FormFieldValue();
                            formFieldValue.setFieldId(field.getId());
                            formFieldValue.setFormDataId(Util.getLongValue(formDataId));
                            formFieldValue.setId(Util.getLongValue(dataId));
                            formFieldValue.setFieldType(fieldType);
                            if (fieldValueObject instanceof Map) {
                                Map<String, Object> fieldValueMap = (Map) fieldValueObject;
                                String optionId = Util.null2String(fieldValueMap.get("id"));
                                String optionName = Util.null2String(fieldValueMap.get("name"));
                                formFieldValue.setFieldOptionId(optionId);
                                formFieldValue.setFieldOptionName(optionName);
                            } else if (fieldValueObject instanceof SimpleEmpItem) {
                                SimpleEmpItem simpleEmpItem = (SimpleEmpItem) fieldValueObject;
                                String optionId = Util.null2String(simpleEmpItem.getId());
                                String optionName = Util.null2String(simpleEmpItem.getName());
                                formFieldValue.setFieldOptionId(optionId);
                                formFieldValue.setFieldOptionName(optionName);
                            } else if (fieldValueObject instanceof SimpleItem) {
                                SimpleItem simpleItem = (SimpleItem) fieldValueObject;
                                String optionId = Util.null2String(simpleItem.getId());
                                String optionName = Util.null2String(simpleItem.getName());
                                formFieldValue.setFieldOptionId(optionId);
                                formFieldValue.setFieldOptionName(optionName);
                            } else {
                                formFieldValue.setFieldValue(Util.null2String(fieldValueObject));
                            }
                            formFieldValueList.add(formFieldValue);
                        }
                    } else {
                        String fieldValue = Util.null2String(fieldValueObj);
                        FormFieldValue formFieldValue = new FormFieldValue();
                        formFieldValue.setFieldId(field.getId());
                        formFieldValue.setFieldValue(fieldValue);
                        formFieldValue.setFormDataId(Util.getLongValue(formDataId));
                        formFieldValue.setId(Util.getLongValue(dataId));
                        formFieldValue.setFieldType(fieldType);
                        formFieldValueList.add(formFieldValue);
                    }

                }

            }
        }
        return formFieldValueList;
    }


}
