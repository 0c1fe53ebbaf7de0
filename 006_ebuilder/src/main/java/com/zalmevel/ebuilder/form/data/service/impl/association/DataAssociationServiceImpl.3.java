package com.zalmevel.ebuilder.form.data.service.impl.association;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.virtualform.VirtualFormDao;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.request.association.AssociationActionMul;
import com.zalmevel.ebuilder.form.base.request.association.AssociationGroupVO;
import com.zalmevel.ebuilder.form.base.request.association.AssociationPermissionRequest;
import com.zalmevel.ebuilder.form.base.request.association.DataAssociationRequest;
import com.zalmevel.ebuilder.form.base.request.association.DataAssociationRequestMul;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.VirtualFormUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.button.EsbScene;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.association.AssociationParams;
import com.zalmevel.ebuilder.form.common.entity.association.AssociationPermission;
import com.zalmevel.ebuilder.form.common.entity.association.DataAssociation;
import com.zalmevel.ebuilder.form.common.entity.esb.enums.ApplicationTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.entity.tips.CustomTips;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.association.DataAssociationDao;
import com.zalmevel.ebuilder.form.data.dao.association.po.AssociationActionPO;
import com.zalmevel.ebuilder.form.data.dao.association.po.DataAssociationPO;
import com.zalmevel.ebuilder.form.data.service.association.AssociationActionService;
import com.zalmevel.ebuilder.form.data.service.association.AssociationParamsService;
import com.zalmevel.ebuilder.form.data.service.association.AssociationPermissionService;
import com.zalmevel.ebuilder.form.data.service.association.DataAssociationService;
import com.zalmevel.ebuilder.form.data.service.association.IAssociationGroupService;
import com.zalmevel.ebuilder.form.data.utils.DataAssociationUtil;
import com.zalmevel.ebuilder.form.esb.dao.EsbDao;
import com.zalmevel.ebuilder.form.esb.dto.ButtonEsbListDto;
import com.zalmevel.ebuilder.form.esb.service.EsbListService;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18nUtils;
import com.zalmevel.ebuilder.form.sdk.tips.service.CustomTipsService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.esb.api.rpc.EsbApi;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@AopClass
public class DataAssociationServiceImpl extends EbBaseServiceImpl<DataAssociationDao, DataAssociationPO> implements DataAssociationService, MultilangSetService {

    private static final Logger log = LoggerFactory.getLogger(DataAssociationServiceImpl.class);
    @Autowired
    private DataAssociationDao dataAssociationDao;

    @Autowired
    private AssociationActionService actionService;

    @Autowired
    @Qualifier("AssociationPermissionServiceImpl")
    private AssociationPermissionService associationPermissionService;

    @Autowired
    private AssociationParamsService associationParamsService;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private VirtualFormDao virtualFormDao;

    @Autowired
    private VirtualFormUtil virtualFormUtil;

    @Autowired
    private VformUtil vformUtil;

    @Autowired
    private CustomTipsService customTipsService;

    @Autowired
    private IAssociationGroupService associationGroupService;

    @Autowired
    private DataAssociationUtil dataAssociationUtil;

    @Autowired
    private FieldI18nUtils fieldI18nUtils;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Autowired
    private EsbListService esbListService;

    @RpcReference
    private EsbApi esbApi;

    @Autowired
    private EsbDao esbDao;

    @Autowired
    @Qualifier("PermissionServiceImpl")
    private PermissionService permissionService;



    /**
     * Assembles the full edit view of one data association. It combines the stored record,
     * parameters, actions with their ESB flows, permissions, layout map, data source, custom tips
     * and group.
     */
    @Override
    public DataAssociationRequestMul getDataAssociationById(@ElogPrimaryKey Long id, SimpleEmployee user, TPSearchDto tpSearchDto) {
        DataAssociation dataAssociation = dataAssociationDao.getDataAssociationById(id, user.getTenantKey());
        // 设置第三方服务配置
        setThirdPartyConfigV2(Collections.singletonList(dataAssociation), tpSearchDto.getDataId(), user, tpSearchDto).get(0);
        // A null group id yields a null group rather than a lookup.
        AssociationGroupVO group = Optional.ofNullable(dataAssociation.getGroupId()).map(groupId -> associationGroupService.getGroupById(groupId)).orElse(null);
        List<AssociationParams> associationParamsList = associationParamsService.getAssParamsByAssId(id, user);
        // A null parameter list from the service leaves the entity's existing list in place.
        if(associationParamsList != null) {
            dataAssociation.setAssociationParamsList(associationParamsList);
        }
        DataAssociationRequest dataAssociationRequest = new DataAssociationRequest();
        BeanUtils.copyProperties(dataAssociation,dataAssociationRequest);
        dataAssociationRequest.setSelected(dataAssociation.getSelected() == 1);
        dataAssociationRequest.setId(Util.null2String(dataAssociation.getId()));
        dataAssociationRequest.setObjId(Util.null2String(dataAssociation.getObjId()));
        dataAssociationRequest.setOpen("1".equals(dataAssociation.getIsOpen()));
        dataAssociationRequest.setDefaultAss("1".equals(dataAssociation.getIsDefault()));
        // A null applicable means both terminals, PC and MOBILE. Otherwise the stored comma list
        // is split, so "PC,MOBILE" gives ["PC", "MOBILE"].
        String applicable = dataAssociation.getApplicable();
        List<String> aplicableList;
        if (applicable == null) {
            aplicableList = Arrays.asList(new String[]{TerminalType.PC.toString(), TerminalType.MOBILE.toString()});
        } else {
            aplicableList = Arrays.stream(applicable.split(",")).collect(Collectors.toList());
        }
        dataAssociationRequest.setApplicable(aplicableList);
        String oldAssociationMatterDesc = DataAssociationType.associationMatter.getDesc();
        String newAssociationMatterDesc = DataAssociationType.associationMatter.getDesc(user);
        List<AssociationActionMul> associationActions = new ArrayList<>();
        // This task and approvalPermissionFuture run in parallel and both write to the shared
        // dataAssociationRequest. Each sets different properties. Only this task fills
        // associationActions, so nothing may read that list before doAll below has returned.
        CompletableFuture<Void> action = CompletableFutureUtil.runAsync(() -> {
            QueryWrapper<AssociationActionPO> queryWrapper = new QueryWrapper<>();
            queryWrapper.eq("association_id", id);
            queryWrapper.eq("delete_type", 0);
            queryWrapper.eq("tenant_key", user.getTenantKey());
            List<AssociationActionPO> associationActionPOS = actionService.list(queryWrapper);
            dataAssociationRequest.setAssociationActions(associationActionPOS);
            for (AssociationActionPO associationActionPO : dataAssociationRequest.getAssociationActions()) {
                AssociationActionMul associationActionMul = new AssociationActionMul();
                BeanUtils.copyProperties(associationActionPO, associationActionMul);
                // Records still holding the default-language matter description get the user's
                // language. The same text is also swapped inside the URL.
                if (Util.equals(associationActionPO.getName(), oldAssociationMatterDesc)) {
                    associationActionMul.setName(newAssociationMatterDesc);
                }
                if (associationActionPO.getUrl().contains(oldAssociationMatterDesc)) {
                    String newUrl = associationActionPO.getUrl().replace(oldAssociationMatterDesc, newAssociationMatterDesc);
                    associationActionMul.setUrl(newUrl);
                }
                // A label id wins over the translated default set just above, because it replaces
                // the name afterwards.
                if (Util.isNotEmpty(associationActionPO.getActionNameLabelId())) {
                    Map<String, Object> nameObj = packingMultilangsetMap(associationActionPO.getName(), associationActionPO.getActionNameLabelId(), user);
                    associationActionMul.setName(nameObj);
                }
                associationActions.add(associationActionMul);
            }
        }, user);
        CompletableFuture<Void> approvalPermissionFuture = CompletableFutureUtil.runAsync(() -> {
            List<AssociationPermission> associationPermissions = associationPermissionService.getAssPermissionByAssId(dataAssociation.getId(), user, tpSearchDto);
            // Request permissions are set only when at least one exists. Otherwise the request
            // keeps whatever BeanUtils copied into it.
            if(associationPermissions != null && associationPermissions.size() > 0) {
                List<AssociationPermissionRequest> associationPermissionRequests = permission2ReqPermission(associationPermissions, user);
                dataAssociationRequest.setAssociationPermissions(associationPermissionRequests);
            }

            // The layout map defaults to empty. It is fetched only when at least one permission
            // names a PC or mobile layout.
            Map<String,Object> layoutMap = new HashMap<>();
            // 权限选择视图回显开始
            if (!CollectionUtils.isEmpty(associationPermissions) && !CollectionUtils.isEmpty(associationPermissions.stream().filter(p-> Util.isNotEmpty(p.getPcLayoutId()) || Util.isNotEmpty(p.getMobileLayoutId())).collect(Collectors.toList()))){

                layoutMap = permissionService.getLayoutMap(user,dataAssociation.getObjId());
            }
            dataAssociationRequest.setLayoutMap(layoutMap);
            // 权限选择视图回显结束
        }, user);
        // Both futures must finish here. Everything after this reads associationActions and the
        // permission fields they filled in.
        CompletableFutureUtil.doAll(Arrays.asList(action, approvalPermissionFuture));

        //数据源信息
        Map<String, Object> dataSource = handerDataSource2Reauest(dataAssociation, user);
        dataAssociationRequest.setDataSource(dataSource);

        //包装DTO返回信息
        DataAssociationRequestMul dataAssociationRequestMul = new DataAssociationRequestMul();
        // All plain properties are copied first. The action list is then replaced with the
        // multilingual AssociationActionMul list built by the async task.
        BeanUtils.copyProperties(dataAssociationRequest, dataAssociationRequestMul);
        dataAssociationRequestMul.setAssociationActions(associationActions);
        List<Long> actionIds = associationActions.stream().map(BaseEntity::getId).collect(Collectors.toList());
        //根据动作id获取esb流程数据
        List<ButtonEsbListDto> buttonEsbListDtoList = esbListService.getListByActionIds(actionIds, user);

        // Groups the ESB rows by action id. LinkedHashMap keeps the order in which the rows were
        // returned.
        Map<Long, List<ButtonEsbListDto>> actionIdToEsbListMap = buttonEsbListDtoList.stream().collect(Collectors.groupingBy(ButtonEsbListDto::getActionId, LinkedHashMap::new, Collectors.toList()));
        // 获取所有事件类型的场景id
        List<String> esbSceneIdList = buttonEsbListDtoList.stream().filter(e -> ApplicationTypeEnum.EVENT.getId().equals(e.getApplicationType())).map(e -> Util.null2String(e.getSceneId())).collect(Collectors.toList());
        List<Long> esbSceneIds = esbSceneIdList.stream().map(s -> Util.getLongValue(s)).collect(Collectors.toList());
        Map<String, String> applicationIsEmpty = new HashMap<>();
        // A failing ESB call is only logged. The map then stays empty, so no flow gets the "does
        // not exist" suffix instead of the whole load failing.
        try {
            applicationIsEmpty = esbApi.applicationIsEmpty(esbSceneIds, user.getEmployeeId(), user.getTenantKey());
        } catch (Exception e) {
            log.error("applicationIsEmpty==<<<" + e.getMessage() + "," + ExceptionUtils.getStackTrace(e), e);
        }
        // Guards against the API returning null, so the lookup further down never has to check for
        // it.
        if (applicationIsEmpty == null) {
            applicationIsEmpty = new HashMap<>();
        }
        // 查询动作流对应的名称
        String[] ids = esbSceneIdList.toArray(new String[esbSceneIdList.size()]);
        List<EsbScene> esbSceneList = new ArrayList<>();
        // The DAO is skipped when there are no scene ids, leaving an empty list.
        if (ids.length > 0) {
            esbSceneList = esbDao.getEsbSceneByIds(ids,user.getTenantKey());
        }
        Map<String,EsbScene> esbSceneMap = new HashMap<>();
        for (EsbScene esbScene : esbSceneList) {
            esbSceneMap.put(StringUtils.toString(esbScene.getId()), esbScene);
        }
        // 状态 0:禁用
        // 将匹配好的值写入ButtonEsbList对象
        for (AssociationActionMul ba : associationActions) {
            // Actions with no ESB rows keep their buttonEsbList unset.
            List<ButtonEsbListDto> buttonEsbListDtos = actionIdToEsbListMap.get(ba.getId());
            if (Util.isNotEmpty(buttonEsbListDtos)) {
                for (ButtonEsbListDto buttonEsbListDto : buttonEsbListDtos) {
                    String application = buttonEsbListDto.getApplication();
                    Long sceneId = buttonEsbListDto.getSceneId();
                    // The two suffix checks run in a fixed order. If the scene is found in
                    // esbSceneMap, the "does not exist" suffix added just above is overwritten by
                    // the scene name. Example: application "A", isExist "false", and a scene "S"
                    // with status 0 gives "S(动作流已停用)". With no matching scene the result is
                    // "A(动作流不存在)".
                    String isExist = applicationIsEmpty.get(Util.null2String(sceneId));
                    if ("false".equals(isExist)) {
                        application += ("(" + SystemEnv.getHtmlLabelName(190502L, "动作流不存在") + ")");
                    }
                    EsbScene esbScene = esbSceneMap.get(Util.null2String(buttonEsbListDto.getSceneId()));
                    if (Util.isNotEmpty(esbScene)) {
                        application = esbScene.getSceneName();
                        if (esbScene.getStatus() == 0) {
                            application += ("(" + SystemEnv.getHtmlLabelName(190501L, "动作流已停用") + ")");
                        }
                    }
                    buttonEsbListDto.setApplication(application);
                }
                ba.setButtonEsbList(buttonEsbListDtos);
            }
        }
        //处理页面名国际化
        if (Util.equals(dataAssociationRequest.getPageName(), DataAssociationType.associationMatter.getDesc())) {
            dataAssociationRequestMul.setPageName(DataAssociationType.associationMatter.getDesc(user));
        }
        // As with the actions, a page-name label id replaces the plain translated name set just
        // above.
        if (Util.isNotEmpty(dataAssociationRequest.getPageNameLabelId())) {
            Map<String, Object> pageNameMap = packingMultilangsetMap(dataAssociation.getPageName(), dataAssociationRequest.getPageNameLabelId(), user);
            dataAssociationRequestMul.setPageName(pageNameMap);
        }
        CustomTips customTips = customTipsService.getTipsBytargetId(dataAssociation.getId(), user.getTenantKey());
        dataAssociationRequestMul.setCustomTips(customTips);
        dataAssociationRequestMul.setGroup(group);
        return dataAssociationRequestMul;
    }

    //处理数据源配置回显
    @Override
    public Map<String, Object> handerDataSource2Reauest(DataAssociation dataAssociation, SimpleEmployee user) {
        Map<String, Object> dataSource = new HashMap<>();
        String pageName = dataAssociation.getDataSourcePageName();
        // The stored default description is shown in the user's language. Any other page name is
        // used as stored.
        if (Util.equals(pageName, DataAssociationType.associationMatter.getDesc())) {
            pageName = DataAssociationType.associationMatter.getDesc(user);
        }
        dataSource.put("name", pageName);
        Map<String, String> page = new HashMap<>();
        page.put("pageId", dataAssociation.getPageId());
        page.put("pageName", pageName);
        page.put("pageType", dataAssociation.getPageType());
        page.put("appid", StringUtils.toString(dataAssociation.getAppId()));
        // pageViewType is added only for LAYOUT pages.
        if ("LAYOUT".equals(Util.null2String(dataAssociation.getPageType()))) {//页面视图类型
            page.put("pageViewType", Util.null2String(dataAssociation.getPageViewType()));
        }
        dataAssociationUtil.handlePCorMobileLayout(dataAssociation.getSelectLayout(), dataSource, user, "selectLayout");
        dataAssociationUtil.handlePCorMobileLayout(dataAssociation.getSelectMobileLayout(), dataSource, user, "selectMobileLayout");
        dataSource.put("page", page);
        ArrayList<Object> params = new ArrayList<>();
        List<AssociationParams> associationParamsList = dataAssociation.getAssociationParamsList();
        List<VformField> vformFields = null;
        Virtualform virtualform = null;
        // For SEARCH pages, field titles may come from a virtual form found by list id. They may
        // also come from the definition of the list's object when that object is a vform. A
        // missing page id is looked up as "-1".
        if(Util.null2String(dataAssociation.getPageType()).equals("SEARCH")){
            // 虚拟表单需要从虚拟表单中获取标题（字段名）
            virtualform = virtualFormDao.getByListId(user.getTenantKey(), Util.getLongValue(dataAssociation.getPageId()));
            // 虚拟表单从定义获取数据
            Long objId = dataAssociationDao.getObjIdByListId(Util.null2String(dataAssociation.getPageId(),"-1"),user.getTenantKey());

            Obj obj = objDao.getObjById(objId);
            if(Util.isNotEmpty(obj) && "vform".equals(obj.getTableType())){
                // Failures reading vform fields are logged and the plain field names are kept.
                try {
                    vformFields = vformUtil.getVformFields(objId, user.getTenantKey());
                } catch (Exception e) {
                    log.error("关联历史数据同步数据源异常：", e);
                }
            }
        }
        // The association's own object supplies vform titles for the value side. The block above
        // supplies titles for the name side.
        Long sourceObjId = dataAssociation.getObjId();
        List<VformField> sourceVformFields = null;
        if(Util.isNotEmpty(sourceObjId)){
            Obj obj = objDao.getObjById(sourceObjId);
            if(Util.isNotEmpty(obj) && "vform".equals(obj.getTableType())){
                try {
                    sourceVformFields = vformUtil.getVformFields(sourceObjId, user.getTenantKey());
                } catch (Exception e) {
                    log.error("关联历史数据同步数据源异常：", e);
                }
            }
        }
        for (AssociationParams associationParams : associationParamsList) {
            HashMap<String, Object> param = new HashMap<>();
            String nameType = associationParams.getNameType();
            String name = Util.null2String(associationParams.getName());
            String valueType = associationParams.getValueType();
            String value = associationParams.getValue();
            if ("FORMFIELDS".equals(nameType)) {
                HashMap<String, String> fieldMap = new HashMap<>();
                fieldMap.put("id", name);
                String fieldName = getfieldName(name, user);
                // A virtual form takes precedence. The field name gets the owning object's name in
                // brackets, e.g. "Title[Orders]". Otherwise a matching vform field text replaces
                // the name. If several match, the last match wins.
                if(virtualform!=null){
                    fieldName = fieldName + "[" + virtualFormUtil.getObjNameByFieldId(virtualform, Util.getLongValue(name), user.getTenantKey()) + "]";
                }else if(vformFields != null){
                    for(VformField vformField : vformFields){
                        if(Objects.equals(name, Util.null2String(vformField.getId()))){
                            fieldName = vformField.getText();
                        }
                    }
                }
                fieldMap.put("content", fieldName);
                param.put("name", fieldMap);
            } else if ("approval".equals(nameType)) {
                param.put("name", name);
            } else {
                param.put("name", name);
            }
            if ("FORMFIELDS".equals(valueType)) {
                if (StringUtils.isNotBlank(value)) {
                    HashMap<String, String> fieldMap = new HashMap<>();
                    fieldMap.put("id", value);
                    String fieldName = Util.null2String(getfieldName(value, user));
                    if (sourceVformFields != null) {
                        for(VformField vformField : sourceVformFields){
                            if(Objects.equals(value, Util.null2String(vformField.getId()))){
                                fieldName = vformField.getText();
                            }
                        }
                    }
                    fieldMap.put("content", fieldName);
                    param.put("value", fieldMap);
                } else {
                    param.put("value", value);
                }
            } else if ("DataList".equals(valueType)) {
                // DataList values are stored as "id_content". "12_abc" gives id "12" and content
                // "abc". Only the first two parts are used, so "12_a_b" gives content "a". Values
                // without "_" are passed through unchanged.
                if (StringUtils.isNotBlank(value) && value.contains("_")) {
                    String[] s = value.split("_");
                    HashMap<String, String> fieldMap = new HashMap<>();
                    fieldMap.put("id", s[0]);
                    fieldMap.put("content", s[1]);
                    param.put("value", fieldMap);
                } else {
                    param.put("value", value);
                }
            } else if ("approval".equals(valueType)) {
                // Approval values are JSON. If parsing fails, the value falls back to an empty
                // string so the rest of the echo still builds.
                try {
                    JSONObject valueObj = JSONObject.parseObject(value);
                    param.put("value", valueObj);
                } catch (Exception e) {
                    log.error("工作流参数解析异常：", e);
                    param.put("value", "");
                }
            } else {
                param.put("value", value);
            }
            // Every parameter map carries its value type and name type so the front end can tell
            // how to read name and value.
            param.put("type", valueType);
            param.put("nameType", nameType);
            params.add(param);
        }
        dataSource.put("params", params);
        return dataSource;
    }

    /**
     * Resolves a display name for a field id string. It returns "" when no field is found.
     */
    private String getfieldName(String value, SimpleEmployee user){
        user.getTenantKey();
        // Any value whose text starts with the mxid field id is shown as the data-ID label.
        if(value.startsWith(SystemFieldEnum.mxid.getFieldId().toString())){
            return SystemEnv.getHtmlLabelName(212247L, ("数据ID"));
        }
        String fieldName = "";
        Field fieldInfo = fieldPublicDao.getFieldById(Util.getLongValue(value), user);
        if(fieldInfo != null) {
            String fieldId = StringUtils.toString(fieldInfo.getId());
            // System fields use their own i18n names. Other fields use the label value and fall
            // back to showName when no label exists.
            boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
            if(isSystemField) {
                fieldName = SystemFieldEnum.getI18Name(fieldId, user.getEmployeeId(), user.getTenantKey());
            }else{
                List<Long> fieldIds = new ArrayList<>(Arrays.asList(fieldInfo.getId()));
                Map<String,String> fieldIdToLabelValue = fieldI18nUtils.getFieldId2LabelValue(fieldIds,user);
                if (Util.isNotEmpty(fieldIdToLabelValue) && fieldIdToLabelValue.containsKey(fieldId)) {
                    fieldName = fieldIdToLabelValue.get(fieldId);
                }else{
                    fieldName = fieldInfo.getShowName();
                }
            }
        }
        return fieldName;
    }




}
