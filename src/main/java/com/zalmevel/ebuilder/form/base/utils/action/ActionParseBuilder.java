/*
 * Turns a list "open page" action into an ActionParseEntity that tells the caller which source
 * fields or fixed values fill which fields of the target form. parse takes the link configuration
 * either from the request's link info or from the action's URL JSON, decides the parse type, and
 * hands the "page" and "params" parts to getActionParseEntity. That method loads the target and
 * source modules, fills in missing component keys, and sorts each field-to-field mapping into one
 * of four main/detail combinations, plus fixed values split by main or detail target. The param
 * maps from the configuration are changed in place, because component keys are written back into
 * them before they are read.
 */
package com.zalmevel.ebuilder.form.base.utils.action;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.field.FormFieldService;
import com.zalmevel.common.form.metadata.field.SimpleFormField;
import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.action.BaseAction;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.entity.data.CreateDefaultValueRequest;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import com.zalmevel.publishkit.util.RuntimeHelper;
import com.zalmevel.teams.core.entity.IdEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

/**
 * @describe 列表打开方式生成action 解析器
 *
 */

@Component
public class ActionParseBuilder {

    /**
     * Logs only failures of the runtime-service check in parse.
     */
    private static final Logger log = LoggerFactory.getLogger(ActionParseBuilder.class);

    @Autowired
    private VformUtil vformUtil;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private FormFieldService formFieldService;

    @Autowired
    private EbFormRuntimeRPCService ebFormRuntimeRPCService;

    @Autowired
    private RuntimeHelper runtimeHelper;

    /**
     * Marker param: when a param's name and value both equal this string, getActionParseEntity
     * stops at once and returns the old-method entity.
     */
    private final String PARSE_OLD_KEY = "parse_with_old_method_True";

    /**
     * Marker param: when a param's name and value both equal this string, the parse type is forced
     * to 1 (dynamic).
     */
    private final String PARSE_NEW_KEY = "parse_with_new_method_True";

    /**
     * 解析方法
     *
     * @param user        当前用户
     * @param targetConditionId    列表视图条件id
     * @param openSource  动作类型
     * @param createDefaultValueRequest 新增请求参数
     *
     */
    @Nullable
    public ActionParseEntity parse(SimpleEmployee user, String openSource, String targetConditionId, CreateDefaultValueRequest createDefaultValueRequest, BaseAction action) {
        Map<String, Object> urlObject;
        Integer parseType = 1;
        // Link info in the request takes priority; only when it is empty is the action and its URL
        // JSON used, and parseType then comes from the action instead of the default 1.
        Map<String, Object> linkInfo = createDefaultValueRequest.getLinkInfo();
        if (Util.isEmpty(linkInfo)) {
            if(action == null){
                // The action is looked up by its type and id (targetConditionId read as a long)
                // only when the caller did not pass one.
                action = ebFormRuntimeRPCService.getBaseActionByActionId(openSource, Util.getLongValue(targetConditionId), user.getTenantKey(), createDefaultValueRequest.getOpenSourceAppId());
            }
            parseType = action.getParseType();
            String url = Util.null2String(action.getUrl());
            if (url.isEmpty()) {
                return null;
            }

            urlObject = JSONObject.parseObject(url);
            if (Util.isEmpty(urlObject)) {
                return null;
            }

            // The "page" entry must be a map, because it is cast to Map<String, String> further
            // down; any other shape ends parsing with null.
            if (!(urlObject.get("page") instanceof Map<?, ?>)) {
                return null;
            }
        }else {
            // Link info is used as is, with no check that it holds a "page" map, and parseType
            // stays at its default of 1.
            urlObject = linkInfo;
        }

        // 运行时服务下，解析类型都按动态解析处理
        try  {
            // If the runtime check throws, the error is only logged and the parseType chosen above
            // is kept.
            boolean runtimeService = runtimeHelper.isRuntimeService();
            if(runtimeService) {
                parseType = 1;
            }
        } catch (Exception e) {
            log.error("parse:error: ",e);
        }

        //动态类型为1，其他类型为非1，只处理打开布局、填入参数的逻辑，其他类型不处理
        Map<String, String> page = (Map<String, String>) urlObject.get("page");
        String pageType = Util.null2String(page.get("pageType"));
        String pageViewType = Util.null2String(page.get("pageViewType"));
        // Anything other than pageType "LAYOUT" with pageViewType "1" is parsed dynamically. It is
        // filled only when autoFillParams is the Boolean true; a string "true" does not match, so
        // null is returned.
        if (!"LAYOUT".equals(pageType) || !"1".equals(pageViewType)) {
            parseType = 1;
            //非布局打开时，根据autoFillParams决定是否自动填充数据
            boolean autoFillParams = Objects.equals(urlObject.get("autoFillParams"), true);
            if (!autoFillParams){
                return null;
            }
        }

        // Each param entry holds "nameType"/"name" for the target side and "type"/"value" for the
        // source side; with no params nothing can be mapped.
        List<Map<String, Object>> paramsList = (List<Map<String, Object>>) urlObject.get("params");
        if (Util.isEmpty(paramsList)) {
            return null;
        }
        return getActionParseEntity(user, openSource, targetConditionId, parseType, page, paramsList, createDefaultValueRequest);
    }

    @NotNull
    private ActionParseEntity getActionParseEntity(SimpleEmployee user, String openSource, String targetConditionId, Integer parseType, Map<String, String> page, List<Map<String, Object>> paramsList, CreateDefaultValueRequest createDefaultValueRequest) {
        //目标模块
        Long targetObjId = getObjId(page, createDefaultValueRequest);
        Obj targetObj = objDao.selectByPrimaryKey(targetObjId, user.getTenantKey());
        // Fails fast with an IllegalArgumentException when the target module id from the page or
        // request has no module for this tenant.
        Assert.notNull(targetObj, "open new page , module not find:" + targetObjId + " please reset config");

        //来源模块
        Obj sourceObj = getObjByActionId(createDefaultValueRequest, ActionTypeEnum.getActionType(openSource), Util.getLongValue(targetConditionId), user.getTenantKey());
        Assert.notNull(sourceObj, "open new page , targetConditionId source module not find:" + targetConditionId + " please reset config");
        // The source counts as a virtual form when VformUtil says so or when its table type is
        // "vform", which getObjByActionId sets for dataset-based requests.
        boolean isSourceVform = vformUtil.checkVformByObjId(sourceObj.getId(), user.getTenantKey()) || "vform".equals(sourceObj.getTableType());

        //目标明细ID映射：明细1-> 明细1，明细2-> 明细2
        Map<Long, Long> targetSubFormId2SourceSubFormIdMap = new HashMap<>();

        //目标字段ID到来源字段ID映射：字段1-> 字段2，字段3-> 字段4
        Map<Long, String> refRawMap = new HashMap<>();

        //固定值：目标字段ID-> 值
        Map<Long, String> fixRefMap = new HashMap<>();

        // Keyed by target field id, plus "_" and the source field id when there is one, with the
        // target component key as value, for pairs whose component keys differ. Example: target
        // 101 from source "202" gives key "101_202"; a fixed value for target 101 gives key "101".
        Map<String, String> needSourceFieldType = new HashMap<>();

        //目标字段id集合
        List<Long> targetFieldIds = new ArrayList<>();

        //参数包装，用于替换固定值中的占位符
        Map<String, Object> paramWrapper = Optional.ofNullable(createDefaultValueRequest.getParamWrapper()).orElse(new HashMap<>());
        // If this lookup returns null, the id set below is empty and every form-field target given
        // as a map is skipped.
        List<SimpleFormField> allTargetFields = formFieldService.listSimpleFieldsByFormId(Util.getLongValue(targetObj.getFormId()), null, user);
        //所有目标字段id，用于跳过已不存在的字段
        Set<Long> allTargetFieldIds = Optional.ofNullable(allTargetFields).orElse(Collections.emptyList()).stream().map(SimpleFormField::getId).collect(Collectors.toSet());

        //选定字段的componentKey为空时，先查询字段补全componentKey
        fixParamsForWithoutComponentKey(user, paramsList, sourceObj, targetObj, isSourceVform);

        // Must run after fixParamsForWithoutComponentKey, since it reads the "compType" values
        // that method writes back into the param maps.
        for (Map<String, Object> params : paramsList) {
            Long targetFieldId = null;
            String sourceFieldId = null;

            String targetType = Util.null2String(params.get("nameType"));
            String sourceType = Util.null2String(params.get("type"));
            String targetComponentKey = "";
            String sourceComponentKey = "";

            //新旧动作解析兼容
            Object nameObj = params.get("name");
            Object valueObj = params.get("value");
            if (PARSE_OLD_KEY.equals(nameObj) && PARSE_OLD_KEY.equals(valueObj)) {
                // Returns mid-loop, so anything collected from earlier params is dropped.
                return new ActionParseEntity(true);
            }
            if (PARSE_NEW_KEY.equals(nameObj) && PARSE_NEW_KEY.equals(valueObj)) {
                // Overrides the action's parse type, so the parseType check after the loop passes
                // even for a non-dynamic action.
                parseType = 1;
            }

            //目标是表单字段
            if ("FORMFIELDS".equals(targetType)) {
                if (nameObj instanceof Map<?, ?>) {
                    Map<?, ?> nameMap = (Map<?, ?>) nameObj;
                    targetFieldId = Util.getLongValue(nameMap.get("id"));
                    //字段已不存在于目标表单中，跳过
                    if (!allTargetFieldIds.contains(targetFieldId)) {
                        continue;
                    }
                    targetFieldIds.add(targetFieldId);
                    targetComponentKey = Util.null2String(nameMap.get("compType"));
                }

                //来源是表单字段
                if ("FORMFIELDS".equals(sourceType)) {
                    if (valueObj instanceof Map<?, ?>) {
                        Map<?, ?> valueMap = (Map<?, ?>) valueObj;
                        sourceFieldId = Util.null2String(valueMap.get("id"));
                        sourceComponentKey = Util.null2String(valueMap.get("compType"));
                    }

                    // The first mapping for a target field wins; later params naming the same
                    // target field do not replace it.
                    if (Util.isEmpty(refRawMap.get(targetFieldId))) {
                        refRawMap.put(targetFieldId, sourceFieldId);
                    }
                }

                //来源是固定值
                else if ("fixed".equals(sourceType)) {
                    if (Util.isEmpty(fixRefMap.get(targetFieldId))) {
                        String valueStr = Util.null2String(valueObj);
                        if (valueStr.startsWith("{") && valueStr.endsWith("}")) {
                            // A value written as "{key}" is looked up in the param wrapper. For
                            // example, "{userId}" reads paramWrapper.get("userId"). If no
                            // non-empty value is found, the literal text with braces is kept.
                            Object param = paramWrapper.get(valueStr.substring(1, valueStr.length() - 1));
                            if (Util.isNotEmpty(param)) {
                                valueStr = Util.null2String(param);
                            }
                        }
                        fixRefMap.put(targetFieldId, valueStr);
                    }
                }

                // Runs for fixed values too, where the source key stays "" and the target's key is
                // recorded whenever it is non-empty.
                if (!Objects.equals(sourceComponentKey, targetComponentKey)) {
                    String keySuffix = Util.isEmpty(sourceFieldId) ? "" : "_" + sourceFieldId;
                    String needkey = targetFieldId + keySuffix;
                    needSourceFieldType.put(needkey, targetComponentKey);
                }
            }
        }

        // Null or sub-1 parse types get the same old-method entity as the marker param, so no
        // field lists are built.
        if (Util.isEmpty(parseType) || parseType < 1) {
            return new ActionParseEntity(true);
        }

        Set<String> sourceFieldIdSet = new HashSet<>(refRawMap.values());

        //来源字段集合，包含明细数据ID字段
        List<? extends IField> sourceFields = getFields(user, sourceObj, isSourceVform, sourceFieldIdSet);
        //目标字段集合
        List<FormField> targetFields = Optional.ofNullable(formFieldService.getFieldByIds(targetFieldIds, 0, user)).orElse(new ArrayList<>());

        //排序目标字段
        sortTargetField(targetFieldIds, targetFields);

        //目标字段ID与目标字段对象映射map
        Map<Long, FormField> targetFieldId2FileMap = targetFields.stream().collect(Collectors.toMap(IdEntity::getId, s -> s, (pre, cur) -> pre));
        //来源字段ID与来源字段对象映射map
        Map<String, IField> sourceFieldId2FieldMap = getSourceFieldId2FieldMap(sourceFields);

        //主-主(M-M)：主表数据填充主表
        LinkedHashMap<Long, String> mmRefMap = new LinkedHashMap<>(refRawMap.size());
        //目标主表、来源明细(M-D)：明细数据填充主表
        LinkedHashMap<Long, String> mdRefMap = new LinkedHashMap<>(refRawMap.size());
        //目标明细、来源主表(D-M)：主表数据填充明细表
        LinkedHashMap<Long, String> dmRefMap = new LinkedHashMap<>(refRawMap.size());
        //明-明(D-D)：明细数据填充明细表
        LinkedHashMap<Long, String> ddRefMap = new LinkedHashMap<>(refRawMap.size());
        //默认值填充主表
        LinkedHashMap<Long, String> mFixRefMap = new LinkedHashMap<>(fixRefMap.size());
        //默认值填充明细表
        LinkedHashMap<Long, String> dFixRefMap = new LinkedHashMap<>(fixRefMap.size());

        //遍历默认值项主、从表id映射
        for (Map.Entry<Long, String> entry : fixRefMap.entrySet()) {
            // A fixed value whose target field was not loaded falls back to an empty FormField
            // without a subform, so it is filed under the main table.
            FormField targetField = targetFieldId2FileMap.getOrDefault(entry.getKey(), new FormField());
            //按目标字段是否属于明细表区分
            if (Util.isEmpty(targetField.getSubForm())) {
                mFixRefMap.put(entry.getKey(), entry.getValue());
            } else {
                dFixRefMap.put(entry.getKey(), entry.getValue());
            }
        }

        //遍历字段关系项主、从表id映射
        for (Map.Entry<Long, String> item : refRawMap.entrySet()) {
            Long targetFieldId = item.getKey();
            String sourceFieldId = item.getValue();

            FormField targetField = targetFieldId2FileMap.getOrDefault(targetFieldId, new FormField());
            Long targetSubFormId = Optional.ofNullable(targetField.getSubForm()).orElse(new SubForm()).getId();
            // Source ids are looked up as strings, so detail-data-id fields must match the
            // composite keys built in getSourceFieldId2FieldMap.
            Long sourceSubFormId = Optional.ofNullable(sourceFieldId2FieldMap.get(sourceFieldId)).orElse(new Field()).getSubFormId();
            if (Util.isEmpty(sourceSubFormId)) {
                sourceSubFormId = getSubFormIdByDetailSystemField(isSourceVform, sourceFieldId);
            }

            // The first source subform seen for a target subform is fixed as its partner; this
            // pairing decides below which detail-to-detail mappings are kept.
            if (Util.isNotEmpty(targetSubFormId)) {
                if (Util.isEmpty(sourceSubFormId)) {
                    sourceSubFormId = getSubFormIdByDetailSystemField(isSourceVform, sourceFieldId);
                }
                if (Util.isNotEmpty(sourceSubFormId)) {
                    if (Util.isEmpty(targetSubFormId2SourceSubFormIdMap.get(targetSubFormId))) {
                        targetSubFormId2SourceSubFormIdMap.put(targetSubFormId, sourceSubFormId);
                    }
                }
            }

            //目标是主字段
            if (Util.isEmpty(targetSubFormId)) {
                //主字段 -> 主字段
                if (Util.isEmpty(sourceSubFormId)) {
                    mmRefMap.put(targetFieldId, sourceFieldId);
                } else {
                    //明细 -> 主字段
                    mdRefMap.put(targetFieldId, sourceFieldId);
                }
            } else {
                //来源是主字段
                if (Util.isEmpty(sourceSubFormId)) {
                    dmRefMap.put(targetFieldId, sourceFieldId);
                }
                //来源是对应明细
                else if (Objects.equals(targetSubFormId2SourceSubFormIdMap.get(targetSubFormId), sourceSubFormId)) {
                    ddRefMap.put(targetFieldId, sourceFieldId);
                }
            }
        }

        //来源明细子表id与目标明细子表id映射
        Map<Long, List<Long>> sourceSubFormId2TargetSubFormIdsMap = getSourceSubFormId2TargetSubFormIdsMap(targetSubFormId2SourceSubFormIdMap);

        Map<Long, FormField> targetFieldMap = targetFields.stream().collect(Collectors.toMap(IdEntity::getId, s -> s, (pre, cur) -> pre));
        return new ActionParseEntity(targetObj, sourceObj, targetFields, targetFieldMap, sourceFieldId2FieldMap, targetSubFormId2SourceSubFormIdMap,
                sourceSubFormId2TargetSubFormIdsMap, ddRefMap, dmRefMap, mdRefMap, mmRefMap, mFixRefMap, dFixRefMap, needSourceFieldType, false);
    }

    /**
     * Runs in two passes. The first collects ids of target and source fields whose "compType" is
     * empty. Each side is then loaded with one batch query, always through the non-virtual-form
     * path. The second pass writes the found component keys back into the same param maps.
     */
    private void fixParamsForWithoutComponentKey(SimpleEmployee user, List<Map<String, Object>> paramsList, Obj sourceObj, Obj targetObj, boolean isSourceVform) {
        Set<String> preTargetField = new HashSet<>();
        Set<String> preSourceField = new HashSet<>();

        for (Map<String, Object> params : paramsList) {
            String targetType = Util.null2String(params.get("nameType"));
            String sourceType = Util.null2String(params.get("type"));

            // 目标是表单字段
            if ("FORMFIELDS".equals(targetType)) {
                Object nameObj = params.get("name");
                putNeedQueryField(preTargetField, nameObj);

            }

            if ("FORMFIELDS".equals(sourceType)) {
                Object valueObj = params.get("value");
                putNeedQueryField(preSourceField, valueObj);
            }
        }
        if (Util.isNotEmpty(preTargetField) || Util.isNotEmpty(preSourceField)) {
            // Duplicate field ids keep the first field, and no query is made for a side with
            // nothing missing.
            Map<Long, IField> preTargetFieldMap = Util.isNotEmpty(preTargetField) ? getFields(user, targetObj, false, preTargetField).stream().collect(Collectors.toMap(IField::getId, Function.identity(), (pre, cur) -> pre)) : new HashMap<>();
            Map<Long, IField> preSourceFieldMap = Util.isNotEmpty(preSourceField) ? getFields(user, sourceObj, false, preSourceField).stream().collect(Collectors.toMap(IField::getId, Function.identity(), (pre, cur) -> pre)) : new HashMap<>();

            for (Map<String, Object> params : paramsList) {
                String targetType = Util.null2String(params.get("nameType"));
                String sourceType = Util.null2String(params.get("type"));
                // 目标是表单字段
                if ("FORMFIELDS".equals(targetType)) {
                    Object nameObj = params.get("name");
                    resetComponentKey(preTargetFieldMap, nameObj);
                }

                if ("FORMFIELDS".equals(sourceType)) {
                    Object valueObj = params.get("value");
                    resetComponentKey(preSourceFieldMap, valueObj);
                }
            }
        }
    }

    /**
     * Only fills "compType" when it is empty. An id not found in the map gets whatever component
     * key a new Field holds.
     */
    private void resetComponentKey(Map<Long, IField> preFieldMap, Object valueObj) {
        if (valueObj instanceof Map<?, ?>) {
            Map<String, Object> valueMap = (Map<String, Object>) valueObj;
            Long sourceFieldId = Util.getLongValue(valueMap.get("id"));
            String sourceComponentKey = Util.null2String(valueMap.get("compType"));
            if (Util.isEmpty(sourceComponentKey)) {
                valueMap.put("compType", Optional.ofNullable(preFieldMap.get(sourceFieldId)).orElse(new Field()).getComponentKey());
            }
        }
    }

    /**
     * Collects the field id as a string only when the entry is a map with an empty "compType";
     * entries of other shapes are ignored.
     */
    private void putNeedQueryField(Set<String> preField, Object nameObj) {
        if (nameObj instanceof Map<?, ?>) {
            Map<?, ?> nameMap = (Map<?, ?>) nameObj;
            String fieldId = Util.null2String(nameMap.get("id"));
            String componentKey = Util.null2String(nameMap.get("compType"));
            if (Util.isEmpty(componentKey)) {
                preField.add(fieldId);
            }
        }
    }

    @NotNull
    private static Map<Long, List<Long>> getSourceSubFormId2TargetSubFormIdsMap(Map<Long, Long> targetSubFormId2SourceSubFormIdMap) {
        //来源明细子表ID到目标明细子表ID列表的映射 {明细1: 明细1, 明细2: 明细1}->{明细1: [明细1, 明细2]}
        Map<Long, List<Long>> sourceSubFormId2TargetSubFormIdsMap = new HashMap<>();
        for (Map.Entry<Long, Long> entry : targetSubFormId2SourceSubFormIdMap.entrySet()) {
            Long originalKey = entry.getKey();
            Long originalValue = entry.getValue();
            // 如果不存在，新建一个列表，并添加 originalKey
            sourceSubFormId2TargetSubFormIdsMap.computeIfAbsent(originalValue, k -> new ArrayList<>()).add(originalKey);
        }
        return sourceSubFormId2TargetSubFormIdsMap;
    }

    /**
     * Keys are field ids as strings, except detail-data-id fields. Those share one field id across
     * subforms, so their key is the field id followed directly by the subform id. Without this
     * they would collide and only the first would be kept.
     */
    private static Map<String, IField> getSourceFieldId2FieldMap(List<? extends IField> sourceFields) {
        return sourceFields.stream().collect(Collectors.toMap(key -> {
            Long subFormId = key.getSubFormId();
            Long sourceFieldId = key.getId();
            if (SystemFieldEnum.mxid.getFieldId().equals(sourceFieldId)) {
                //明细数据ID字段以字段ID拼接明细表ID作为键
                return sourceFieldId + "" + subFormId;
            }
            return Util.null2String(sourceFieldId);
        }, s -> s, (pre, next) -> pre));
    }

    /**
     * Each field is sorted by its position in targetFieldIds. Example: ids [30, 10, 20] give
     * indexes 30→0, 10→1, 20→2, so the fields sort as 30, 10, 20. A field whose id is not in the
     * list gets -1 and sorts first.
     */
    private static void sortTargetField(List<Long> targetFieldIds, List<FormField> targetFields) {
        //排序目标字段
        HashMap<Long, Integer> indexMap = new HashMap<>(targetFields.size());
        int i = 0;
        for (Long targetId : targetFieldIds) {
            indexMap.put(targetId, i++);
        }
        targetFields.sort(Comparator.comparingInt(item -> indexMap.getOrDefault(item.getId(), -1)));
    }

    /**
     * For virtual forms all fields are read and then filtered to the requested ids, and any field
     * named "id" (ignoring case) is always kept. Other modules delegate to
     * getAllFieldContainsDetailDataId.
     */
    public List<? extends IField> getFields(SimpleEmployee user, Obj obj, boolean isVform, Set<String> fieldIdSet) {
        List<? extends IField> sourceFields;
        //所有来源字段
        if (isVform) {
            sourceFields = Optional.ofNullable(vformUtil.getVformFields(obj)).orElse(new ArrayList<>());
            sourceFields = sourceFields.stream().filter(s -> fieldIdSet.contains(Util.null2String(s.getId())) || s.getName().equalsIgnoreCase("id")).collect(Collectors.toList());
        } else {
            sourceFields = getAllFieldContainsDetailDataId(obj.getId(), fieldIdSet, user, obj.getAppId());
        }
        return sourceFields;
    }


    /**
     * Overwrites the component key of the id, detail-data-id, name, create-time and update-time
     * system fields with a number, text or date component key, whatever the loaded value was.
     */
    private static void populateSystemFieldComponentKey(List<? extends IField> sourceFields) {
        for (IField sourceField : sourceFields) {
            Long sourceFieldId = sourceField.getId();
            if (SystemFieldEnum.id.getFieldId().equals(sourceFieldId) || SystemFieldEnum.mxid.getFieldId().equals(sourceFieldId)) {
                sourceField.setComponentKey(ComponentKeyAndDesc.NumberComponent.getComponentKey());
            }
            if (SystemFieldEnum.name.getFieldId().equals(sourceFieldId)) {
                sourceField.setComponentKey(ComponentKeyAndDesc.Text.getComponentKey());
            }
            if (SystemFieldEnum.create_time.getFieldId().equals(sourceFieldId) || SystemFieldEnum.update_time.getFieldId().equals(sourceFieldId)) {
                sourceField.setComponentKey(ComponentKeyAndDesc.DateComponent.getComponentKey());
            }
        }
    }


    /**
     * An empty id set returns a new empty list without any remote call.
     */
    private List<Field> getAllFieldContainsDetailDataId(Long sourceObjId, @NotNull Set<String> sourceFieldIdSet, SimpleEmployee user, Long appId) {
        if (Util.isEmpty(sourceFieldIdSet)) {
            return new ArrayList<>();
        }

        // Ids starting with "-5" are taken as detail-data-id fields and are not sent to the remote
        // lookup; all other ids are parsed to longs and fetched.
        Map<Boolean, List<String>> isSubDataIdFieldMap = sourceFieldIdSet.stream().collect(Collectors.partitioningBy(s -> Util.null2String(s).startsWith("-5")));
        List<Long> sourceFieldIds = new ArrayList<>(isSubDataIdFieldMap.get(false)).stream().map(Util::getLongValue).collect(Collectors.toList());

        //获取来源模块字段(主表字段和系统字段)
        List<Field> sourceFields = ebFormRuntimeRPCService.getAllFieldContainsDetailDataId(sourceObjId, sourceFieldIds, user, appId);
        // 明细数据ID字段没有对应的字段对象，自行创建
        List<String> detailFieldIdList = isSubDataIdFieldMap.get(true);
        for (String detailFieldId : detailFieldIdList) {
            Field field = new Field(SystemFieldEnum.mxid.getFieldId(), SystemFieldEnum.mxid.getFieldName(), SystemFieldEnum.mxid.getShowName(), SystemFieldEnum.mxid.getType());
            // The subform id is the text after the first two characters. Example: "-5123" gives
            // subform id 123.
            field.setSubFormId(Util.getLongValue(detailFieldId.substring(2)));
            sourceFields.add(field);
        }

        //补全系统字段ID类型：数字，名称类型：文本，创建时间、更新时间：日期
        populateSystemFieldComponentKey(sourceFields);

        return sourceFields;
    }

    /**
     * Returns null for virtual forms and for ids that do not start with the detail-data-id field's
     * id. Otherwise the text after the first two characters becomes the subform id.
     */
    private static Long getSubFormIdByDetailSystemField(boolean isSourceVform, String sourceFieldId) {
        Long sourceSubFormId = null;
        String sourceFieldStr = Util.null2String(sourceFieldId);
        String mxidStr = SystemFieldEnum.mxid.getFieldId().toString();
        //非虚拟表单时，从明细数据ID字段中解析明细表ID
        if (!isSourceVform && sourceFieldStr.startsWith(mxidStr)) {
            sourceSubFormId = Util.getLongValue(sourceFieldStr.substring(2));
        }
        return sourceSubFormId;
    }


    /**
     * A pageId with "/" is read as type/id, and only type "1" yields an id: "1/123" gives 123,
     * while "2/123" gives null. Without "/", the part after the first "_" in parentId is used:
     * "x_456" gives 456. When both give nothing, the request's objId is used.
     */
    private static Long getObjId(Map<String, String> page, CreateDefaultValueRequest createDefaultValueRequest) {
        Long objId = null;
        String pageId = Util.null2String(page.get("pageId"));
        if (pageId.contains("/")) {
            String[] s = pageId.split("/");
            if ("1".equals(s[0])) {
                objId = Util.getLongValue(s[1], null);
            }
        } else {
            String parentId = page.get("parentId");
            if (Util.isNotEmpty(parentId)) {
                String[] s = parentId.split("_");
                if (s.length > 1) {
                    parentId = s[1];
                    objId = Util.getLongValue(parentId);
                }
            }
        }

        // 未从页面配置中解析到时，取请求中的模块id
        if (Util.isEmpty(objId)) {
            objId = Util.getLongValue(createDefaultValueRequest.getObjId());
        }
        return objId;
    }


    /**
     * With no dataset the module is fetched remotely by action type and id. With a dataset a
     * virtual-form Obj is built from its type, groupId, id and appId. isPhysical becomes 1 only
     * for the Boolean true.
     */
    public Obj getObjByActionId(CreateDefaultValueRequest createDefaultValueRequest, ActionTypeEnum type, Long actionId, String tenantKey) {
        Map<String, Object> dataset = createDefaultValueRequest.getDataset();
        Obj obj;
        // 请求携带数据集时，按虚拟表单构造模块对象
        if (Util.isEmpty(dataset)) {
            obj = ebFormRuntimeRPCService.getObjByActionId(type.name(), actionId, tenantKey, createDefaultValueRequest.getOpenSourceAppId());
        } else {
            obj = new Obj();
            obj.setVformSourceType(Util.null2String(dataset.get("type")));
            obj.setVformGroupId(Util.null2String(dataset.get("groupId")));
            obj.setVformSourceId(Util.null2String(dataset.get("id")));
            obj.setAppId(Util.getLongValue(dataset.get("appId")));
            obj.setVformAppId(Util.getLongValue(dataset.get("appId")));
            obj.setVformIsPhysical(Objects.equals(dataset.get("isPhysical"), true) ? 1 : 0);
            obj.setTableType("vform");
        }
        return obj;
    }

    /**
     * 解析方法
     *
     * @param user        当前用户
     * @param targetConditionId    列表视图条件id
     * @param openSource  打开或新增页面
     * @deprecated 弃用
     */
    @Deprecated
    public ActionParseEntity parse(SimpleEmployee user, String openSource, String targetConditionId) {
       // Returns null for every input.
       return null;
    }

    /**
     * 解析方法
     *
     * @param user        当前用户
     * @param targetConditionId    列表视图条件id
     * @param openSource  打开或新增页面
     * @param createDefaultValueRequest 新增请求参数
     * @deprecated 弃用
     */
    @Deprecated
    public ActionParseEntity parse(SimpleEmployee user, String openSource, String targetConditionId, CreateDefaultValueRequest createDefaultValueRequest) {
        // Returns null for every input; callers get results only from the overload that takes a
        // BaseAction.
        return null;
    }


}
