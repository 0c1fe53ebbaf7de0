package com.zalmevel.ebuilder.form.sdk.service.impl.button;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.authority.api.entity.AuthRole;
import com.zalmevel.common.authority.service.AuthorityCacheService;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.hrm.cache.HrmGradeComInfo;
import com.zalmevel.common.hrm.cache.HrmPositionComInfo;
import com.zalmevel.common.hrm.dto.matrix.result.HrmMatrixListResult;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.plugin.condition.ConditionEditorDao;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.action.ActionParamsUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.EbuilderVirtualDimensionsUtils;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonPermission;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditor;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditorBsRequest;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.common.entity.data.FormFieldValue;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonPermissionType;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonActionDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonPermissionDao;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@AopClass
public class ButtonServiceImpl implements ButtonService, MultilangSetService {

    @Autowired
    private ButtonActionDao buttonActionDao;
    @Autowired
    private ButtonPermissionDao buttonPermissionDao;

    @Autowired
    private ConditionEditorDao conditionEditorDao;
    @Autowired
    private FieldDao fieldDao;
    @Autowired
    private FieldsUtil fieldsUtil;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private DataDao dataDao;
    @Autowired
    private ComInfoCache comInfoCache;
    @Autowired
    private AuthorityCacheService authorityCacheService;
    @Autowired
    private FormDataService formDataService;
    @Autowired
    private VformUtil vformUtil;
    @Autowired
    private PermissionUtils permissionUtils;

    @Autowired
    private EbuilderVirtualDimensionsUtils ebuilderVirtualDimensionsUtils;

    @Override
    public String getActionUrlByActionId(Long dataId, Long actionId, SimpleEmployee user) {
        String result = "";
        // A missing actionId is looked up as 0, which is expected to find no action, so an empty
        // string is returned.
        ButtonAction action = buttonActionDao.getActionById(Util.isEmpty(actionId) ? 0 : actionId, user.getTenantKey());
        if (action == null) {
            return result;
        }
        Map<String, Object> dataInfo = objDao.getDataByDataId(user.getTenantKey(), Util.isEmpty(dataId) ? 0 : dataId);

        // id:表结构的主键
        if ("1".equals(action.getUrlType())) {
            Long urlFieldId = action.getUrlFieldId();
            if (Util.isNotEmpty(urlFieldId)) {
                String fieldName = fieldsUtil.getFieldName(Util.null2String(urlFieldId), user);
                // If no row exists for dataId, dataInfo could be null here. The field name is
                // resolved from urlFieldId for the current user.
                String fieldValue = StringUtils.toString(dataInfo.get(fieldName));
                result = fieldValue;
            }
        }
        return result;
    }

    /**
     * 动作高级参数
     */
    @Override
    public Map<String, Object> getActionParamsByActionIdAndDataIds(String dataIds, Long actionId, String type, SimpleEmployee user, Long objId) {
        HashMap<String, Object> resultMap = new HashMap<>();
        List<HashMap<String, Object>> resultList = new ArrayList();
        ButtonAction action = buttonActionDao.getActionById(Util.isEmpty(actionId) ? 0 : actionId, user.getTenantKey());
        if (action == null) {
            return resultMap;
        }
        // 解析模式2
        Integer parseType = action.getParseType();
        boolean v2ParseType=false;
        if (Util.isNotEmpty(parseType) && parseType == 2) {
            v2ParseType = true;
        }

        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        // Vform objects take their data from vformUtil by source id. All other objects go through
        // form data ids and the field value tables.
        boolean isVform = Util.isNotEmpty(objId) && vformUtil.checkVformByObjId(objId, user.getTenantKey());

        String url = Util.null2String(action.getUrl());
        if (!"".equals(url)) {
            JSONObject urlObject = JSONObject.parseObject(url);
            List<Map<String, Object>> paramsList = (List<Map<String, Object>>) urlObject.get("params");
            if (!Util.isEmpty(paramsList)) {
                List<String> idList = new ArrayList<>();
                boolean openCreate = ActionParamsUtil.isOpenCreate(urlObject);
                for (Map<String, Object> stringObjectMap : paramsList) {
                    String nameType = Util.null2String(stringObjectMap.get("nameType"));
                    String valueType = Util.null2String(stringObjectMap.get("type"));
                    String value = "";

                    // 新建打开且解析模式2时，表单字段参数不做替换
                    if (openCreate && "FORMFIELDS".equals(nameType) && v2ParseType) {
                        continue;
                    }
                    if (stringObjectMap.get("value") instanceof Map) {
                        Map<?, ?> valueMap = (Map<?, ?>) stringObjectMap.get("value");
                        value = (String) valueMap.get("id");
                    }
                    if (StringUtils.isNotBlank(value)) {
                        idList.add(value);
                    }
                    //审批url 有时候是固定值 有时候是绑定字段
                    if ("approval".equals(nameType) && "FORMFIELDS".equals(valueType) && stringObjectMap.get("value") instanceof Map) {
                        Map<?, ?> valueMap = (Map<?, ?>) stringObjectMap.get("value");
                        value = (String) valueMap.get("id");
                        idList.add(value);
                    }
                }
                //转成id
                List<Long> userValueIds = idList.stream().map(Util::getLongValue).collect(Collectors.toList());

                // id:表结构的主键
                List<String> sourceIds = Arrays.asList(dataIds.split(","));
                List<String> mainIdList = conversionDetailId2MainId(sourceIds, null, user);


                List<Map<String, Object>> dataInfos = Collections.emptyList();
                List<FormFieldValue> valueFormFields = new ArrayList<>();
                // Only ids above 1000 are fetched as custom form fields from the physical-table
                // data; smaller ids are system fields that come from the EbdfData lookup instead.
                List<Long> list = userValueIds.stream().filter(e -> e > 1000).collect(Collectors.toList());
                boolean containsSystemField = userValueIds.stream().map(String::valueOf).anyMatch(SystemFieldEnum::checkSystemField);
                List<Long> formDataIds = null;
                Map<Long, EbdfData> ebdfDataMap;//创建人和创建时间都可以从这个实体获取
                if (isVform) {
                    ebdfDataMap = new HashMap<>();
                    dataInfos = vformUtil.getDataByIds(obj, sourceIds);
                } else {
                    if ("physical".equals(obj.getTableType())) {
                        formDataIds = sourceIds.stream().map(Util::getLongValue).collect(Collectors.toList());
                        //没有需要查询的自定义字段可跳过
                        if (Util.isNotEmpty(list)) {
                            List<FormData> formDataList = formDataService.getFullFormDatasByIds(formDataIds, list, user);
                            castFormDataToValueFormFileds(formDataList, valueFormFields, sourceIds);
                        }
                    } else {
                        List<Map<String, String>> formMapDataIds = fieldDao.getFormDataIds(sourceIds, user.getTenantKey());
                        // Database drivers may return form_data_id as BigDecimal. toPlainString
                        // avoids scientific notation such as 1E+3, so getLongValue parses the full
                        // number.
                        formDataIds = formMapDataIds.stream().map(e -> {
                            Object formDataId = e.get("form_data_id");
                            if (formDataId instanceof BigDecimal) {
                                BigDecimal dataId = (BigDecimal) formDataId;
                                return dataId.toPlainString();
                            }
                            return formDataId.toString();
                        }).map(Util::getLongValue).collect(Collectors.toList());
                        if (Util.isNotEmpty(userValueIds)) {
                            valueFormFields = fieldDao.getAllFormFieldValues(formDataIds, userValueIds, null, null, user.getTenantKey());
                        }
                    }
                    if (containsSystemField) {
                        // toMap has no merge function, so two rows with the same form data id
                        // would throw IllegalStateException.
                        ebdfDataMap = dataDao.getSystemFieldValueByFormDataIds(formDataIds, user.getTenantKey()).stream().collect(Collectors.toMap(EbdfData::getFormDataId, s -> s));
                    } else {
                        ebdfDataMap = new HashMap<>();
                    }
                }

                for (Map<String, Object> stringObjectMap : paramsList) {
                    HashMap<String, Object> resultItem = new HashMap<>();
                    String nameType = Util.null2String(stringObjectMap.get("nameType"));
                    String valueType = Util.null2String(stringObjectMap.get("type"));
                    String name = "";
                    Long value = 0L;
                    // 新建打开且解析模式2时，表单字段参数不做替换
                    if (openCreate && "FORMFIELDS".equals(nameType) && v2ParseType) {
                        continue;
                    }
                    if (stringObjectMap.get("name") instanceof Map) {
                        Map valueMap = (Map) stringObjectMap.get("name");
                        name = "field_" + Util.null2String(valueMap.get("id"));
                    } else {
                        name = Util.null2String(stringObjectMap.get("name"));
                    }
                    //参数名id 需格式化 修改为value字段的内容 iframe和新窗口都需要获取id 比较hack
                    if("id".equals(name) && stringObjectMap.get("value") instanceof Map){
                        Map valueMap = (Map) stringObjectMap.get("value");
                        resultItem.put("name", name);
                        resultItem.put("value", valueMap.get("id"));
                    }
                    if ("FORMFIELDS".equals(valueType)) {
                        String fieldName = "";
                        if (stringObjectMap.get("value") instanceof Map) {
                            // The bound field's id selects which values to read. fieldName is only
                            // used for vform data, where rows are keyed by field name.
                            Map valueMap = (Map) stringObjectMap.get("value");
                            value = Util.getLongValue(valueMap.get("id").toString());
                            fieldName = Util.null2String(valueMap.get("fieldName"));
                        }
                        String backValue;
                        Long finalValue = value;
                        //field可能是虚拟表字段id或者真实表的字段id
                        if (isVform) {
                            List<String> backValueList = new ArrayList<>();
                            // Vform values are flattened across all rows. List values (including
                            // maps carrying an id) contribute each element's id, and the result is
                            // joined with commas; for example rows [a,b] and c give "a,b,c".
                            for (Map<String, Object> dataInfo : dataInfos) {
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
                                    backValueList.addAll(values);
                                } else {
                                    backValueList.add(StringUtils.toString(dataInfo.get(fieldName)));
                                }
                            }
                            backValue = String.join(",", backValueList);
                        } else {
                            List<FormFieldValue> strFormFields = valueFormFields.stream().filter(e -> finalValue.equals(e.getFieldId())).collect(Collectors.toList());
                            //处理类型
                            backValue = getOneFieldValueByFieldType(strFormFields);
                        }
                        //列表传ids兼容
                        if (Objects.equals(Long.valueOf(5L), finalValue)) {
                            if (Util.isNotEmpty(mainIdList)) {
                                backValue = mainIdList.stream().collect(Collectors.joining(","));
                            } else {
                                backValue = dataIds;
                            }
                        }
                        //创建人相关 物理表名/虚拟表名 还有 创建人id/更新人id
                        if (Objects.equals(Long.valueOf(1L), finalValue)) {
                            // Field id 1 is resolved per form data id through ebdfDataMap, which
                            // is filled only when containsSystemField was true. In the vform
                            // branch the map is always empty and formDataIds stays null.
                            backValue = formDataIds.stream().map(s -> ebdfDataMap.get(s).getName()).collect(Collectors.joining(","));
                        }
                        if (Objects.equals(Long.valueOf(2L), finalValue)) {
                            backValue = formDataIds.stream().map(s -> String.valueOf(ebdfDataMap.get(s).getCreator())).collect(Collectors.joining(","));
                        }
                        if (Objects.equals(Long.valueOf(6L), finalValue)) {
                            backValue = formDataIds.stream().map(s -> String.valueOf(ebdfDataMap.get(s).getUpdater())).collect(Collectors.joining(","));
                        }

                        // An entry is added only when a value was resolved. Otherwise resultItem
                        // stays empty unless the "id" branch filled it, and the empty map is still
                        // appended to resultList.
                        if (Util.isNotEmpty(backValue)) {
                            resultItem.put("name", name);
                            resultItem.put("value", backValue);
                        }
                    }
                    //审批url 有时候是固定值 有时候是绑定字段 审批中的处理
                    if ("approval".equals(nameType) && "fixed".equals(valueType)) {

                        resultItem.put("name", Util.null2String(stringObjectMap.get("name")));
                        resultItem.put("value", stringObjectMap.get("value"));
                    }
                    resultList.add(resultItem);
                }
            }
        }
        resultMap.put("resultList", resultList);
        fieldsUtil.addAppIdParams(objId, obj, user.getTenantKey(), resultMap);
        return resultMap;

    }

    /**
     * 按钮权限
     */
    @Override
    @Deprecated
    public List<ButtonPermission> getButtonPermissionList(Long buttonId, User user) {
        return getButtonPermissionList(buttonId, user, TPSearchDto.systemConfig);
    }

    @Override
    public List<ButtonPermission> getButtonPermissionList(Long buttonId, User user, TPSearchDto tpSearchDto) {
        List<ButtonPermission> permissionList = buttonPermissionDao.getList(buttonId, user.getTenantKey(), tpSearchDto);
        return handleButtonPermission(permissionList, user);
    }

    @Override
    public List<ButtonPermission> handleButtonPermission(List<ButtonPermission> permissionList, User user) {
        List<String> resources = new ArrayList<>();
        List<String> departments = new ArrayList<>();
        List<String> channels = new ArrayList<>();
        List<Map<String, String>> virtualInfos = ebuilderVirtualDimensionsUtils.getVirtualContainsDefaultInfoList(user.getTenantKey(), false);

        //通过矩阵id批量获取矩阵名称
        List<ButtonPermission> matrixPermissions = permissionList.stream().filter(lp -> Util.equals(lp.getPermissionType(), "matrix")).collect(Collectors.toList());
        List<ButtonPermission> ebuilderFormPermissions = permissionList.stream().filter(lp -> Util.equals(lp.getPermissionType(), "ebuilder_form")).collect(Collectors.toList());

        List<HrmMatrixListResult> hrmMatrixListResults = permissionUtils.getMatrixList(matrixPermissions.stream().map(ButtonPermission::getContent).map(Util::getLongValue).collect(Collectors.toList()), (SimpleEmployee) user);
        // Duplicate matrix ids keep the first name, so toMap does not throw.
        Map<Long, String> matrixMap = hrmMatrixListResults.stream().collect(Collectors.toMap(m -> m.getId(), m -> m.getName(), (k1, k2) -> k1));
        //仓库权限 通过ids获取表名称
        Map<Long, String> ebuilderFormPermissionTableName = permissionUtils.getEbuilderFormPermissionTableName(ebuilderFormPermissions.stream().map(ButtonPermission::getContent).map(Util::getLongValue).collect(Collectors.toList()), (SimpleEmployee) user);


        for (ButtonPermission bp : permissionList) {
            if (ButtonPermissionType.RESOURCE.getCode().equals(bp.getPermissionType())) {// 人员
                resources.add(bp.getContent());
            } else if (ButtonPermissionType.DEPARTMENT.getCode().equals(bp.getPermissionType()) || "company".equals(bp.getPermissionType())) { // 部门
                departments.add(bp.getContent());
            } else if (ButtonPermissionType.CHANNEL.getCode().equals(bp.getPermissionType())) { // 渠道
                channels.add(bp.getContent());
            } else if (ButtonPermissionType.ALL.getCode().equals(bp.getPermissionType()) || ButtonPermissionType.EXTERNALALL.getCode().equals(bp.getPermissionType())) { // 所有
                bp.setContentSpan("");
            } else if (ButtonPermissionType.POST.getCode().equals(bp.getPermissionType())
                    || ButtonPermissionType.PARTTIME.getCode().equals(bp.getPermissionType())) { // 岗位或岗位副岗
                HrmPositionComInfo hrmPositionComInfo = (HrmPositionComInfo) comInfoCache.getCacheById(HrmPositionComInfo.class, bp.getContent());
                bp.setContentSpan(Objects.isNull(hrmPositionComInfo) ? "" : hrmPositionComInfo.getName());
            } else if (ButtonPermissionType.GRADE.getCode().equals(bp.getPermissionType())) { // 职务
                HrmGradeComInfo hrmGradeComInfo = (HrmGradeComInfo) comInfoCache.getCacheById(HrmGradeComInfo.class, bp.getContent());
                bp.setContentSpan(Objects.isNull(hrmGradeComInfo) ? "" : hrmGradeComInfo.getName());
            } else if (ButtonPermissionType.Role.getCode().equals(bp.getPermissionType())) { // 角色
                AuthRole role = authorityCacheService.getRoleCache(user.getTenantKey(), Util.getLongValue(bp.getContent(), -1L));
                bp.setContentSpan(Objects.isNull(role) ? "" : role.getRoleName());
            } else if (ButtonPermissionType.EXTERNAL.getCode().equals(bp.getPermissionType())) { // 外部人员
                resources.add(bp.getContent());
            } else if (ButtonPermissionType.MATRIX.getCode().equals(bp.getPermissionType())) { // 矩阵
                bp.setContentSpan(Util.null2String(matrixMap.get(Util.getLongValue(bp.getContent()))));
            } else if (ButtonPermissionType.EBUILDER_FORM.getCode().equals(bp.getPermissionType())) { // 仓库
                bp.setContentSpan(Util.null2String(ebuilderFormPermissionTableName.get(Util.getLongValue(bp.getContent()))));
            }

            // 未设置时默认权限级别为3
            bp.setRoleLevel(Objects.isNull(bp.getRoleLevel()) ? 3 : bp.getRoleLevel());
            Map<String, Object> levelScope = new HashMap<>();
            levelScope.put("minShowlevel", Util.null2String(bp.getMinShowlevel()));
            levelScope.put("maxShowlevel", Util.null2String(bp.getMaxShowlevel()));
            bp.setLevelScope(levelScope);
            bp.setJobLevelTextSpan(getJobLevelTextSpan(bp.getJobLevelText()));

            //虚拟维度类型初始化
            bp.setOrgVirtualType(Util.null2String(bp.getOrgVirtualType()));
            String orgVirtualTypeName = ebuilderVirtualDimensionsUtils.getVirtualTypeName(bp.getOrgVirtualType(), user.getTenantKey(), virtualInfos);
            bp.setOrgVirtualTypeSpan(Util.null2String(orgVirtualTypeName));
        }
        Map<String, Object> resourcesMap = new HashMap<>();
        Map<String, Object> departmentsMap = new HashMap<>();
        Map<String, Object> channelsMap = new HashMap<>();
        // Batch queries run only for non-empty id lists, so no query is issued with an empty IN
        // list. Unmatched ids end up with the toString of null as their span.
        if (resources.size() > 0) {
            resourcesMap = MapUtil.convertListToMap(buttonPermissionDao.getResourcesByIds(resources, user.getTenantKey()));
        }
        if (departments.size() > 0) {
            departmentsMap = MapUtil.convertListToMap(buttonPermissionDao.getDepartmentsByIds(departments, user.getTenantKey()));
        }
        if (channels.size() > 0) {
            channelsMap = MapUtil.convertListToMap(buttonPermissionDao.getChannelsByIds(channels, user.getTenantKey()));
        }
        for (ButtonPermission bp : permissionList) {
            if (ButtonPermissionType.RESOURCE.getCode().equals(bp.getPermissionType())) {// 人员
                bp.setContentSpan(StringUtils.toString(resourcesMap.get(bp.getContent())));
            } else if (ButtonPermissionType.DEPARTMENT.getCode().equals(bp.getPermissionType()) || "company".equals(bp.getPermissionType())) { // 部门
                bp.setContentSpan(StringUtils.toString(departmentsMap.get(bp.getContent())));
            } else if (ButtonPermissionType.CHANNEL.getCode().equals(bp.getPermissionType())) { // 渠道
                bp.setContentSpan(StringUtils.toString(channelsMap.get(bp.getContent())));
            } else if (ButtonPermissionType.EXTERNAL.getCode().equals(bp.getPermissionType())) { // 外部
                bp.setContentSpan(StringUtils.toString(resourcesMap.get(bp.getContent())));
            }
        }


        // 设置按钮权限的条件信息
        for (ButtonPermission bp : permissionList) {
            Long ConditionId = buttonPermissionDao.getButtonPermissionConditionId(bp.getId(), user.getTenantKey());
            if (Util.getLongValue(ConditionId, -1L) > 0) {
                // The condition row is loaded by a BigDecimal key. If no row is found, the
                // permission keeps no condition and no conditionId.
                ConditionEditor ConditionEditor = conditionEditorDao.selectByPrimaryKey(new BigDecimal(ConditionId));
                if (ConditionEditor != null) {
                    ConditionEditorBsRequest conditionEditorBsRequest = new ConditionEditorBsRequest();
                    BeanUtils.copyProperties(ConditionEditor, conditionEditorBsRequest);
                    bp.setConditionId(ConditionId);
                    bp.setCondition(conditionEditorBsRequest);
                }
            } else {
                // Without a stored condition, inline conditionData is wrapped as rootdata. When
                // both are empty the permission is left without a condition.
                if (Util.isEmpty(bp.getConditionData())) {
                    continue;
                }
                ConditionEditorBsRequest conditionEditorBsRequest = new ConditionEditorBsRequest();
                conditionEditorBsRequest.setRootdata(bp.getConditionData());
                bp.setCondition(conditionEditorBsRequest);
            }
        }
        return permissionList;
    }

}
