/*
 * Loads the source records an action reads from and turns each one into a list of FormDataDetail
 * rows, returned in a GetCreateDafaultValueContext for filling target form values. populateData
 * picks one of two paths by the source object's table type. Vform and LOGIC sources are read
 * through vformUtil and converted. Other sources are resolved to form data ids by RPC, fetched
 * with their details, counted per target subform and given system field rows. Both paths then copy
 * multi-language labels, resolve system variables in the fixed-value maps, build target-field
 * fixed and referenced option rows, and add employee avatars. Errors while copying labels, reading
 * read status or loading avatars are logged, and that step is skipped.
 */
package com.zalmevel.ebuilder.form.base.utils.action;

import com.zalmevel.common.component.browser.entity.BrowserEntity;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.FormDataMultiLangSet;
import com.zalmevel.common.form.data.FormDataMultiLangSetService;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.dto.data.FormDataMultiLangSetDto;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.ReadStateHelper;
import com.zalmevel.ebuilder.form.base.utils.action.POJO.GetCreateDafaultValueContext;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.data.DataReadStatusEnum;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.service.physicaltable.PhysicalTableDataService;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import com.zalmevel.ebuilder.form.rpc.FileClientRPCService;
import com.zalmevel.ebuilder.teams.etform.base.query.SimpleEmpItem;
import com.zalmevel.ebuilder.teams.etform.base.query.SimpleItem;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.NotImplementedException;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring singleton. Apart from the injected services and the static system-field id sets, all
 * per-call state lives in local maps that are passed between the helper methods.
 */
@Component
public class PopulateData {
    private static final Logger log = LoggerFactory.getLogger(PopulateData.class);
    @Autowired
    private FormAPIService formAPIService;
    @Autowired
    private FileClientRPCService fileClientService;
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;
    @Autowired
    private FieldsUtil fieldsUtil;
    @Autowired
    private VformUtil vformUtil;
    @Autowired
    private ReadStateHelper readStateHelper;
    @Autowired
    private EbFormRuntimeRPCService ebFormRuntimeRPCService;
    @Autowired
    private PhysicalTableDataService physicalTableDataService;
    @Autowired
    private FormDataMultiLangSetService formDataMultiLangSetService;

    /**
     * Ids of every SystemFieldEnum constant except mxid. A source field with one of these ids gets
     * one system-value row per record.
     */
    protected static final Set<Long> mainSystemFieldIdSet;
    /**
     * Holds only the mxid field id. A source field with this id gets one row per subform line
     * instead of one per record.
     */
    protected static final Set<Long> detailSystemFieldIdSet;
    /**
     * Union of the two sets above. populateSystemFieldValue uses it to skip ordinary fields before
     * it checks main or detail.
     */
    protected static final Set<Long> systemFieldIdSet;

    static {
        Set<SystemFieldEnum> systemFieldSet = EnumSet.allOf(SystemFieldEnum.class);
        // EnumSet.copyOf gives an independent set, so removing mxid below leaves systemFieldSet
        // and systemFieldIdSet complete.
        Set<SystemFieldEnum> mainFieldSet = EnumSet.copyOf(systemFieldSet);
        mainFieldSet.remove(SystemFieldEnum.mxid);
        Set<SystemFieldEnum> detailSystemFieldSet = EnumSet.of(SystemFieldEnum.mxid);
        // 所有的系统字段id
        systemFieldIdSet = systemFieldSet.stream().map(SystemFieldEnum::getFieldId).collect(Collectors.toSet());
        // 系统字段主字段
        mainSystemFieldIdSet = mainFieldSet.stream().map(SystemFieldEnum::getFieldId).collect(Collectors.toSet());
        // 系统字段明细字段
        detailSystemFieldIdSet = detailSystemFieldSet.stream().map(SystemFieldEnum::getFieldId).collect(Collectors.toSet());
    }

    /**
     * 填充源表单数据，根据ids获取源表数据
     */
    public GetCreateDafaultValueContext populateData(ActionParseEntity actionParseEntity, List<String> dataIdStrs, SimpleEmployee user) {
        Obj sourceObj = actionParseEntity.getSourceObj();
        String tableType = sourceObj.getTableType();
        String vformSourceType = sourceObj.getVformSourceType();
        // The source is treated as vform when the table type is "vform" in any letter case, or
        // when the vform source type is exactly "LOGIC". Otherwise the RPC path is used.
        boolean sourceObjVform = "vform".equalsIgnoreCase(tableType) || "LOGIC".equals(vformSourceType);
        boolean sourceObjPhysical = "physical".equals(tableType);
        // 主表的表单datas
        Map<String, List<FormDataDetail>> formDataId2DataDetailMap = new HashMap<>(); // {dataId:[formDataDetail]}
        // Record id string to system-field values (creator, times, flow data). It is handed
        // unchanged to the context.
        Map<String, EbdfData> formDataId2SystemFieldValueMap = new HashMap<>();
        // Caller's data id string to form data id. It stays empty on the vform path.
        Map<String, Long> dataId2FormDataIdMap = new HashMap<>();
        // 源字段
        Map<String, IField> sourceFieldId2FieldMap = Optional.ofNullable(actionParseEntity.getSourceFieldId2FieldMap()).orElse(Collections.emptyMap());
        // Both lists come from the same map, so the field list and the id list are views of one
        // field set. The ids are what systemFieldValueConstructor scans for system fields.
        List<? extends IField> sourceFields = new ArrayList<>(sourceFieldId2FieldMap.values());
        List<String> sourceFieldIds = new ArrayList<>(sourceFieldId2FieldMap.keySet());
        // 源子表id对应的目标子表id列表
        Map<Long, List<Long>> sourceSubFormId2TargetSubFormIdsMap = Optional.ofNullable(actionParseEntity.getSourceSubFormId2TargetSubFormIdsMap())
                .orElse(Collections.emptyMap());
        // Set when the given ids could not be resolved as record ids and are instead treated as
        // subform row ids.
        boolean subFormIdIn = false;
        // Key "targetSubFormId_formDataId" maps to the largest dataIndex seen for that pair. It is
        // built by buildDataSumCountMap.
        Map<String, Long> dataSumCountMap = new HashMap<>();
        // Subform row id to owning form data id. It is only filled when subFormIdIn is set.
        Map<Long, Long> subFormDataId2MainDataIdMap = new HashMap<>();
        Long sourceFormId = Util.getLongValue(sourceObj.getFormId());
        //vform 的数据
        if (sourceObjVform) {
            // The vform path fills only the detail map. The system-field, id-mapping, row-count
            // and row-to-main maps stay empty for vform sources.
            formDataId2DataDetailMap.putAll(getVformDatas(dataIdStrs, user, sourceObj, sourceFields));
        } else { // 非vform的数据
            // 数据id
            List<Long> dataIds = dataIdStrs.stream().map(Util::getLongValue).collect(Collectors.toList());
            List<Long> formDataIds = new ArrayList<>();
            List<Map<String, Long>> formDataIdByIds = new ArrayList<>();
            // The RPC lookups are skipped for an empty id list. Physical-table sources use their
            // own lookup. Each returned map carries an "id" and a "formDataId" entry.
            if (Util.isNotEmpty(dataIds)) {
                if (sourceObjPhysical) {
                    formDataIdByIds = ebFormRuntimeRPCService.getFormDataIdByIds4Physical(user.getTenantKey(), dataIds, sourceObj.getAppId());
                } else {
                    formDataIdByIds = ebFormRuntimeRPCService.getFormDataIdByIds(user.getTenantKey(), dataIds, sourceObj.getAppId());
                }
                formDataIds.addAll(formDataIdByIds.stream().map(e -> Util.getLongValue((Object) e.get("formDataId"))).collect(Collectors.toList()));
            }
            // When the same id appears twice, the first mapping is kept.
            dataId2FormDataIdMap = formDataIdByIds.stream()
                    .collect(Collectors.toMap(m -> Util.null2String((Object) m.get("id")),
                            n -> n.get("formDataId"), (pre, cur) -> pre));
            // Runs when ids were given but none resolved to a record. The ids are read as subform
            // row ids and mapped to their distinct main record ids. For example, rows 11 and 12 of
            // record 5 yield [5].
            if (dataIdStrs.size() > 0 && Util.isEmpty(formDataIds)) {
                // 如果取到的formDataId为空，尝试使用子表数据id是否可以取到对应的主数据id
                formDataIds = Optional.ofNullable(physicalTableDataService.getMaidByDetailId(sourceFormId, null, dataIds, user))
                        .orElse(Collections.emptyMap()).values().stream().distinct().collect(Collectors.toList());
                subFormIdIn = true;
            }
            // One batch fetch of the records with their detail rows. A null reply becomes an empty
            // list, and the maps built from it are then empty.
            List<FormData> formDataList = Optional.ofNullable(ebFormRuntimeRPCService.listFormDataContainsDataDetailsByIds(formDataIds, sourceFormId, user, sourceObj.getAppId()))
                    .orElse(new ArrayList<>());
            // For a repeated record id the first entry wins. Records with null details still get
            // an empty list, so later steps can append to it.
            Map<String, List<FormDataDetail>> curDetailMap = formDataList.stream().collect(Collectors.toMap(
                            key -> String.valueOf(key.getId()),
                            f -> Optional.ofNullable(f.getDataDetails()).orElse(new ArrayList<>()),
                            (pre, cur) -> pre
                    )
            );
            formDataId2DataDetailMap.putAll(curDetailMap);
            // 构建目标子表与数据id对应的最大行索引
            dataSumCountMap = buildDataSumCountMap(formDataList, sourceSubFormId2TargetSubFormIdsMap);
            // Only in the row-id fallback. Each detail's row id is mapped to its record, so the
            // caller can go from the row it asked for back to the main record. The first owner
            // wins on repeats.
            if (subFormIdIn) {
                // 明细表数据id对应主表数据id
                for (FormData formData : formDataList) {
                    Long formDataId = formData.getId();
                    List<FormDataDetail> dataDetails = Optional.ofNullable(formData.getDataDetails()).orElse(new ArrayList<>());
                    subFormDataId2MainDataIdMap.putAll(dataDetails.stream().collect(Collectors.toMap(FormDataDetail::getRowId, s -> formDataId, (pre, cur) -> pre)));
                }
            }
            // Appends system-field rows, such as creator or mxid, to the detail lists. It must run
            // after the lists exist and before the multi-language step reads them.
            systemFieldValueConstructor(sourceObj, user, dataId2FormDataIdMap, formDataId2DataDetailMap, formDataId2SystemFieldValueMap, sourceFields, sourceFieldIds, formDataIds);
        }
        // Runs on both paths, so vform multi-language values, stored as label ids, are copied too.
        copyAndRefreshMultiLanguageFormDataDetail(user, formDataId2DataDetailMap, sourceFieldId2FieldMap);
        Map<Long, String> mFixRefMap = Optional.ofNullable(actionParseEntity.getMFixRefMap()).orElse(Collections.emptyMap());
        // System variables in the fixed values are resolved in place in the action's own maps.
        // This must happen before the target-field map reads them. A null map becomes an empty
        // map, and the loop then does nothing.
        for (Map.Entry<Long, String> entry : mFixRefMap.entrySet()) {
            entry.setValue(SystemVariableParser.parse(entry.getValue()));
        }
        Map<Long, String> dFixRefMap = Optional.ofNullable(actionParseEntity.getDFixRefMap()).orElse(Collections.emptyMap());
        for (Map.Entry<Long, String> entry : dFixRefMap.entrySet()) {
            entry.setValue(SystemVariableParser.parse(entry.getValue()));
        }
        // 构建目标字段对应的固定值和引用值数据
        Map<Long, Map<String, List<FormDataDetail>>> targetFieldId2FixRefDataDetailMap = buildTargetFieldId2FixRefDataDetailMap(actionParseEntity, user, formDataId2DataDetailMap,
                mFixRefMap, dFixRefMap);
        // 填充头像信息
        populateUserAvatar(user, formDataId2DataDetailMap, targetFieldId2FixRefDataDetailMap);
        // The avatar step ran last because it reads both the source detail rows and the fixed and
        // referenced rows built just before.
        return new GetCreateDafaultValueContext(actionParseEntity, formDataId2DataDetailMap, formDataId2SystemFieldValueMap,
                dataId2FormDataIdMap, subFormDataId2MainDataIdMap, dataSumCountMap, targetFieldId2FixRefDataDetailMap);
    }

    /**
     * 从原表单复制多语言数据
     */
    private void copyAndRefreshMultiLanguageFormDataDetail(SimpleEmployee user, Map<String, List<FormDataDetail>> formDataId2DataDetailMap, Map<String, IField> sourceFieldId2FieldMap) {
        //获取原有多语言字段
        List<IField> multiFields = sourceFieldId2FieldMap.values().stream().filter(
                field -> ComponentKeyAndDesc.MultiLanguage.getComponentKey().equals(field.getComponentKey())
        ).collect(Collectors.toList());
        // Gives each copied record its own copies of its multi-language labels. Each detail's
        // content, a label id, is replaced by the label's text, and the new label id goes into
        // optionId. It returns early when no source field is a multi-language field.
        if (Util.isEmpty(multiFields)) {
            return;
        }
        // Used below to keep only details whose field is one of the source multi-language fields,
        // not every multi-language detail in the record.
        Map<Long, IField> multiFieldMap = multiFields.stream().collect(Collectors.toMap(IField::getId, f -> f));
        //筛选多语言字段的数据
        List<FormDataDetail> formDataDetailList = formDataId2DataDetailMap.values().stream().flatMap(
                Collection::stream
        ).filter(
                formDataDetail ->
                        Util.isNotEmpty(formDataDetail.getFormField())
                                && ComponentKeyAndDesc.MultiLanguage.getComponentKey().equals(formDataDetail.getFormField().getComponentKey())
                                && multiFieldMap.containsKey(formDataDetail.getFormField().getId())
        ).collect(Collectors.toList());
        // 获取原多语言id
        List<Long> multiLanguageIds = formDataDetailList.stream().map(FormDataDetail::getContent).filter(
                Util::isNotEmpty
        ).map(
                Util::getLongValue
        ).filter(e -> e > 0L).collect(Collectors.toList());
        // Only contents that parse to a positive id count. Blank or non-positive contents leave
        // their details untouched.
        if (multiLanguageIds.isEmpty()) {
            return;
        }
        List<FormDataMultiLangSet> formDataMultiLangSets;
        try {
            // Loads the label sets for every id in one call. If the call fails, the method logs
            // the error and returns, and all details keep their original content.
            formDataMultiLangSets = formDataMultiLangSetService.listFormDataMultiLangSetByLableIds(
                    multiLanguageIds, true, user
            );
        } catch (Exception e) {
            log.error("Failed to fetch multi-language settings:", e);
            return;
        }
        if (Util.isEmpty(formDataMultiLangSets)) {
            return;
        }
        // Keyed by the original label id. The values are the same objects that are updated below,
        // so this map later links an old id to the new label id.
        Map<Long, FormDataMultiLangSet> formDataMultiLangSetMap = formDataMultiLangSets.stream().collect(
                Collectors.toMap(FormDataMultiLangSet::getLabelId, f -> f)
        );
        //复制多语言
        for (FormDataMultiLangSet formDataMultiLangSet : formDataMultiLangSets) {
            try {
                // Loads the full language set for one label. Its entries have their ids and label
                // id cleared and deleteType set to 3 before saving, so the save creates a new
                // label rather than changing the source label.
                FormDataMultiLangSetDto dto = formDataMultiLangSetService.getFormDataMultiLangSet(
                        formDataMultiLangSet,
                        user
                );
                List<FormDataMultiLangSet> allSets = dto.getFormDataMultiLangSet();
                for (FormDataMultiLangSet dataMultiLangSet : allSets) {
                    dataMultiLangSet.setLabelId(null);
                    dataMultiLangSet.setId(null);
                    dataMultiLangSet.setDeleteType(3);
                }
                Long oldLabelId = dto.getLabelId();
                dto.setLabelId(null);
                FormDataMultiLangSetDto savedDto = formDataMultiLangSetService.saveFormDataMultiLangSet(
                        dto, user
                );
                // The saved label id is written onto the original set object, while the map key
                // keeps the old id. A failure here is logged per label, and that label keeps its
                // old id.
                FormDataMultiLangSet rawMultiLangObj = formDataMultiLangSetMap.get(oldLabelId);
                if (Util.isNotEmpty(rawMultiLangObj)) {
                    rawMultiLangObj.setLabelId(savedDto.getLabelId());
                }
            } catch (Exception e) {
                log.error("多语言查询异常:", e);
            }
        }
        // Example: content "1001" whose copy was saved as label 2002 gets optionId "2002" and the
        // label's value as content. If the copy failed, the label id still equals 1001, optionId
        // becomes null, and the content is still replaced.
        formDataDetailList.forEach(
                formDataDetail -> {
                    Long oldId = Util.getLongValue(formDataDetail.getContent());
                    if (Util.isNotEmpty(oldId)) {
                        FormDataMultiLangSet formDataMultiLangSet = formDataMultiLangSetMap.get(oldId);
                        if (Util.isNotEmpty(formDataMultiLangSet)) {
                            Long labelId = formDataMultiLangSet.getLabelId();
                            formDataDetail.setOptionId(Objects.equals(oldId, labelId) ? null : Util.null2String(labelId));
                            formDataDetail.setContent(formDataMultiLangSet.getValue());
                        }
                    }
                }
        );
    }

    /**
     * Decides which system fields the source mapping needs. It fetches record-level system values
     * only when a main system field is mapped, then appends the rows. mxid alone needs no fetch,
     * because its rows come from the detail rows already loaded. An empty record id list does
     * nothing.
     */
    public void systemFieldValueConstructor(Obj sourceObj, SimpleEmployee user, Map<String, Long> dataId2FormDataIdMap, Map<String, List<FormDataDetail>> formDataId2DataDetailMap, Map<String, EbdfData> formDataId2SysTemFieldValueMap, List<? extends IField> sourceFields, List<String> sourceFieldIds, List<Long> formDataIds) {
        if (Util.isEmpty(formDataIds)) {
            return;
        }
        boolean sourceVformFlag = VformUtil.checkVformByObj(sourceObj);
        // 需要查询系统字段，比如创建人，最后修改人等
        boolean needQuerySystemData = sourceFieldIds.stream().map(s -> getSourceFieldIdByIdStr(s, sourceVformFlag)).anyMatch(mainSystemFieldIdSet::contains);
        // 需要填充明细系统字段值，如 明细字段 id
        boolean needPopulateDetailSystemFieldValue = sourceFieldIds.stream().map(s -> getSourceFieldIdByIdStr(s, sourceVformFlag)).anyMatch(detailSystemFieldIdSet::contains);
        // 需要填充系统字段
        boolean needPopulateSystemFieldValue = needPopulateDetailSystemFieldValue || needQuerySystemData;
        if (needQuerySystemData) {
            // The map built from the RPC result replaces this parameter's value, and that map is
            // what populateSystemFieldValue receives below. For a repeated form data id the first
            // value is kept.
            formDataId2SysTemFieldValueMap = ebFormRuntimeRPCService.getSystemFieldValueByFormDataIds(formDataIds, user.getTenantKey(), sourceObj.getAppId())
                    .stream().collect(
                            Collectors.toMap(
                                    key -> String.valueOf(key.getFormDataId()),
                                    s -> s,
                                    (pre, cur) -> pre
                            )
                    );
        }
        // 填充获取到的系统字段
        if (needPopulateSystemFieldValue) {
            populateSystemFieldValue(sourceObj, user, dataId2FormDataIdMap, formDataId2DataDetailMap, formDataId2SysTemFieldValueMap, sourceFields);
        }
    }

    /**
     * Reads raw vform rows for the requested ids and converts them into the same per-record
     * detail-list shape the RPC path produces.
     */
    @NotNull
    public Map<String, List<FormDataDetail>> getVformDatas(List<String> dataIdStrs, SimpleEmployee user, Obj sourceObj, List<? extends IField> sourceFields) {
        Map<String, List<FormDataDetail>> formDataId2DataDetailMap;
        List<Map<String, Object>> vformRawDataList = vformUtil.getDataByIds(sourceObj, dataIdStrs);
        // vform的数据结构转换
        formDataId2DataDetailMap = convertVformData2FormData(vformRawDataList, sourceFields, user);
        return formDataId2DataDetailMap;
    }

    /**
     * Works in two passes over the rows. The first pass gathers every file or picture id so file
     * metadata is fetched in one call. The second builds one detail per non-empty field value,
     * keyed by the row's "id". Fields with empty values get no detail, and a row with no filled
     * fields gets no entry at all.
     */
    private Map<String, List<FormDataDetail>> convertVformData2FormData(List<Map<String, Object>> dataByIds, List<? extends IField> vformFields, SimpleEmployee user) {
        // {dataId:[formDataDetail]}
        Map<String, List<FormDataDetail>> formFieldValueMap = new HashMap<>();
        List<Long> fileIds = new ArrayList<>();
        for (Map<String, Object> dataMap : dataByIds) {
            for (IField field : vformFields) {
                String componentKey = field.getComponentKey();
                Object fieldValueObj = dataMap.get(field.getName());
                if (ComponentKeyAndDesc.isFileOrPicField(componentKey)) {
                    fileIds.addAll(getRefIdList(fieldValueObj));
                }
            }
        }
        // vform的附件文件信息
        List<FileObj> fileObjList = Util.isEmpty(fileIds) ? new ArrayList<>() : Optional.ofNullable(fileClientService.findFileObjs(user.getTenantKey(), fileIds, user.getId())).orElse(new ArrayList<>());
        Map<Long, FileObj> fileMap = fileObjList.stream().collect(Collectors.toMap(FileObj::getFileid, s -> s, (pre, cur) -> pre));
        // 遍历取出需要的字段
        for (Map<String, Object> dataMap : dataByIds) {
            // Rows are grouped by their own "id" value. Two rows with the same id share one detail
            // list.
            String dataId = Util.null2String(dataMap.get("id"));
            for (IField field : vformFields) {
                String componentKey = field.getComponentKey();
                FormField formField = new FormField(field.getId(), componentKey, field.getName());
                Object fieldValueObj = dataMap.get(field.getName());
                if (Util.isNotEmpty(fieldValueObj)) {
                    FormDataDetail formDataDetail = new FormDataDetail();
                    formDataDetail.setFormField(formField);
                    // A map value is stored as its string form, with no option rows.
                    if (fieldValueObj instanceof Map) {
                        String fieldValue = Util.null2String(fieldValueObj);
                        formDataDetail.setContent(fieldValue);
                    } else if (fieldValueObj instanceof List) {
                        List<Object> fieldValueList = (List<Object>) fieldValueObj;
                        // A multi-language value is a list of maps. Only the first element's "id"
                        // is kept as content, and an empty list gives "".
                        // copyAndRefreshMultiLanguageFormDataDetail later treats this content as a
                        // label id.
                        if (ComponentKeyAndDesc.MultiLanguage.getComponentKey().equals(componentKey)) {
                            String fieldValue = fieldValueList.stream().map(
                                    e -> {
                                        Map<String, Object> fieldValueMap = (Map<String, Object>) e;
                                        return Util.null2String(fieldValueMap.get("id"));
                                    }

                            ).findFirst().orElse("");
                            formDataDetail.setContent(fieldValue);
                        } else {
                            // Each element becomes one option when it has an id. Map,
                            // SimpleEmpItem and SimpleItem supply an id and a name. Any other
                            // element is written to content instead, so with several such elements
                            // the last one wins.
                            for (Object fieldValueObject : fieldValueList) {
                                String optionId = null;
                                String optionName = null;
                                if (fieldValueObject instanceof Map) {
                                    Map<String, Object> fieldValueMap = (Map<String, Object>) fieldValueObject;
                                    optionId = Util.null2String(fieldValueMap.get("id"));
                                    optionName = Util.null2String(fieldValueMap.get("name"));
                                } else if (fieldValueObject instanceof SimpleEmpItem) {
                                    SimpleEmpItem simpleEmpItem = (SimpleEmpItem) fieldValueObject;
                                    optionId = Util.null2String(simpleEmpItem.getId());
                                    optionName = Util.null2String(simpleEmpItem.getName());
                                } else if (fieldValueObject instanceof SimpleItem) {
                                    SimpleItem simpleItem = (SimpleItem) fieldValueObject;
                                    optionId = Util.null2String(simpleItem.getId());
                                    optionName = Util.null2String(simpleItem.getName());
                                } else {
                                    formDataDetail.setContent(Util.null2String(fieldValueObject));
                                }
                                if (Util.isNotEmpty(optionId)) {
                                    FormDataOption formDataOption = new FormDataOption();
                                    formDataOption.setOptionId(optionId);
                                    formDataOption.setContent(optionName);
                                    // 附件或图片类型的选项补充文件信息
                                    if (ComponentKeyAndDesc.isFileOrPicField(componentKey)) {
                                        // Attaches the file fetched in the first pass. An id the
                                        // file service did not return leaves the option object
                                        // null.
                                        formDataOption.setOptionObj(fileMap.get(Util.getLongValue(optionId)));
                                    }
                                    // 将对象添加到字段详细值中
                                    List<FormDataOption> formDataOptions = Optional.ofNullable(formDataDetail.getDataOptions()).orElse(new ArrayList<>());
                                    formDataOptions.add(formDataOption);
                                    formDataDetail.setDataOptions(formDataOptions);
                                }
                            }
                        }
                    } else {
                        String fieldValue = Util.null2String(fieldValueObj);
                        formDataDetail.setContent(fieldValue);
                    }
                    // Appends to the row's list, creating it when the row id is first seen.
                    List<FormDataDetail> valueMapOrDefault = formFieldValueMap.getOrDefault(dataId, new ArrayList<>());
                    valueMapOrDefault.add(formDataDetail);
                    formFieldValueMap.put(dataId, valueMapOrDefault);
                }
            }
        }
        return formFieldValueMap;
    }

    /**
     * For every record and every source field that is a system field, appends generated rows to
     * that record's list. Main system fields add one row per record, and mxid adds one row per
     * subform line. Read status is looked up once for all records before the loop.
     */
    private void populateSystemFieldValue(Obj sourceObj, SimpleEmployee user, Map<String, Long> dataId2FormDataIdMap, Map<String, List<FormDataDetail>> formDataId2DataDetailMap, Map<String, EbdfData> formDataId2SysTemFieldValueMap, List<? extends IField> sourceFields) {
        // 表单数据id对应的数据阅读状态
        Map<Long, String> formDataId2DataReadStatusMap = getDataReadStatusMap(sourceObj, user, dataId2FormDataIdMap, sourceFields);
        for (Map.Entry<String, List<FormDataDetail>> entry : formDataId2DataDetailMap.entrySet()) {
            String formDataIdStr = entry.getKey();
            List<FormDataDetail> formDataDetails = entry.getValue();
            for (IField sourceField : sourceFields) {
                Long sourceFieldId = sourceField.getId();
                // Plain data fields are skipped. Their values are already in the detail lists.
                if (!systemFieldIdSet.contains(sourceFieldId)) {
                    continue;
                }
                // 主表中的系统字段
                if (mainSystemFieldIdSet.contains(sourceFieldId)) {
                    populateMainSystemFieldValue(formDataId2SysTemFieldValueMap, formDataIdStr, formDataDetails, sourceFieldId, formDataId2DataReadStatusMap);
                }
                // 子表中的系统字段
                if (detailSystemFieldIdSet.contains(sourceFieldId)) {
                    populateDetailSystemFieldValue(formDataId2SysTemFieldValueMap, formDataIdStr, formDataDetails, sourceFieldId);
                }
            }
        }
    }

    /**
     * Returns read status codes keyed by form data id. The status is queried only when a source
     * field is the data_read_status system field. Otherwise the map is empty. Any exception,
     * including one while re-keying the result by form data id, is logged and gives an empty map.
     */
    private Map<Long, String> getDataReadStatusMap(Obj sourceObj, SimpleEmployee user, Map<String, Long> dataId2FormDataIdMap, List<? extends IField> sourceFields) {
        try {
            boolean needQueryDataReadStatus = sourceFields.stream().anyMatch(s -> SystemFieldEnum.data_read_status.getFieldId().equals(s.getId()));
            Map<Long, String> formDataId2DataReadStatusMap = new HashMap<>(dataId2FormDataIdMap.size());
            if (needQueryDataReadStatus) {
                List<Long> dataIds = dataId2FormDataIdMap.keySet().stream().map(Util::getLongValue).collect(Collectors.toList());
                Map<String, String> dataReadMap = readStateHelper.getDataReadMap(dataIds, user, sourceObj);
                // 数据阅读状态按表单数据id归类
                formDataId2DataReadStatusMap = dataReadMap
                        .entrySet()
                        .stream()
                        .collect(
                                Collectors.toMap(k -> dataId2FormDataIdMap.get(k.getKey()), Map.Entry::getValue)
                        );
            }
            return formDataId2DataReadStatusMap;
        } catch (Exception e) {
            //出现异常时返回空map
            log.error("getDataReadStatusMap error:", e);
            return Collections.emptyMap();
        }
    }

    /**
     * Handles only mxid. Detail rows that belong to a subform are grouped by subform. Each
     * distinct dataIndex then gets one Text row whose content, id and rowId are the row id. For
     * example, lines with index 1 → row 501 and index 2 → row 502 give rows "501" and "502".
     */
    private void populateDetailSystemFieldValue(Map<String, EbdfData> formDataId2SysTemFieldValueMap, String formDataIdStr, List<FormDataDetail> formDataDetails, Long sourceFieldId) {
        if (SystemFieldEnum.mxid.getFieldId().equals(sourceFieldId)) {
            String componentKey = ComponentKeyAndDesc.Text.getComponentKey();
            String title = SystemFieldEnum.mxid.getFieldName();
            // The grouping is finished before rows are appended, so the appended rows are not read
            // again in this call.
            Map<Long, List<FormDataDetail>> subFormId2FormDetailMap = formDataDetails.stream().filter(s -> Util.isNotEmpty(s.getSubForm())).collect(Collectors.groupingBy(s -> s.getSubForm().getId()));
            for (Map.Entry<Long, List<FormDataDetail>> detailEntry : subFormId2FormDetailMap.entrySet()) {
                List<FormDataDetail> value = detailEntry.getValue();
                if (Util.isEmpty(value)) {
                    continue;
                }
                // If two details share a dataIndex, the later one's row id is used.
                Map<Long, Long> dataIndex2RowIdMap = value.stream().collect(Collectors.toMap(FormDataDetail::getDataIndex, FormDataDetail::getRowId, (pre, cur) -> cur));
                // All details in a group share a subform id, so the first one's SubForm is used
                // for the new rows.
                SubForm subForm = value.get(0).getSubForm();
                FormField formField = new FormField(sourceFieldId, componentKey, title);
                for (Map.Entry<Long, Long> entry : dataIndex2RowIdMap.entrySet()) {
                    FormDataDetail formDataDetail = new FormDataDetail();
                    formDataDetail.setFormField(formField);
                    formDataDetail.setSubForm(subForm);
                    formDataDetail.setContent(Util.null2String(entry.getValue()));
                    formDataDetail.setDataIndex(entry.getKey());
                    // 添加curRowId
                    formDataDetail.setRowId(entry.getValue());
                    formDataDetail.setId(entry.getValue());
                    formDataDetails.add(formDataDetail);
                }
            }
        }
    }

    /**
     * Builds one Text row holding a single system value for one record, with the record id as the
     * row id. A record missing from the system-value map reads from an empty EbdfData. A field id
     * with no matching enum constant adds nothing.
     */
    private static void populateMainSystemFieldValue(Map<String, EbdfData> formDataId2SysTemFieldValueMap, String formDataIdStr, List<FormDataDetail> formDataDetails, Long sourceFieldId, Map<Long, String> formDataId2DataReadStatusMap) {
        FormDataDetail formDataDetail = new FormDataDetail();
        EbdfData ebdfData = formDataId2SysTemFieldValueMap.getOrDefault(formDataIdStr, new EbdfData());
        String componentKey = ComponentKeyAndDesc.Text.getComponentKey();
        SystemFieldEnum fieldEnum = SystemFieldEnum.getFieldByIdOrName(sourceFieldId.toString());
        if (fieldEnum == null) {
            return;
        }
        String title = fieldEnum.getFieldName();
        String content;
        List<FormDataOption> formDataOptionList = new ArrayList<>();
        // Each case copies one EbdfData property into content. data_read_status and flow_status
        // also get one option carrying the raw code, and cases not listed give empty content.
        switch (fieldEnum) {
            case id:
                content = Util.null2String(ebdfData.getId());
                break;
            case creator:
                content = Util.null2String(ebdfData.getCreator());
                break;
            case updater:
                content = Util.null2String(ebdfData.getUpdater());
                break;
            case create_time:
                content = Util.null2String(ebdfData.getCreateTime());
                break;
            case update_time:
                content = Util.null2String(ebdfData.getUpdateTime());
                break;
            case name:
                content = Util.null2String(ebdfData.getName());
                break;
            case data_status:
                content = Util.null2String(ebdfData.getDataStatus());
                break;
            case data_read_status:
                // The read code is looked up by the record id parsed from the string. The code's
                // integer form selects the localized description, while the raw string is kept as
                // the option id.
                String readCode = formDataId2DataReadStatusMap.get(Util.getLongValue(formDataIdStr, DataReadStatusEnum.UNREAD.getCode()));
                content = DataReadStatusEnum.getI18Desc(Util.getIntValue(readCode));
                FormDataOption dataReadStatusOption = new FormDataOption();
                dataReadStatusOption.setOptionId(readCode);
                dataReadStatusOption.setContent(content);
                formDataOptionList.add(dataReadStatusOption);
                break;
            case current_step:
                content = Util.null2String(ebdfData.getCurrentStep());
                break;
            case flow_status:
                String flowStatus = ebdfData.getFlowStatus();
                // A null flow status gives an option with no content, so this row's content is
                // null too.
                FormDataOption flowStatusOption = getFlowStatusWithNumber(flowStatus);
                content = flowStatusOption.getContent();
                formDataOptionList.add(flowStatusOption);
                break;
            case flow_system_number:
                content = Util.null2String(ebdfData.getFlowSystemNumber());
                break;
            case flow_id:
                content = Util.null2String(ebdfData.getFlowId());
                break;
            default:
                content = "";
                break;
        }
        // The system field's id and name become the row's field, so later steps can match it by
        // source field id like any data field.
        FormField formField = new FormField(sourceFieldId, componentKey, title);
        formDataDetail.setFormField(formField);
        formDataDetail.setId(Util.getLongValue(formDataIdStr));
        if (Util.isNotEmpty(formDataOptionList)) {
            formDataDetail.setDataOptions(formDataOptionList);
        }
        formDataDetail.setContent(content);
        formDataDetails.add(formDataDetail);
    }

    /**
     * Turns a flow status code into an option whose id is the raw code and whose content is a
     * localized label. The second argument to getHtmlLabelName is the fallback text. Codes "0" to
     * "8" and "-99" have labels, any other code gets "", and null returns the option without
     * content.
     */
    private static FormDataOption getFlowStatusWithNumber(String flowStatus) {
        FormDataOption formDataOption = new FormDataOption();
        formDataOption.setOptionId(flowStatus);
        if (flowStatus == null) {
            return formDataOption;
        }
        String content;
        switch (flowStatus) {
            case "0":
                content = SystemEnv.getHtmlLabelName(57722L, "草稿");
                break;
            case "1":
                content = SystemEnv.getHtmlLabelName(14333L, "审批中");
                break;
            case "2":
                content = SystemEnv.getHtmlLabelName(66538L, "已退回");
                break;
            case "3":
                content = SystemEnv.getHtmlLabelName(69276L, "正常归档");
                break;
            case "4":
                content = SystemEnv.getHtmlLabelName(100163L, "强制结束");
                break;
            case "5":
                content = SystemEnv.getHtmlLabelName(69277L, "已作废");
                break;
            case "6":
                content = SystemEnv.getHtmlLabelName(57951L, "待提交");
                break;
            case "7":
                content = SystemEnv.getHtmlLabelName(65315L, "暂停");
                break;
            case "8":
                content = SystemEnv.getHtmlLabelName(59804L, "撤销");
                break;
            case "-99":
                content = SystemEnv.getHtmlLabelName(61087L, "已删除");
                break;
            default:
                content = "";
                break;
        }
        formDataOption.setContent(content);
        return formDataOption;
    }

    /**
     * Collects employee ids from employee-type rows in both the source data and the fixed or
     * referenced target rows. It queries them in one batch and then attaches avatars to both. Any
     * exception is logged, and the step ends with the remaining avatars unset.
     */
    private void populateUserAvatar(SimpleEmployee user, Map<String, List<FormDataDetail>> formDataId2DataDetailMap, Map<Long, Map<String, List<FormDataDetail>>> targetFieldId2FixRefDataDetailMap) {
        try {
            List<FormDataDetail> formDataDetails = formDataId2DataDetailMap.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
            List<Long> employeeIds = new ArrayList<>();
            for (FormDataDetail formDataDetail : formDataDetails) {
                String componentKey = formDataDetail.getFormField().getComponentKey();
                if (ComponentKeyAndDesc.Employee.getComponentKey().equals(componentKey)) {
                    // Only options with a non-empty id count. Their ids are parsed to longs for
                    // the batch query.
                    List<Long> curEmployeeIds = Optional.ofNullable(formDataDetail.getDataOptions()).orElse(new ArrayList<>()).stream().filter(s -> Util.isNotEmpty(s.getOptionId())).distinct().map(s -> Util.getLongValue(s.getOptionId())).collect(Collectors.toList());
                    employeeIds.addAll(curEmployeeIds);
                }
            }
            for (Map.Entry<Long, Map<String, List<FormDataDetail>>> entry : targetFieldId2FixRefDataDetailMap.entrySet()) {
                Map<String, List<FormDataDetail>> value = entry.getValue();
                for (Map.Entry<String, List<FormDataDetail>> formDataEntry : value.entrySet()) {
                    List<FormDataDetail> dataDetails = formDataEntry.getValue();
                    if (Util.isEmpty(dataDetails)) {
                        continue;
                    }
                    // Each list in the target map holds rows of one target field, so the first
                    // row's field decides the component type for the whole list.
                    FormField formField = dataDetails.get(0).getFormField();
                    if (Util.isEmpty(formField)) {
                        continue;
                    }
                    String targetComponentKey = formField.getComponentKey();
                    if (ComponentKeyAndDesc.Employee.getComponentKey().equals(targetComponentKey)) {
                        List<Long> otherEmployeeIds = dataDetails.stream()
                                .filter(s -> Util.isNotEmpty(s.getDataOptions()))
                                .flatMap(s -> s.getDataOptions().stream())
                                .map(s -> Util.getLongValue(s.getOptionId()))
                                .filter(s -> !s.equals(-1L))
                                .collect(Collectors.toList());
                        employeeIds.addAll(otherEmployeeIds);
                    }
                }
            }
            // 人员id对应人员信息
            Map<Long, SimpleEmployee> employeeMap = Util.isEmpty(employeeIds) ?
                    new HashMap<>() :
                    hrmCommonEmployeeService
                            .queryByIds(employeeIds, user.getTenantKey())
                            .stream()
                            .collect(Collectors.toMap(SimpleEmployee::getEmployeeId, s -> s, (pre, cur) -> pre));
            // Second pass over the same flattened source rows, now using the looked-up employees.
            for (FormDataDetail formDataDetail : formDataDetails) {
                String componentKey = formDataDetail.getFormField().getComponentKey();
                if (ComponentKeyAndDesc.Employee.getComponentKey().equals(componentKey)) {
                    fullingAvatar(employeeMap, formDataDetail);
                }
            }
            for (Map.Entry<Long, Map<String, List<FormDataDetail>>> entry : targetFieldId2FixRefDataDetailMap.entrySet()) {
                Map<String, List<FormDataDetail>> value = entry.getValue();
                for (Map.Entry<String, List<FormDataDetail>> formDataEntry : value.entrySet()) {
                    List<FormDataDetail> dataDetails = formDataEntry.getValue();
                    if (Util.isEmpty(dataDetails)) {
                        continue;
                    }
                    FormField formField = dataDetails.get(0).getFormField();
                    if (Util.isEmpty(formField)) {
                        continue;
                    }
                    String targetComponentKey = formField.getComponentKey();
                    if (ComponentKeyAndDesc.Employee.getComponentKey().equals(targetComponentKey)) {
                        for (FormDataDetail dataDetail : dataDetails) {
                            fullingAvatar(employeeMap, dataDetail);
                        }
                    }
                }
            }

        } catch (Exception e) {
            log.error("populateUserAvatar error:", e);
        }
    }

    /**
     * For each option whose id matches a found employee, stores a fresh map with the "avatar" key
     * as the option object, replacing any earlier object. The username fills the content only when
     * the content is empty. Options with unknown or unparseable ids are skipped.
     */
    private static void fullingAvatar(Map<Long, SimpleEmployee> employeeMap, FormDataDetail dataDetail) {
        List<FormDataOption> dataOptions = Optional.ofNullable(dataDetail.getDataOptions()).orElse(new ArrayList<>());
        for (FormDataOption dataOption : dataOptions) {
            Long employeeId = Util.getLongValue(dataOption.getOptionId(), null);
            SimpleEmployee simpleEmployee = employeeMap.get(employeeId);
            if (Util.isEmpty(simpleEmployee)) {
                continue;
            }
            Map<String, Object> optionObj = new HashMap<>();
            optionObj.put("avatar", simpleEmployee.getAvatar());
            if (Util.isEmpty(dataOption.getContent())) {
                dataOption.setContent(simpleEmployee.getUsername());
            }
            dataOption.setOptionObj(optionObj);
        }
    }

    /**
     * For each record, tracks the largest detail dataIndex per target subform, using the
     * source-to-target subform mapping. Example: source subform 10 mapped to [20, 21], with rows
     * of record 5 at indices 1, 3 and 2, gives "20_5" = 3 and "21_5" = 3.
     */
    private Map<String, Long> buildDataSumCountMap(List<FormData> formDataList, Map<Long, List<Long>> sourceSubFormId2TargetSubFormIdsMap) {
        Map<String, Long> dataSumCountMap = new HashMap<>();
        for (FormData formData : formDataList) {
            Long formDataId = formData.getId();
            List<FormDataDetail> dataDetails = Optional.ofNullable(formData.getDataDetails()).orElse(new ArrayList<>());
            for (FormDataDetail dataDetail : dataDetails) {
                FormField formField = Optional.ofNullable(dataDetail.getFormField()).orElse(new FormField());
                SubForm sourceSubForm = formField.getSubForm();
                Long curIndex = dataDetail.getDataIndex();
                // Details whose field has no subform belong to the main table and are not counted.
                if (Util.isEmpty(sourceSubForm)) {
                    continue;
                }
                Long sourceSubFormId = sourceSubForm.getId();
                // A source subform with no mapped target adds nothing.
                List<Long> targetSubFormIds = sourceSubFormId2TargetSubFormIdsMap.getOrDefault(sourceSubFormId, new ArrayList<>());
                for (Long targetSubFormId : targetSubFormIds) {
                    String dataSumKey = buildDataSumKey(Util.null2String(targetSubFormId), Util.null2String(formDataId));
                    Long count = dataSumCountMap.getOrDefault(dataSumKey, 0L);
                    // 当前的dataIndex > count 都更新最大的数据值
                    if (curIndex > count) {
                        dataSumCountMap.put(dataSumKey, curIndex);
                    }
                }
            }
        }
        return dataSumCountMap;
    }

    /**
     * Pulls numeric ids out of a list value, taking the "id" of a map element, the id of
     * SimpleEmpItem or SimpleItem, or the string form of anything else. Ids that do not parse are
     * dropped, and a non-list value gives an empty list.
     */
    private static List<Long> getRefIdList(Object fieldValueObj) {
        List<Long> refIdList = new ArrayList<>();
        if (fieldValueObj instanceof List) {
            List<Object> fieldValueList = (List<Object>) fieldValueObj;
            for (Object fieldValueObject : fieldValueList) {
                String optionId = "";
                if (fieldValueObject instanceof Map) {
                    Map<String, Object> fieldValueMap = (Map<String, Object>) fieldValueObject;
                    optionId = Util.null2String(fieldValueMap.get("id"));
                } else if (fieldValueObject instanceof SimpleEmpItem) {
                    SimpleEmpItem simpleEmpItem = (SimpleEmpItem) fieldValueObject;
                    optionId = Util.null2String(simpleEmpItem.getId());
                } else if (fieldValueObject instanceof SimpleItem) {
                    SimpleItem simpleItem = (SimpleItem) fieldValueObject;
                    optionId = Util.null2String(simpleItem.getId());
                } else {
                    optionId = Util.null2String(fieldValueObject);
                }
                Long refId = Util.getLongValue(optionId, null);
                if (Util.isNotEmpty(refId)) {
                    refIdList.add(refId);
                }
            }
        }
        return refIdList;
    }

    /**
     * Builds rows for target fields whose value is a fixed value or a reference to a source
     * field's option ids. The result maps target field id to record key to rows. A fixed value is
     * stored once under a null record key, while referenced values are stored per record with row
     * ids and indices kept.
     */
    @NotNull
    private Map<Long, Map<String, List<FormDataDetail>>> buildTargetFieldId2FixRefDataDetailMap(ActionParseEntity actionParseEntity,
                                                                                                SimpleEmployee user, Map<String, List<FormDataDetail>> formDataId2DataDetailMap,
                                                                                                Map<Long, String> mFixRefMap, Map<Long, String> dFixRefMap) {
        // 源表是否为vform，决定源字段id的解析方式
        boolean sourceVformFlag = VformUtil.checkVformByObj(actionParseEntity.getSourceObj());
        Map<String, String> needSourceFieldType = Optional.ofNullable(actionParseEntity.getNeedSourceFieldType()).orElse(Collections.emptyMap());
        // 根据每个字段的componentKey去构建固定值map
        Map<Long, Map<String, List<FormDataDetail>>> targetFieldId2FixRefDataDetailMap = new HashMap<>(needSourceFieldType.size());
        for (Map.Entry<String, String> entry : needSourceFieldType.entrySet()) {
            String key = entry.getKey();
            // A key is "targetFieldId" for a fixed value or "targetFieldId_sourceFieldIdStr" for a
            // reference. The split limit of 2 keeps any later underscores in the source part, so
            // "301_402" gives target 301 and source "402".
            String[] keyItem = key.split("_", 2);
            String targetFieldIdStr = keyItem[0];
            Long targetFieldId = Util.getLongValue(targetFieldIdStr);
            String needComponentKey = entry.getValue();
            FormField formField = new FormField(targetFieldId, needComponentKey, "emptyTempTitle");
            Obj targetObj = actionParseEntity.getTargetObj();
            // Cascade fields other than Country separate multiple ids with ";". All other fields
            // use ",".
            boolean semicolonSeparator = ComponentKeyAndDesc.isCascadeField(needComponentKey) && !ComponentKeyAndDesc.Country.getComponentKey().equals(needComponentKey);
            String separator = semicolonSeparator ? ";" : ",";
            boolean fixValue = keyItem.length < 2;
            // 固定值
            if (fixValue) {
                // 按字段类型对应的分隔符切割固定值
                String resolvedFixValue = mFixRefMap.get(targetFieldId);
                // The main-table fixed value takes precedence. The detail-table value is used only
                // when it is empty, and "" is used when neither exists, which splits into one
                // empty id.
                if (Util.isEmpty(resolvedFixValue)) {
                    resolvedFixValue = dFixRefMap.getOrDefault(targetFieldId, "");
                }
                String[] values = resolvedFixValue.split(separator);
                // Looks up the names of the fixed option ids on the target field. Only
                // multi-select fields use the result, since other types keep the raw fixed string
                // as content.
                FieldsUtil.FieldResultDTO fieldResultDTO = fieldsUtil.getFieldValueByOptionIds(targetFieldIdStr, needComponentKey, user, targetObj.getId(), values);
                FormDataDetail formDataDetail = new FormDataDetail();
                formDataDetail.setFormField(formField);
                if (ComponentKeyAndDesc.isMultiSelect(needComponentKey)) {
                    // 多选选项字段处理
                    List<FormDataOption> formDataOptionList = buildFormDataOptionsByFieldResultDTO(fieldResultDTO, Arrays.asList(values));
                    formDataDetail.setDataOptions(formDataOptionList);
                } else {
                    // 非多选字段直接使用固定值
                    formDataDetail.setContent(resolvedFixValue);
                }
                // 形成单行固定值的目标字段赋值
                Map<String, List<FormDataDetail>> formDataDetailMap = new HashMap<>();
                //无数据id的数据，直接用null为key
                formDataDetailMap.put(null, Collections.singletonList(formDataDetail));
                // put replaces any earlier entry for this target field, so a fixed value wins over
                // reference rows stored before it.
                targetFieldId2FixRefDataDetailMap.put(targetFieldId, formDataDetailMap);
            } else { // 引用源字段的情况
                // 只处理多选类字段
                if (!ComponentKeyAndDesc.isMultiSelect(needComponentKey)) {
                    // References are built only for multi-select targets. Other referenced fields
                    // get no entry here.
                    continue;
                }
                String sourceFieldIdStr = keyItem[1];
                Long sourceFieldId = getSourceFieldIdByIdStr(sourceFieldIdStr, sourceVformFlag);
                Set<Map.Entry<String, List<FormDataDetail>>> entries = formDataId2DataDetailMap.entrySet();
                // Gathers the distinct option ids used by the source field across all records, so
                // names are fetched in one call.
                String[] options = getOptionIdsBySourceFieldData(separator, sourceFieldId, entries);
                // 批量查询所有选项的名称
                FieldsUtil.FieldResultDTO fieldResultDTO = fieldsUtil.getFieldValueByOptionIds(targetFieldIdStr, needComponentKey, user, targetObj.getId(), options);
                for (Map.Entry<String, List<FormDataDetail>> dataItem : entries) {
                    List<FormDataDetail> formDataDetailList = Optional.ofNullable(dataItem.getValue()).orElse(new ArrayList<>());
                    String formDataStr = dataItem.getKey();
                    // Only this record's rows for the referenced source field are used. Rows
                    // without a form field never match.
                    List<FormDataDetail> curFieldDataList = formDataDetailList.stream().filter(s -> Objects.equals(sourceFieldId, Optional.ofNullable(s.getFormField()).orElse(new FormField()).getId())).collect(Collectors.toList());
                    if (curFieldDataList.isEmpty()) {
                        continue;
                    }
                    List<FormDataDetail> resultFormDataDetails = curFieldDataList.stream().map(rawFormDataDetail -> {
                        FormDataDetail formDataDetail = new FormDataDetail();
                        formDataDetail.setFormField(formField);
                        formDataDetail.setRowId(rawFormDataDetail.getRowId());
                        formDataDetail.setDataIndex(rawFormDataDetail.getDataIndex());
                        // Each source row becomes one target row with the same row id and index.
                        // Its content is split into ids, and null content gives one empty id,
                        // which yields no option.
                        List<String> optionIds = Arrays.asList(Optional.ofNullable(rawFormDataDetail.getContent()).orElse("").split(separator));
                        List<FormDataOption> formDataOptionList = buildFormDataOptionsByFieldResultDTO(fieldResultDTO, optionIds);
                        formDataDetail.setDataOptions(formDataOptionList);
                        return formDataDetail;
                    }).collect(Collectors.toList());
                    // Referenced rows are merged per record into the target field's map, which is
                    // created on first use.
                    Map<String, List<FormDataDetail>> formDataDetailMap = targetFieldId2FixRefDataDetailMap.getOrDefault(targetFieldId, new HashMap<>());
                    formDataDetailMap.put(formDataStr, resultFormDataDetails);
                    targetFieldId2FixRefDataDetailMap.put(targetFieldId, formDataDetailMap);
                }
            }
        }
        return targetFieldId2FixRefDataDetailMap;
    }


    /**
     * Always throws NotImplementedException. Callers must use the overload that takes the vform
     * flag.
     */
    @Deprecated
    public Long getSourceFieldIdByIdStr(String sourceFieldIdStr) {
        throw new NotImplementedException();
    }

    /**
     * For vform sources the whole string is parsed as the id. Otherwise a string that starts with
     * the mxid field id's digits maps to mxid, since only the leading characters are compared, and
     * every other string is parsed as a number.
     */
    @NotNull
    public Long getSourceFieldIdByIdStr(String sourceFieldIdStr, boolean sourceVformFlag) {
        if (sourceVformFlag) {
            return Util.getLongValue(sourceFieldIdStr);
        }
        String mxidStr = SystemFieldEnum.mxid.getFieldId() + "";
        Long sourceFieldId;
        if (sourceFieldIdStr.startsWith(mxidStr)) {
            sourceFieldId = SystemFieldEnum.mxid.getFieldId();
        } else {
            sourceFieldId = Util.getLongValue(sourceFieldIdStr);
        }
        return sourceFieldId;
    }

    /**
     * Joins a target subform id and a record id with "_", so "20" and "5" give "20_5".
     * buildDataSumCountMap writes its keys in this format.
     */
    @NotNull
    public String buildDataSumKey(String targetSubFormIdStr, String formDataIdStr) {
        return targetSubFormIdStr + "_" + formDataIdStr;
    }

    /**
     * Creates an option for each id that has a name in the lookup result, keeping input order and
     * any duplicates, and skips ids without a name. A file object is attached first, and a browser
     * entity for the same id replaces it.
     */
    @NotNull
    private static List<FormDataOption> buildFormDataOptionsByFieldResultDTO(FieldsUtil.FieldResultDTO fieldResultDTO, List<String> optionIds) {
        Map<String, String> id2NameMap = Optional.ofNullable(fieldResultDTO.getId2NameMap()).orElse(new HashMap<>());
        Map<String, BrowserEntity> browserMap = Optional.ofNullable(fieldResultDTO.getBrowserMap()).orElse(new HashMap<>());
        Map<String, FileObj> fileMap = Optional.ofNullable(fieldResultDTO.getFileMap()).orElse(new HashMap<>());
        List<FormDataOption> formDataOptionList = new ArrayList<>(optionIds.size());
        for (String optionId : optionIds) {
            String content = id2NameMap.get(optionId);
            if (Util.isEmpty(content)) {
                continue;
            }
            FormDataOption formDataOption = new FormDataOption();
            formDataOption.setOptionId(optionId);
            formDataOption.setContent(content);
            FileObj fileObj = fileMap.get(optionId);
            if (Util.isNotEmpty(fileObj)) {
                formDataOption.setOptionObj(fileObj);
            }
            BrowserEntity browserEntity = browserMap.get(optionId);
            if (Util.isNotEmpty(browserEntity)) {
                formDataOption.setOptionObj(browserEntity);
            }
            formDataOptionList.add(formDataOption);
        }
        return formDataOptionList;
    }

    /**
     * Collects the distinct non-empty contents of the given source field across all records,
     * splits each by the separator and removes duplicates again. Contents "1,2" and "2,3" give
     * ["1", "2", "3"].
     */
    @NotNull
    private static String[] getOptionIdsBySourceFieldData(String separator, Long sourceFieldId, Set<Map.Entry<String, List<FormDataDetail>>> entries) {
        List<FormDataDetail> allDatas = entries.stream().map(Map.Entry::getValue).filter(Util::isNotEmpty)
                .flatMap(Collection::stream).filter(s -> Objects.equals(sourceFieldId, Optional.ofNullable(s.getFormField()).orElse(new FormField()).getId())).collect(Collectors.toList());
        List<String> idList = allDatas.stream().map(FormDataDetail::getContent).filter(Util::isNotEmpty).distinct().collect(Collectors.toList());
        String[] values = idList.stream().flatMap(s -> Arrays.stream(s.split(separator))).distinct().toArray(String[]::new);
        return values;
    }

}
