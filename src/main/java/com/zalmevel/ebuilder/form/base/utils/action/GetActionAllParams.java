/*
 * Turns a URL action's parameter configuration into a map of parameter names to values taken from
 * one or more source records. The link config comes from the request, or else from the stored
 * action's url JSON. Each "params" entry becomes a UrlActionItem with a target (a form field id or
 * a fixed name) and a source (a field id or a fixed value). Source records are then loaded,
 * through populateData for vform sources, or otherwise through the DAOs and FormAPIService,
 * falling back to treating the ids as detail-table row ids. Field values are finally collected for
 * every requested id and joined with commas.
 */
package com.zalmevel.ebuilder.form.base.utils.action;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.action.POJO.UrlActionItem;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.action.BaseAction;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.entity.data.CreateDefaultValueRequest;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GetActionAllParams {
    private static final Logger log = LoggerFactory.getLogger(GetActionAllParams.class);
    @Autowired
    private ActionParseBuilder actionParseBuilder;
    @Autowired
    private PopulateData populateData;
    @Autowired
    private ActionParamsUtil actionParamsUtil;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private DataDao dataDao;
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;
    @Autowired
    private FieldDao fieldDao;
    @Autowired
    private FormAPIService formAPIService;
    @Deprecated
    public Map<String, String> getCreateDefaultValue(CreateDefaultValueRequest createDefaultValueRequest, SimpleEmployee user) {
        throw new NotImplementedException();
    }

    /**
     * Requires openSourceId to be non-null, because it is split on commas into the ids of the
     * records to read, for example "12,34" gives ["12","34"]. Returns null when no link info is
     * passed and the stored action has no usable url config.
     */
    public Map<String, String> getUrlActionParams(CreateDefaultValueRequest createDefaultValueRequest, SimpleEmployee user) {
        String openSource = createDefaultValueRequest.getOpenSource();
        String targetConditionId = createDefaultValueRequest.getTargetConditionId();
        Map<String, Object> urlObject = createDefaultValueRequest.getLinkInfo();
        String objId = createDefaultValueRequest.getObjId();
        String openSourceId = createDefaultValueRequest.getOpenSourceId();
        List<String> dataIdStrs = Arrays.stream(openSourceId.split(",")).collect(Collectors.toList());
        Obj sourceObj = objDao.selectByPrimaryKey(Util.getLongValue(objId), user.getTenantKey());
        String tableType = sourceObj.getTableType();
        String vformSourceType = sourceObj.getVformSourceType();
        // This flag picks the data path below: a vform source goes through
        // populateData.getVformDatas, and any other source goes through the id lookups and
        // FormAPIService.
        boolean sourceObjVform = "vform".equalsIgnoreCase(tableType) || "LOGIC".equals(vformSourceType);
        boolean sourceObjPhysical = "physical".equals(tableType);
        if (Util.isEmpty(urlObject)) {
            // no link info passed in: read the url config from the stored action
            BaseAction action =actionParamsUtil.getBaseActionByActionId(ActionTypeEnum.getActionType(openSource), Util.getLongValue(targetConditionId), user.getTenantKey());
            String url = Util.null2String(action.getUrl());
            if(url.isEmpty())
                return null;
            urlObject = JSONObject.parseObject(url);
            if(Util.isEmpty(urlObject)){
                return null;
            }
            // A config whose "page" entry is not a Map is not treated as a usable link, so null is
            // returned instead of an empty map.
            if (!(urlObject.get("page") instanceof Map)) {
                return null;
            }
        }
        List<String> sourceFieldIds = new ArrayList<>();//需要解析的源字段
        // Each entry keeps its target under "nameType"/"name" and its source under "type"/"value".
        List<Map<String, Object>> paramsList = (List<Map<String, Object>>) urlObject.get("params");
        List<UrlActionItem> urlActionItems = new ArrayList<>();
        for (Map<String, Object> params : paramsList) {
            UrlActionItem urlActionItem = new UrlActionItem();
            String targetFieldId = null;
            String targetType = Util.null2String(params.get("nameType"));
            String sourceType = Util.null2String(params.get("type"));
            Object nameObj = params.get("name");
            Object valueObj = params.get("value");
            // When nameType is FORMFIELDS and name is a Map, the target is the field id. When
            // nameType is empty and name is a String, the target is that fixed name. In any other
            // case the target stays null, and that null becomes the key in the result.
            if ("FORMFIELDS".equals(targetType)) {
                if (nameObj instanceof Map) {
                    Map<?, ?> nameMap = (Map<?, ?>) nameObj;

                    urlActionItem.setTargetType("field");
                    targetFieldId = Util.null2String(nameMap.get("id"));
                    urlActionItem.setTarget(targetFieldId);
                }
            } else if (Util.isEmpty(targetType) && nameObj instanceof String) {
                urlActionItem.setTargetType("fixed");
                urlActionItem.setTarget((String) nameObj);
            }
            // A field source records the field id and its compType, and adds the id to
            // sourceFieldIds so that only the referenced fields are loaded. Any item whose source
            // type is not "fixed" goes through the field lookup further down.
            if ("FORMFIELDS".equals(sourceType)) {
                if (valueObj instanceof Map) {
                    Map<?, ?> valueMap = (Map<?, ?>) valueObj;
                    Object id = valueMap.get("id");
                    urlActionItem.setSourceValue(Util.null2String(id));
                    urlActionItem.setSourceComponentKey(Util.null2String(valueMap.get("compType")));
                    sourceFieldIds.add(Util.null2String(id));
                }
                urlActionItem.setSourceType("field");
            } else if ("fixed".equals(sourceType)) {
                String valueStr = Util.null2String(valueObj);
                urlActionItem.setSourceValue(valueStr);
                urlActionItem.setSourceType("fixed");
            }
            urlActionItems.add(urlActionItem);
        }
        Map<String, List<FormDataDetail>> formDataId2DataDetailMap = new HashMap<>();
        List<? extends IField> sourceFields = actionParseBuilder.getFields(user, sourceObj, sourceObjVform, new HashSet<>(sourceFieldIds));
        Map<String, EbdfData> formDataId2SystemFieldValueMap = new HashMap<>();
        Map<Long, Long> subFormDataId2MainDataIdMap = new HashMap<>();
        Map<String, Long> dataId2FormDataIdMap = new HashMap<>();
        // Set to true only when the requested ids turned out to be detail-table row ids rather
        // than main record ids.
        boolean subFormIdIn = false;
        if (sourceObjVform) {
            formDataId2DataDetailMap.putAll(populateData.getVformDatas(dataIdStrs, user, sourceObj, sourceFields));
        } else {
            List<Long> dataIds = dataIdStrs.stream().map(Util::getLongValue).collect(Collectors.toList());
            List<Long> formDataIds = new ArrayList<>();
            List<Map<String, Long>> formDataIdByIds = new ArrayList<>();
            if (Util.isNotEmpty(dataIds)) {
                // Physical tables and other tables use different DAOs. Both return the
                // id-to-form-data-id pairs and the list of form data ids.
                if (sourceObjPhysical) {
                    formDataIdByIds = dataDao.getFormDataIdByIds4Physical(user.getTenantKey(), dataIds);
                    formDataIds = physicalTableDataDao.getFormDataIds(dataIdStrs, user.getTenantKey());
                } else {
                    formDataIdByIds = dataDao.getFormDataIdByIds(user.getTenantKey(), dataIds);
                    formDataIds = fieldDao.getFormIds(dataIdStrs, user.getTenantKey());
                }
            }
            // ids not found as main data: treat them as detail table row ids
            if(dataIdStrs.size()>0&&Util.isEmpty(formDataIds)){
                subFormIdIn = true;
                formDataIds = physicalTableDataDao.getMainDataIdsByDetailTableDataIds(dataIdStrs, user.getTenantKey());
                formDataIds = formDataIds.stream().distinct().collect(Collectors.toList());
            }
            if (formDataIds.size() > 0) {
                // A null result from the API is treated as an empty list, so the maps below simply
                // stay empty.
                List<FormData> formDataList = Optional.ofNullable(formAPIService.listFormDataContainsDataDetailsByIds(formDataIds, Util.getLongValue(sourceObj.getFormId()), user)).orElse(new ArrayList<>());
                // Keyed by the form data id as a string, so lookups use the same string form as
                // the ids. If an id appears twice, the first entry is kept.
                Map<String, List<FormDataDetail>> curDetailMap = formDataList.stream().collect(Collectors.toMap(key -> String.valueOf(key.getId()), f -> Optional.ofNullable(f.getDataDetails()).orElse(new ArrayList<>()), (pre, cur) -> pre));
                formDataId2DataDetailMap.putAll(curDetailMap);
                // For detail-row input, each detail row id is mapped to the main form data id that
                // owns it. This is how each requested row finds its record during value
                // collection.
                if(subFormIdIn){
                    for (FormData formData : formDataList) {
                        Long formDataId = formData.getId();
                        List<FormDataDetail> dataDetails = Optional.ofNullable(formData.getDataDetails()).orElse(new ArrayList<>());
                        subFormDataId2MainDataIdMap.putAll(dataDetails.stream().collect(Collectors.toMap(FormDataDetail::getRowId, s->formDataId, (pre,cur)->pre)));
                    }
                }

            }
            // Each row's "id" is turned into a string so that it matches the entries of
            // dataIdStrs. A duplicate id keeps its first formDataId.
            dataId2FormDataIdMap.putAll(formDataIdByIds.stream().collect(Collectors.toMap(m -> Util.null2String((Object) m.get("id")), n -> n.get("formDataId"), (pre, cur) -> pre)));

            populateData.systemFieldValueConstructor(sourceObj, user, dataId2FormDataIdMap, formDataId2DataDetailMap, formDataId2SystemFieldValueMap, sourceFields, sourceFieldIds, formDataIds);
        }

        // Keeps the order of the params in the config. A repeated target overwrites the earlier
        // value but keeps its original position.
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        for (UrlActionItem urlActionItem : urlActionItems) {
            String target = urlActionItem.getTarget();
            String sourceComponentKey = urlActionItem.getSourceComponentKey();
            // Multi-select and Switch sources produce their option ids instead of their text
            // content.
            Boolean optionField = ComponentKeyAndDesc.isMultiSelect(sourceComponentKey);
            String sourceValue = urlActionItem.getSourceValue();
            String resultItem;
            if ("fixed".equals(urlActionItem.getSourceType())) {
                resultItem = urlActionItem.getSourceValue();
            } else {
                // Converts the configured field id string into the Long that is compared with each
                // detail's form field id.
                Long sourceField = populateData.getSourceFieldIdByIdStr(sourceValue, sourceObjVform);
                // Copied into an effectively final local so that the lambda below can use it.
                boolean subFormIdInFinal = subFormIdIn;
                // Values are joined per record and then across records. For example, ids "12,34"
                // whose field holds "a" and "b" give "a,b". Several matching details within one
                // record are also comma-joined, in dataIndex order, with a missing index counting
                // as 0.
                resultItem = dataIdStrs.stream().map(dataIdStr -> {
                    // Maps each requested id to its main form data id, using the
                    // detail-row-to-main map when the ids were detail rows; an id with no loaded
                    // detail list gives an empty value.
                    String formDataIdStr = GetCreateDafaultValues.getFormDataIdStr(dataId2FormDataIdMap, subFormDataId2MainDataIdMap, dataIdStr);
                    List<FormDataDetail> formDataDetails = Optional.ofNullable(formDataId2DataDetailMap.get(formDataIdStr)).orElse(new ArrayList<>());
                    // When the ids are detail rows, a sub-form detail is kept only if its row id
                    // equals the requested id. Main-form details, which have no sub form, are
                    // always kept.
                    return formDataDetails.stream().filter(e -> Objects.equals(e.getFormField().getId(), sourceField))
                            .filter(e -> !subFormIdInFinal || !Util.isNotEmpty(e.getSubForm()) || Objects.equals(e.getRowId(), Util.getLongValue(dataIdStr)))
                            .sorted((a,b)->Math.toIntExact(Optional.ofNullable(a.getDataIndex()).orElse(0L) - Optional.ofNullable(b.getDataIndex()).orElse(0L)))
                            .map(e -> {
                                String tempItem;
                                // Option ids are joined with commas, and empty option ids are
                                // dropped.
                                if (optionField || ComponentKeyAndDesc.Switch.getComponentKey().equals(sourceComponentKey)) {
                                    tempItem = e.getDataOptions().stream().map(FormDataOption::getOptionId).filter(Util::isNotEmpty).collect(Collectors.joining(","));
                                } else {
                                    tempItem = e.getContent();
                                }
                                return tempItem;
                            }).collect(Collectors.joining(","));

                }).collect(Collectors.joining(","));

            }
            result.put(target, resultItem);
        }
        return result;
    }

}
