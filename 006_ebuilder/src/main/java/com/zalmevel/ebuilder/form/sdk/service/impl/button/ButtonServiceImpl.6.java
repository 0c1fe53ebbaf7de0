package com.zalmevel.ebuilder.form.sdk.service.impl.button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.SerializationUtils;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.common.form.metadata.subform.SubFormService;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonWithAction;
import com.zalmevel.ebuilder.form.base.entity.link.LinkParam;
import com.zalmevel.ebuilder.form.base.entity.link.LinkParamConfigEntity;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.ComplexFieldHelper;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.base.utils.action.ActionParamsUtil;
import com.zalmevel.ebuilder.form.base.utils.action.ActionTypeEnum;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.action.BaseAction;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.data.utils.LinkParamUtil;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonActionDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.form.tag.BatchTagUtil;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@AopClass
public class ButtonServiceImpl implements ButtonService, MultilangSetService {

    @Autowired
    private ButtonDao buttonDao;
    @Autowired
    private ButtonActionDao buttonActionDao;
    @Autowired
    private FieldsUtil fieldsUtil;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private DataDao dataDao;
    @Autowired
    private ComplexFieldHelper complexFieldHelper;
    @Autowired
    private VformUtil vformUtil;

    @Autowired
    private LinkParamUtil linkParamUtil;

    @Autowired
    private DataService dataService;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Autowired
    private ActionParamsUtil actionParamsUtil;

    @Autowired
    private SubFormService subFormService;

    /**
     * Fields with these component keys keep no merged value when several rows are selected.
     */
    public static List<String> SimpleComponentKey = Arrays.asList(new String[]{"NumberComponent", "Money",
            "DateComponent", "TimeComponent", "Email", "Raty"});

    // 这些类不需要校验
    private boolean shouldSkipCheck(String javafileaddress) {
        if (!"com.zalmevel.ebuilder.form.action.component.ComponentAction".equals(javafileaddress)
                && !"com.zalmevel.ebuilder.form.action.contract.ContractBookmarkAction".equals(javafileaddress)
                && !"com.zalmevel.ebuilder.form.customjavacode.CustomTipsDemoCode".equals(javafileaddress)
                && !"com.zalmevel.ebuilder.form.customjavacode.SyscAreaField".equals(javafileaddress)) {
            return false;
        }
        return true;
    }


    @Override
    public Map<String, Object> getAssociationParams(String openSourceId, String targetConditionId, Map<String, Object> result, SimpleEmployee user, Long objId,
                                                    boolean isAdvancedView) {
        return getAssociationParams(openSourceId, targetConditionId, result, user, objId, isAdvancedView, new HashMap());
    }


    @Override
    public Map<String, Object> getAssociationParams(String openSourceId, String targetConditionId, Map<String, Object> result, SimpleEmployee user, Long objId, boolean isAdvancedView,
                                                    Map<String, Object> extraMap) {
        ButtonAction action = buttonActionDao.getActionById(Util.getLongValue(targetConditionId), user.getTenantKey());
        String url = Util.null2String(action.getUrl());
        Long buttonId = action.getButtonId();
        Button button = buttonDao.selectButtonById(Util.null2String(buttonId), user.getTenantKey());
        Long rightObjId = button.getObjId();


        // Every comma-separated id is resolved through the same button URL. An empty openSourceId
        // still yields one entry, an empty string, which is parsed by Util.getLongValue.
        List<String> openSourceIdList = Arrays.asList(openSourceId.split(","));
        Map<String, Object> dataParams = new HashMap<>();
        for (String dataId : openSourceIdList) {

            LinkParamConfigEntity linkParamConfig = new LinkParamConfigEntity(Util.getLongValue(dataId), objId, rightObjId);
            linkParamConfig.setAdvancedView(isAdvancedView);
            List<LinkParam> linkParamList = linkParamUtil.getLinkParamsByButtonUrl(url, user);
            // 剔除根以外的字段
            if (Util.isNotEmpty(extraMap.get("rootField"))) {
                Long rootField = Util.getLongValue(Util.null2String(extraMap.get("rootField")));
                linkParamList = complexFieldHelper.handleRootId(linkParamList, rootField);
            }
            linkParamConfig.setLinkParamsList(linkParamList);
            linkParamConfig = linkParamUtil.getLinkParamConfigByParamList(linkParamConfig, user);
            Map<String, Object> result1 = fieldsUtil.getListFilterDefault(linkParamConfig, user, objId);
            /*
             * 当一个按钮选中多个表单数据的时候，此时会将多个表单参数合并为一个
             * 简单类型字段（数字、金额、日期、时间、邮箱、评分）不参与合并
             */
            if (openSourceIdList.size() > 1) {
                Map<String, String> leftShowNameMap2 = linkParamConfig.getLeftShowNameMap2();
                Map<String, IField> leftFieldMap2 = linkParamConfig.getLeftFieldMap2();
                // This holds display names, not field ids, because the keys of result1 are matched
                // against leftShowNameMap2 values. Simple-type fields keep no merged value at all
                // across rows: their keys are skipped entirely.
                List<String> simpleFieldIds = new ArrayList<>();
                for (LinkParam linkParam : linkParamList) {
                    String fieldId = Util.null2String(linkParam.getName());
                    IField leftField = Optional.ofNullable(leftFieldMap2.get(fieldId)).orElse(new Field());
                    String componentKey = Util.null2String(leftField.getComponentKey());
                    if (SimpleComponentKey.contains(componentKey)) {
                        String fieldName = Util.null2String(leftShowNameMap2.get(fieldId));
                        simpleFieldIds.add(fieldName);
                    }
                }
                // With several source rows selected, each key's values are merged across the rows.
                // List values are appended into the first list that was stored, so that list grows
                // in place. For Map values the last row wins. Other values are joined as
                // "newer,older", but only when a value is already held; an empty earlier value is
                // never replaced by a later one.
                for (String key : result1.keySet()) {
                    if (!simpleFieldIds.contains(key)) {

                        if (!dataParams.containsKey(key)) {
                            dataParams.put(key, result1.get(key));
                        } else if (result1.get(key) instanceof List && dataParams.get(key) instanceof List) {
                            List<Object> resultData = (List<Object>) result1.get(key);
                            List<Object> allData = (List<Object>) dataParams.get(key);
                            allData.addAll(resultData);
                        } else if (result1.get(key) instanceof java.util.Map && dataParams.get(key) instanceof java.util.Map) {
                            dataParams.put(key, result1.get(key));
                        } else {
                            String resultData = Util.null2String(result1.get(key));
                            if (Util.isNotEmpty(dataParams.get(key))) {
                                String allData = Util.null2String(dataParams.get(key));
                                dataParams.put(key, resultData + "," + allData);
                            }
                        }
                    }
                }

            } else {
                // With a single selected id, the row's parameters are copied as they are, with no
                // merge rules applied.
                dataParams.putAll(result1);
            }
        }

        // Merged row parameters overwrite any entries with the same key already in the caller's
        // result map, and the same map is returned.
        result.putAll(dataParams);
        fieldsUtil.addAppIdParams(objId, null, user.getTenantKey(), result);
        return result;

    }

    @Override
    public List<ButtonAction> getButtonAction(Long objId, String buttonKey, SimpleEmployee user) {
        Button button = buttonDao.getSysButtonById(objId, buttonKey, user.getTenantKey());
        Long buttonId = button.getId();
        List<ButtonAction> actions = Optional.ofNullable(buttonActionDao.getList(buttonId, user.getTenantKey())).orElse(
                new ArrayList<>());
        return actions;
    }

    @Override
    public List<ButtonWithAction> handlerListParams(Long id, List<ButtonWithAction> buttons, String tenantKey, int openType) {
        return this.handlerListParams(id, buttons, tenantKey, openType, null, null);
    }

    @Override
    public List<ButtonWithAction> handlerListParams(Long id, List<ButtonWithAction> buttons, String tenantKey, int openType, List<Map<String, Object>> datasByDataIds,
                                                    Map<String, ? extends IField> objFieldsMap) {
        return this.handlerListParams(id, buttons, tenantKey, openType, datasByDataIds, objFieldsMap, false, null);
    }

    @Override
    public List<ButtonWithAction> handlerListParams(Long id, List<ButtonWithAction> buttons, String tenantKey, int openType, List<Map<String, Object>> datasByDataIds,
                                                    Map<String, ? extends IField> objFieldsMap, boolean isPhysical, Map<String, String> fieldDbNameMap) {
        // Buttons are deep-copied by serialization, so setting the resolved actions never changes
        // the caller's buttons. ButtonWithAction and everything it holds must therefore be
        // Serializable.
        List<ButtonWithAction> buttonsNew = new ArrayList<>(buttons.size());
        for (ButtonWithAction button : buttons) {
            buttonsNew.add((ButtonWithAction) SerializationUtils.clone(button));
        }
        for (ButtonWithAction button : buttonsNew) {
            List<ButtonAction> actions = button.getActions();
            // The row whose "id" string equals the given id is used. If no row matches, an empty
            // map is used, and a null or empty list gives an empty map too. Only the first match
            // is taken.
            Map<String, Object> dataByDataId = Util.isEmpty(datasByDataIds) ? Collections.emptyMap() : datasByDataIds.stream()
                    .filter(data -> Objects.equals(Util.null2String(data.get("id")), Util.null2String(id)))
                    .findFirst()
                    .orElse(new HashMap<>());
            // The raw-list casts bridge the util's generic types; it is expected to return
            // ButtonAction instances.
            actions = (List<ButtonAction>) (List) actionParamsUtil.handlerActionParams(id, (List) actions, dataByDataId, objFieldsMap, openType, fieldDbNameMap);
            button.setActions(actions);
        }
        return buttonsNew;
    }


    @Override
    public Map getActionParamsByActionId(String dataId, Long actionId, String type, SimpleEmployee user, Long objId) {
        Map<String, Object> resultMap = new LinkedHashMap<>();
        //添加appId
        fieldsUtil.addAppIdParams(objId, null, user.getTenantKey(), resultMap);

        BaseAction baseAction = actionParamsUtil.getBaseActionByActionId(ActionTypeEnum.getActionType(type), actionId, user.getTenantKey());
        if (baseAction == null) {
            return resultMap;
        }
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        List<Field> fields = fieldPublicDao.getFieldsByObjId(obj.getId(), user);
        // Collectors.toMap throws on duplicate field ids, so each field id must be unique within
        // the object.
        Map<Long, Field> sourceFieldsMap = fields.stream().collect(Collectors.toMap(BaseEntity::getId, e -> e));

        Map<String, Object> dataInfo = new HashMap<>();
        Long formDataId = -1L;
        boolean isVform = Util.isNotEmpty(objId) && VformUtil.checkVformByObj(obj);
        //获取用到的字段
        Set<String> fieldIds = getFieldIdsOrSetResult(dataId, user, resultMap, baseAction, obj, null, null, isVform, true, sourceFieldsMap, type);
        if (isVform) {
            dataInfo = vformUtil.getDataById(obj, dataId);
        } else {
            // For non-vform objects, the id is used only when Util.validId accepts it. Otherwise
            // dataInfo stays empty and formDataId stays -1.
            EbdfData ebdfData = Util.validId(Util.getLongValue(dataId)) ? dataDao.getSystemFieldValueById(Util.getLongValue(dataId), user.getTenantKey()) : null;
            if (Util.isNotEmpty(ebdfData)) {
                formDataId = ebdfData.getFormDataId();
                Map<String, String> dataInfoByFormDataId = dataService.getDataInfoByFormDataId(Util.getLongValue(dataId), formDataId, fieldIds, user, ebdfData);
                dataInfo.putAll(dataInfoByFormDataId);
            }
        }
        //设置参数
        getFieldIdsOrSetResult(dataId, user, resultMap, baseAction, obj, dataInfo, formDataId, isVform, false, sourceFieldsMap, type);
        return resultMap;
    }


    /**
     * 获取动作参数并且获取fieldIds 或者 设置参数
     *
     * @param dataId        数据id
     * @param user          当前用户
     * @param resultMap     结果
     * @param baseAction    动作
     * @param sourceObj     当前表单
     * @param dataInfo      数据信息
     * @param formDataId    原始表单数据id
     * @param isVform       是否自定义表单
     * @param getFieldIds   是否获取fieldId
     * @param sourceDataMap 该表单全部字段，
     * @param type          动作类型
     * @return 用到的字段集合
     */
    private Set<String> getFieldIdsOrSetResult(String dataId, SimpleEmployee user, Map<String, Object> resultMap, BaseAction baseAction, Obj sourceObj,
                                               Map<String, Object> dataInfo, Long formDataId, boolean isVform, boolean getFieldIds, @NotNull Map<Long, Field> sourceDataMap, String type) {
        Set<String> fieldIds = new HashSet<>();
        String url = Util.null2String(baseAction.getUrl());
        String actionType = Util.null2String(baseAction.getActionType());
        String params = Util.null2String(baseAction.getParams());
        boolean standardAction = ActionTypeEnum.isStandardAction(type);
        Integer parseType = baseAction.getParseType();
        // Only parseType 2 counts as the v2 parsing mode. A null value is treated as not v2.
        boolean v2ParseType = Util.isNotEmpty(parseType) && parseType == 2;

        // reply and viewLogs actions read their parameters from params, not url, and only the
        // first config entry is used. They always return here and never fall through to the URL
        // handling below.
        if ("reply".equals(actionType) || "viewLogs".equals(actionType)) {
            if (("reply".equals(actionType) || "viewLogs".equals(actionType)) && !Util.isEmpty(params)) {
                Object parse = JSON.parse(params);
                List<Map<String, Object>> paramsList = null;
                if (parse instanceof List) {
                    paramsList = (List) parse;
                }
                if (!Util.isEmpty(paramsList)) {
                    Map<String, Object> configMap = paramsList.get(0);
                    String valueType = Util.null2String(configMap.get("type"));
                    String name = Util.null2String(configMap.get("name"));
                    String fieldValue = "";
                    String value = "";
                    String fieldName = "";
                    if ("FORMFIELDS".equals(valueType)) {
                        // A dataId of "-1" means there is no saved row, so form-field values
                        // cannot be resolved and nothing is put into the result.
                        if (dataId.equals("-1")) {
                            return fieldIds;
                        }
                        if (configMap.get("value") instanceof Map) {
                            Map valueMap = (Map) configMap.get("value");
                            value = (String) valueMap.get("id");
                            fieldName = fieldsUtil.getFieldName(value, user);
                        }
                        // 仅检索用到的字段，或设置参数值
                        if (getFieldIds) {
                            fieldIds.add(fieldName);
                        } else {
                            fieldValue = StringUtils.toString(dataInfo.get(fieldName));
                        }
                    } else {
                        fieldValue = Util.null2String(configMap.get("value"));
                    }
                    resultMap.put(name, fieldValue);
                    // When the parameter is named "id", the first pass also requests flow_id. The
                    // second pass adds the requestId and formDataId found for that data.
                    if ("id".equals(name)) {
                        if (getFieldIds) {
                            fieldIds.add("flow_id");
                        } else {
                            // For EB forms with a sub-form entity, id is replaced by the row's
                            // form_data_id, which defaults to 0 when it is absent.
                            if (VformUtil.checkEbForm(sourceObj)) {
                                String sid = sourceObj.getVformSourceId();
                                SubForm entity = (SubForm) (Object) subFormService.getById(Util.getLongValue(sid), user);
                                if (Util.isNotEmpty(dataInfo)) {
                                    if (Util.isNotEmpty(entity)) {
                                        Long form_data_id = Util.getLongValue(dataInfo.get("form_data_id"), 0L);
                                        resultMap.put("id", Util.null2String(form_data_id));
                                    }
                                }
                            }
                            //真实ID id
                            Long id = Util.getLongValue(Util.null2String(resultMap.get("id")), 0L);
                            // 根据id查询原始表的formDataId
                            Long formDataIdTemp = objDao.getFormDataId(user.getTenantKey(), id);

                            // The flow lookup uses fieldValue, which is the value before any
                            // form_data_id override; a non-numeric value becomes -1.
                            Map<String, String> map = dataDao.getFlowIdAndFlowStatusByDataId(user.getTenantKey(), Util.getLongValue(fieldValue, -1L));
                            if (!Objects.isNull(map) && map.containsKey("requestId")) {
                                resultMap.put("requestId", Util.null2String(map.get("requestId")));
                            }

                            if (!Util.isEmpty(formDataIdTemp)) {
                                resultMap.put("formDataId", Util.null2String(formDataIdTemp));
                            }
                        }
                    }
                }
            }

            return fieldIds;
        }

        if (!"".equals(url)) {
            JSONObject urlObject = JSONObject.parseObject(url);
            List<Map<String, Object>> paramsList = (List) urlObject.get("params");
            /*是否开启了新建*/
            boolean openCreate = ActionParamsUtil.isOpenCreate(urlObject);
            if (!Util.isEmpty(paramsList)) {
                for (Map<String, Object> stringObjectMap : paramsList) {
                    String nameType = Util.null2String(stringObjectMap.get("nameType"));
                    String valueType = Util.null2String(stringObjectMap.get("type"));
                    String name = "";
                    String value = "";
                    IField fieldInfo = null;
                    String componentKey = "";
                    String fieldValue = "";
                    String fieldName = "";
                    if ("FORMFIELDS".equals(nameType)) {
                        // 跳过不处理：标准动作开启了新建并且为v2解析方式
                        if (standardAction && openCreate && v2ParseType) {
                            continue;
                        }
                        Object nameObj = stringObjectMap.get("name");
                        if (nameObj instanceof java.util.Map) {
                            name = Util.null2String(((java.util.Map) nameObj).get("name"));
                            //name为空取id
                            if (Util.isEmpty(name)) {
                                // A field name given only by id becomes "field_<id>", for example
                                // id 42 becomes "field_42".
                                name = "field_" + Util.null2String(((java.util.Map) nameObj).get("id"));
                            }
                        }
                    } else {
                        name = Util.null2String(stringObjectMap.get("name"));
                    }

                    if ("FORMFIELDS".equals(valueType)) {
                        String fieldKey = "";
                        if (stringObjectMap.get("value") instanceof java.util.Map) {
                            Map<String, String> valueMap = (Map) stringObjectMap.get("value");
                            value = valueMap.get("id");
                            // A vform resolves its field by name, and the lookup key equals that
                            // name. Other forms read values by the system key of the field id, and
                            // unknown ids fall back to an empty Field.
                            if (isVform) {
                                fieldInfo = vformUtil.getVformFieldById(value, sourceObj);
                                if (!Util.isEmpty(fieldInfo)) {
                                    fieldName = fieldInfo.getName();
                                    fieldKey = fieldName;
                                }
                            } else {
                                fieldInfo = sourceDataMap.getOrDefault(Util.getLongValue(value), new Field());
                                fieldName = fieldsUtil.getFieldName(value, user);
                                fieldKey = FieldsUtil.getSystemKeyById(value);
                            }
                        }
                        if (!Util.isEmpty(fieldInfo)) {
                            componentKey = fieldInfo.getComponentKey();
                        }
                        //仅检索用到的字段，或设置参数值
                        if (getFieldIds) {
                            fieldIds.add(fieldKey);
                        } else {
                            // 字段存在多值，仅有已列出组件会存在多值，动作参数应当传递字符串
                            if (ListComponentKeyUtil.componentKeyList.contains(componentKey) || ComponentKeyAndDesc.isOptionKey(componentKey)) {
                                if (isVform) {
                                    if (dataInfo.get(fieldName) instanceof List) {
                                        List<?> valueList = (List<?>) dataInfo.get(fieldName);
                                        List<String> values = new ArrayList<>();
                                        for (Object valueObj : valueList) {
                                            String id;
                                            if (valueObj instanceof Map) {
                                                id = StringUtils.toString(((Map) valueObj).get("id"));
                                            } else {
                                                id = StringUtils.toString(valueObj);
                                            }
                                            values.add(id);
                                        }
                                        fieldValue = String.join(",", values);
                                    }
                                } else {
                                    fieldValue = Util.null2String(dataInfo.get(fieldKey));
                                }
                            } else {
                                // dataInfo can be null in the second pass only if a caller passes
                                // null, so a null check falls back to "" here. The value is then
                                // converted through the tag helper.
                                fieldValue = StringUtils.toString(Objects.nonNull(dataInfo) ? dataInfo.get(fieldKey) : "");
                                fieldValue = BatchTagUtil.getTagValStr(fieldValue, fieldKey);
                            }
                        }
                    } else if ("fixed".equals(valueType)) {
                        fieldValue = Util.null2String(stringObjectMap.get("value"));
                        // Fixed values may contain system variables, and these are replaced before
                        // the value is sent.
                        fieldValue = SystemVariableParser.parse(fieldValue);
                    } else {
                        Object jsonObj = stringObjectMap.get("value");
                        if (jsonObj instanceof Map) {
                            Map map = (Map) jsonObj;
                            fieldValue = Util.null2String(map.get("id"));
                        }
                    }
                    // An entry is dropped only when both name and value are empty. An empty name
                    // with a non-empty value is still stored under the "" key.
                    if (!Util.isNotEmpty(name) && !Util.isNotEmpty(fieldValue)) {
                        continue;
                    }
                    resultMap.put(name, fieldValue);
                }
            }
        }

        return fieldIds;
    }


    @Override
    public Map<Long, Map<Long, Boolean>> isShowButton(Long[] idsArr, List<ButtonWithAction> buttonWithActions, SimpleEmployee user, Obj sourceObj) {
        return null;
    }


    @Override
    public Map<Long, Map<Long, Boolean>> isShowButton(Long[] idsArr, List<ButtonWithAction> buttonWithActions, SimpleEmployee user, Obj sourceObj,
                                                      Map<String, Map<String, Object>> flowInfo) {
        Map extraMap = new HashMap();
        return isShowButton(idsArr, buttonWithActions, user, sourceObj, flowInfo, extraMap);
    }


}
