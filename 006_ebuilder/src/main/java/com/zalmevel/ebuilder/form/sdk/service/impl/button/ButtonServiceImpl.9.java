package com.zalmevel.ebuilder.form.sdk.service.impl.button;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.data.FormFieldValue;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.sdk.entity.ButtonActionParseEntity;
import com.zalmevel.ebuilder.form.sdk.field.EbFormSDKGetSubForms;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@AopClass
public class ButtonServiceImpl implements ButtonService, MultilangSetService {

    @Autowired
    private FieldDao fieldDao;
    @Autowired
    private FieldsUtil fieldsUtil;
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;

    @Autowired
    private FormDataService formDataService;

    @Autowired
    private VformUtil vformUtil;
    @Autowired
    private FieldPublicDao fieldPublicDao;
    @Autowired
    private EbFormSDKGetSubForms ebFormSDKGetSubForms;

    private static final Logger log = LoggerFactory.getLogger(ButtonServiceImpl.class);

    /**
     * 解析数据库数据到表单字段
     *
     * @param user                       当前用户
     * @param result                     解析结果
     * @param sourceObj                  来源对象
     * @param targetObjId                目标对象
     * @param sourceIds                  来源数据Ids
     * @param buttonActionParseEntity    字段映射配置
     * @param targetFieldId2FormFieldMap 目标字段id到表单字段的映射
     */
    private void parseFormField(SimpleEmployee user,
                                ArrayList<Map> result,
                                Obj sourceObj,
                                Long targetObjId,
                                List<String> sourceIds,
                                ButtonActionParseEntity buttonActionParseEntity,
                                Map<Long, FormField> targetFieldId2FormFieldMap) {
        if (Util.isEmpty(buttonActionParseEntity.getTargetParamIds())) {
            return;
        }
        List<String> sourceParamIds = buttonActionParseEntity.getSourceParamIds();
        List<String> targetParamIds = buttonActionParseEntity.getTargetParamIds();
        Map<String, String> refMap = buttonActionParseEntity.getRefMap();
        List<String> oneFormParamId = buttonActionParseEntity.getOneFormParamId();
        Map<Long, Long> targetSubFormId2SourceSubFormIdMap = buttonActionParseEntity.getTargetSubFormId2SourceSubFormIdMap();
        // Decided once from the source data ids and picks which of the three value-loading
        // branches below runs for a non-vform source.
        boolean sourceObjIsPhysicalTable = checkPhysicalTableByDataId(user, sourceIds);
        List<Long> targetIds = targetParamIds.stream().map(e -> Util.getLongValue(e)).collect(Collectors.toList());
        List<Long> userValueIds = sourceParamIds.stream().map(e -> Util.getLongValue(e)).collect(Collectors.toList());
        List<Field> targetFieldList;
        boolean targetVform = vformUtil.checkVformByObjId(targetObjId);
        if (vformUtil.checkVformByObjId(targetObjId)) {
            targetFieldList = vformUtil.getVformFieldsForFieldEntity(targetObjId, user);
        } else {
            targetFieldList = fieldPublicDao.getFieldInfoByIds(null, targetIds, user);
        }
        List<Field> sourceFieldList;
        if (VformUtil.checkVformByObj(sourceObj)) {
            sourceFieldList = vformUtil.getVformFieldsForFieldEntity(sourceObj.getId(), user);
        } else {
            sourceFieldList = fieldPublicDao.getFieldInfoByIds(null, userValueIds, user);
            for (Field field : sourceFieldList) {
                field.setObjId(sourceObj.getId());
            }
        }
        //组装systemIdList
        List<Long> subFormIds = ebFormSDKGetSubForms.getSubFormIds(Util.getLongValue(sourceObj.getFormId()));
        for (Long subFormId : subFormIds) {
            Field dataIdField = new Field();
            // Synthetic per-subform field whose id is "-5" followed by the subform id, e.g.
            // subform 12 gives -512, so each source detail table gets its own data-id entry in
            // sourceFieldMap.
            dataIdField.setId(Util.getLongValue("-5" + subFormId));
            dataIdField.setSubFormId(subFormId);
            sourceFieldList.add(dataIdField);
        }
        // Fields with id -1 are dropped, and on duplicate ids the first one wins, so vform fields
        // added earlier take precedence over later entries.
        Map<Long, Field> sourceFieldMap = sourceFieldList.stream().filter(e -> !Objects.equals(e.getId(), -1L))
                .collect(Collectors.toMap(Field::getId, e -> e, (pre, cur) -> pre));
        List<Field> targetSubField = targetFieldList.stream().filter(e -> e.getSubFormId() != null).collect(Collectors.toList());
        List<Long> formDataIds = new ArrayList<>();
        List<FormFieldValue> sourceFormFields = new ArrayList<>();
        // Taken after the synthetic -5 ids were appended, so the value queries below also ask for
        // those per-subform data-id fields.
        List<Long> idList = sourceFieldList.stream().map(e -> e.getId()).collect(Collectors.toList());
        if (VformUtil.checkVformByObj(sourceObj)) {
            sourceFormFields = getVformFieldValueByIds(sourceObj, sourceIds, user);
            formDataIds = sourceFormFields.stream().map(f -> f.getId()).distinct().collect(Collectors.toList());
            // If the loaded values cover fewer records than were requested, the requested ids are
            // used instead so that records with no values still count.
            if (Util.isNotEmpty(formDataIds) && Util.isNotEmpty(sourceIds) && formDataIds.size() < sourceIds.size()) {
                formDataIds = sourceIds.stream().map(f -> Util.getLongValue(f)).collect(Collectors.toList());
            }
        } else {
            if (sourceObjIsPhysicalTable) {
                formDataIds = physicalTableDataDao.getFormDataIds(sourceIds, user.getTenantKey());
                // An empty lookup with non-empty ids is read as the ids being detail-table rows,
                // so their main record ids are fetched instead.
                if (sourceIds.size() > 0 && Util.isEmpty(formDataIds)) {
                    formDataIds = physicalTableDataDao.getMainDataIdsByDetailTableDataIds(sourceIds, user.getTenantKey());
                }
                if (Util.isNotEmpty(formDataIds)) {
                    // Only ids above 1000 are passed here, so the synthetic negative ids and small
                    // ids are left out of this query.
                    List<FormData> formDataList = formDataService.getFullFormDatasByIds(formDataIds,
                            idList != null && idList.size() > 0 ? idList.stream().filter(e -> e > 1000).collect(Collectors.toList()) : new ArrayList<>(),
                            user);
                    castFormDataToValueFormFileds(formDataList, sourceFormFields, sourceIds);
                }
            } else {
                formDataIds = fieldDao.getFormIds(sourceIds, user.getTenantKey());
                if (Util.isNotEmpty(formDataIds)) {
                    sourceFormFields = fieldDao.getAllFormFieldValues(formDataIds, idList, null, null, user.getTenantKey());
                }
            }
            // Runs for both the physical-table and the field-dao branch, but not for vform
            // sources.
            addSystemFieldValue(formDataIds, sourceIds, idList, sourceFormFields, user);
        }
        log.error("[sourceFormFields]:" + JSONObject.toJSONString(sourceFormFields), true);
        //开始匹配字段关系
        List<Field> targetEbuildeSubField = new ArrayList<>();
        //判断EpBuilder的组件
        List<Field> targetEbuildeField = targetFieldList.stream().filter(e -> ListComponentKeyUtil.componentKeyList.contains(e.getComponentKey())).collect(Collectors.toList());
        //处理多选单明细字段,补充targetEbuildeSubField
        if (CollectionUtils.isNotEmpty(oneFormParamId)) {
            // Long.valueOf throws on a non-numeric id, unlike Util.getLongValue used for the other
            // id lists.
            List<Long> otherTargetIds = oneFormParamId.stream().map(Long::valueOf).collect(Collectors.toList());
            List<Field> otherTargetFieldList;
            if (targetVform) {
                otherTargetFieldList = vformUtil.getVformFieldsForFieldEntity(targetObjId, user);
            } else {
                otherTargetFieldList = fieldPublicDao.getFieldInfoByIds(null, otherTargetIds, user);
            }
            if (CollectionUtils.isNotEmpty(otherTargetFieldList)) {
                List<Field> otherTargetEbuildeSubField = otherTargetFieldList.stream().filter(e -> ListComponentKeyUtil.componentKeyList.contains(e.getComponentKey())).collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(otherTargetEbuildeSubField)) {
                    targetEbuildeSubField.addAll(otherTargetEbuildeSubField);
                }
            }
        }
        // Computed before EpBuilder fields are removed from targetSubField, so the row counts
        // still include those subforms.
        LinkedHashMap<String, Integer> dataSumFormCount = getDataSumFormCountMap(refMap, sourceFieldMap,
                targetSubField, sourceFormFields);
        if (CollectionUtils.isNotEmpty(targetEbuildeField)) {
            // 特殊组件单独取值,所以这里剔除
            targetEbuildeSubField.addAll(targetEbuildeField);
            // Relies on Field equality, since contains is used to remove EpBuilder fields from the
            // ordinary lists.
            targetFieldList = targetFieldList.stream().filter(e -> !targetEbuildeSubField.contains(e)).collect(Collectors.toList());
        }
        targetSubField = targetSubField.stream().filter(e -> !targetEbuildeSubField.contains(e)).collect(Collectors.toList());
        List<Field> otherField = targetFieldList.stream().filter(e -> e.getSubFormId() == null && !targetEbuildeSubField.contains(e)).collect(Collectors.toList());
        // With several source records, values are merged and detail rows from each record are
        // appended one after another. A single record takes the else branch, which copies rows as
        // they are.
        if (sourceIds.size() > 1) {
            //多条数据,合并取值,明细字段追加
            log.error("[dataSumFormCount]" + JSONObject.toJSONString(dataSumFormCount), true);
            /**
             * 特殊组件EpBuilder全取
             */
            for (Field targetField : targetEbuildeSubField) {
                // A target with no mapping gives a null ref, getLongValue of it finds no source
                // field, and the target is skipped.
                Field sourceField = sourceFieldMap.get(Util.getLongValue(refMap.get(targetField.getId().toString())));
                if (sourceField != null) {
                    Object dataMap = fieldsUtil.getFieldValueByFieldPV(formDataIds, targetField, sourceField, user);
                    // Both ends are detail fields, so a List result is treated as rows from
                    // several records that must be shifted into one continuous index range.
                    if (targetField.getSubFormId() != null && sourceField.getSubFormId() != null) {
                        if (dataMap instanceof Map) {
                            Map<String, Object> map = (Map<String, Object>) dataMap;
                            Object data = map.get("data");
                            if (Util.isEmpty(data)) {
                                continue;
                            }
                            result.add(map);
                        }
                        if (dataMap instanceof List) {
                            // Rows are ordered by oldDataId so that the groups follow the same
                            // record order as dataSumFormCount.
                            LinkedHashMap<String, List<Map<String, Object>>> ebMap = ((List<Map<String, Object>>) dataMap).stream().sorted(Comparator.comparingLong(e -> Util.getLongValue(e.get("oldDataId").toString()))).
                                    collect(Collectors.groupingBy(e -> e.get("oldDataId").toString(), LinkedHashMap::new, Collectors.toList()));
                            for (Map.Entry<String, List<Map<String, Object>>> entry : ebMap.entrySet()) {
                                //按oldDataId分组,计算明细行的偏移量
                                String ebFormDataId = entry.getKey();
                                Integer num = 0;
                                int start = 0;
                                // The offset is the sum of the row counts of all entries before
                                // this subform and record key. For example, counts {a:2, b:3,
                                // this:4} give an offset of 5.
                                for (Map.Entry<String, Integer> formCount : dataSumFormCount.entrySet()) {
                                    if (!formCount.getKey().equals(sourceField.getSubFormId() + "_" + ebFormDataId)) {
                                        num = num + formCount.getValue();
                                        start++;
                                    } else {
                                        // If the key is never found, the loop adds up every count,
                                        // so unmatched rows are placed after all known rows.
                                        if (start == 0) {
                                            num = 0;
                                        }
                                        break;
                                    }
                                }
                                for (Map<String, Object> fieldValue : entry.getValue()) {
                                    // A missing dataIndex counts as 0, so such a row lands exactly
                                    // on the offset.
                                    Integer dataIndex = fieldValue.get("dataIndex") == null ? 0 : Integer.valueOf(fieldValue.get("dataIndex").toString());
                                    fieldValue.put("dataIndex", num + dataIndex);
                                    result.add(fieldValue);
                                }
                            }
                        }
                    } else {
                        if (dataMap instanceof Map) {
                            Map<String, Object> map = (Map<String, Object>) dataMap;
                            Object data = map.get("data");
                            if (Util.isEmpty(data)) {
                                continue;
                            }
                            result.add(map);
                        }
                        if (dataMap instanceof List) {
                            List<Map<String, Object>> dataMapList = (List<Map<String, Object>>) dataMap;
                            dataMapList = postHandleDataMapList4MainFieldMapDetailField(targetSubFormId2SourceSubFormIdMap,
                                    formDataIds,
                                    dataSumFormCount,
                                    targetField,
                                    sourceField,
                                    dataMapList);
                            result.addAll(dataMapList);
                        }
                    }
                }
            }
            // Without any detail counts, each main record is treated as one row, keyed by its id
            // alone.
            if (dataSumFormCount.isEmpty()) {
                // This stream is never collected, so formDataIds keeps its current order and the
                // keys are inserted in that order.
                formDataIds.stream().sorted(Comparator.comparingLong(e -> e));
                for (Long id : formDataIds) {
                    dataSumFormCount.put(String.valueOf(id), 1);
                }
            }
            for (Field field : targetSubField) {
                if (Objects.isNull(refMap.get(field.getId().toString()))) {
                    continue;
                }
                // A ref that points to no known source field yields a null sourceField, and the
                // lambda below then throws a NullPointerException.
                Field sourceField = sourceFieldMap.get(Util.getLongValue(refMap.get(field.getId().toString())));
                List<FormFieldValue> curFormFields = sourceFormFields.stream().
                        filter(e -> e.getFieldId().equals(sourceField.getId())).collect(Collectors.toList());
                List<Map<String, Object>> dataMap = getFieldValueByFieldType(curFormFields, field, sourceIds.size(),
                        sourceIds.size(), dataSumFormCount, user);
                dataMap = postHandleDataMapList4MainFieldMapDetailField(targetSubFormId2SourceSubFormIdMap, formDataIds,
                        dataSumFormCount, field, sourceField, dataMap);
                if (dataMap != null) {
                    handleDateInterval(result, targetFieldId2FormFieldMap, field, dataMap);
                }
            }
            for (Field field : otherField) {
                String vFieldId = refMap.get(field.getId().toString());
                if (Objects.isNull(vFieldId)) {
                    continue;
                }
                Field valueFile = sourceFieldMap.get(Util.getLongValue(vFieldId));
                List<FormFieldValue> curFormFields;
                // Detail-id system fields are matched on the raw ref id, since they may have no
                // entry in sourceFieldMap.
                if (vFieldId.startsWith(Util.null2String(SystemFieldEnum.mxid.getFieldId()))) {
                    curFormFields = sourceFormFields.stream().filter(e -> e.getFieldId().equals(Util.getLongValue(vFieldId))).collect(Collectors.toList());
                } else {
                    curFormFields = sourceFormFields.stream().filter(e -> e.getFieldId().equals(valueFile.getId())).collect(Collectors.toList());
                }
                // A main target field gets all records' values merged into one entry.
                Map<String, Object> dataMap = getMergeFieldValueByFieldType(curFormFields, field, sourceIds.size(), user);
                handleDateInterval(result, targetFieldId2FormFieldMap, field, Arrays.asList(dataMap));
            }
        } else {
            // Maps each target subform to the largest number of rows any of its mapped fields
            // produces, and this sets how many times main values are copied into it.
            Map<Long, Integer> subFiledCount = new HashMap<>();
            for (Field field : targetSubField) {
                if (Objects.isNull(refMap.get(field.getId().toString()))) {
                    continue;
                }
                final Field valueFile = sourceFieldMap.get(Util.getLongValue((refMap.get(field.getId().toString()))));
                final List<FormFieldValue> curFormFields = sourceFormFields.stream()
                        .filter(e -> e.getFieldId().equals(valueFile.getId())).collect(Collectors.toList());
                // Each distinct fieldId_dataIndex pair is one row, so the group count is the row
                // count for this field.
                final Map<String, List<FormFieldValue>> groupValue = curFormFields.stream().collect(Collectors.groupingBy(e -> e.getFieldId() + "_" + e.getDataIndex()));
                if (subFiledCount.get(field.getSubFormId()) != null) {
                    // 取次数最多的明细
                    if (subFiledCount.get(field.getSubFormId()) > groupValue.size()) {
                        continue;
                    }
                    subFiledCount.put(field.getSubFormId(), groupValue.size());

                } else {
                    subFiledCount.put(field.getSubFormId(), groupValue.size());
                }
            }
            //特殊组件EpBuilder循环到main,然后赋值
            for (Field field : targetEbuildeSubField) {
                //源字段有可能找不到,需要判空
                Field valueFile = sourceFieldMap.get(Util.getLongValue(Util.null2String(refMap.get(field.getId().toString()))));
                if (valueFile != null) {
                    //源字段为主表字段,目标字段为明细字段时,按明细行数复制取值
                    Object dataMap = fieldsUtil.getFieldValueByFieldPV(formDataIds, field, valueFile, user);
                    if (dataMap instanceof Map) {
                        Map<String, Object> map = (Map<String, Object>) dataMap;
                        Object data = map.get("data");
                        if (Util.isEmpty(data)) {
                            continue;
                        }
                        // A main source mapped to a detail target is copied into every row, with
                        // dataIndex running from 1 to count. If the subform had no counted rows,
                        // one row is written.
                        if (field.getSubFormId() != null && valueFile.getSubFormId() == null) {
                            //判断执行次数
                            Integer count = subFiledCount.get(field.getSubFormId()) != null ? subFiledCount.get(field.getSubFormId()) : 1;
                            int indexNum = 1;
                            for (int i = 0; i < count; i++) {
                                Map<String, Object> resultMap = new HashMap<>();
                                resultMap.put("fieldId", map.get("fieldId"));
                                resultMap.put("subFormId", map.get("subFormId"));
                                resultMap.put("data", data);
                                resultMap.put("dataIndex", indexNum);
                                result.add(resultMap);
                                indexNum++;
                            }
                            continue;
                        } else {
                            result.add((Map) dataMap);
                        }
                    }
                    if (dataMap instanceof List) {
                        if (CollectionUtils.isNotEmpty((Collection<?>) dataMap)) {
                            // Only the first element of a list result is used when it is copied
                            // down into detail rows. Otherwise the whole list is added.
                            Map<String, Object> map = ((List<Map<String, Object>>) dataMap).get(0);
                            Object data = map.get("data");
                            if (Util.isEmpty(data)) {
                                continue;
                            }
                            if (field.getSubFormId() != null && valueFile.getSubFormId() == null) {
                                //判断执行次数
                                Integer count = subFiledCount.get(field.getSubFormId()) != null ? subFiledCount.get(field.getSubFormId()) : 1;
                                int indexNum = 1;
                                for (int i = 0; i < count; i++) {
                                    Map<String, Object> resultMap = new HashMap<>();
                                    resultMap.put("fieldId", map.get("fieldId"));
                                    resultMap.put("subFormId", map.get("subFormId"));
                                    resultMap.put("data", data);
                                    resultMap.put("dataIndex", indexNum);
                                    result.add(resultMap);
                                    indexNum++;
                                }
                                continue;
                            } else {
                                result.addAll((Collection<? extends Map>) dataMap);
                            }
                        }
                    }
                }

            }
            //正常逻辑
            for (Field field : targetSubField) {
                if (Objects.isNull(refMap.get(field.getId().toString()))) {
                    continue;
                }
                final Field valueFile = sourceFieldMap.get(Util.getLongValue((refMap.get(field.getId().toString()))));
                Integer count = subFiledCount.get(field.getSubFormId()) != null ? subFiledCount.get(field.getSubFormId()) : 1;
                final List<FormFieldValue> curFormFields = sourceFormFields.stream()
                        .filter(e -> e.getFieldId().equals(valueFile.getId())).collect(Collectors.toList());
                // An empty count map is passed here, unlike the multi-record branch, so values are
                // not shifted by a per-record offset.
                List<Map<String, Object>> dataMap = getFieldValueByFieldType(curFormFields, field, count, sourceIds.size(), new LinkedHashMap<>(), user);
                dataMap = postHandleDataMapList4MainFieldMapDetailField(targetSubFormId2SourceSubFormIdMap, formDataIds,
                        dataSumFormCount, field, valueFile, dataMap);
                if (dataMap != null) {
                    handleDateInterval(result, targetFieldId2FormFieldMap, field, dataMap);
                }
            }
            for (Field field : otherField) {
                if (Objects.isNull(refMap.get(field.getId().toString()))) {
                    continue;
                }
                String vFieldId = refMap.get(field.getId().toString());
                final Field valueFile = sourceFieldMap.get(Util.getLongValue(vFieldId));
                List<FormFieldValue> curFormFields;
                Map<String, Object> dataMap = null;
                boolean isMxId = false;
                if (vFieldId.startsWith(Util.null2String(SystemFieldEnum.mxid.getFieldId()))) {
                    isMxId = true;
                    curFormFields = sourceFormFields.stream().filter(e -> e.getFieldId().equals(Util.getLongValue(vFieldId))).collect(Collectors.toList());
                } else {
                    curFormFields = sourceFormFields.stream().filter(e -> e.getFieldId().equals(valueFile.getId())).collect(Collectors.toList());
                }
                // A plain main-to-main mapping takes a single value. Detail-id or detail-sourced
                // values are merged into one instead.
                if (!isMxId && valueFile.getSubFormId() == null) {
                    dataMap = getMasterRefOne(curFormFields, field, user);
                } else {
                    dataMap = getMergeFieldValueByFieldType(curFormFields, field, sourceIds.size(), user);
                }
                handleDateInterval(result, targetFieldId2FormFieldMap, field, Arrays.asList(dataMap));
            }
        }
    }
}
