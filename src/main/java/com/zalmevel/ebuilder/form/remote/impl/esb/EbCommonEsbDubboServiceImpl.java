/*
 * Serves the ESB integration of the form builder. It lists an object's buttons for binding,
 * creates, edits, enables, deletes and reads ESB scenes, and returns form records as per-record
 * lists of field values for the ESB to consume. A scene is tied to buttons through three record
 * sets that addEsbAction, updateEsbAction and deleteEsbAction keep in step: scene positions
 * (button plus trigger position), one button action of type esb per button, and an ESB list row
 * linking that action back to the scene. Scene and action writes run inside
 * ebRuntimeHelper.performWithAutoSync keyed by the app id. Field values are read along one of
 * three paths chosen per object (virtual form, physical table or stored form values), and
 * getFieldInfo returns the definitions those values refer to, including rowId pseudo fields and
 * the classification-expire field.
 */
package com.zalmevel.ebuilder.form.remote.impl.esb;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.browser.BrowserFieldTypeConfig;
import com.zalmevel.common.form.browser.FdBrowserDataDto;
import com.zalmevel.common.form.browser.data.FormBrowserEntityDto;
import com.zalmevel.common.form.browser.util.FormBrowserUtil;
import com.zalmevel.common.form.physical.dao.FormTableDao;
import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.datasecurity.entity.EncryptFieldConfig;
import com.zalmevel.ebuilder.common.module.app.entity.AppEntity;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryFieldDto;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.field.PublicFieldDto;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.right.DataSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.button.ButtonEntity;
import com.zalmevel.ebuilder.form.client.entity.button.EsbScene;
import com.zalmevel.ebuilder.form.client.entity.button.EsbScenePositionEntity;
import com.zalmevel.ebuilder.form.client.entity.esb.EbuilderESBEventDto;
import com.zalmevel.ebuilder.form.client.entity.esb.EbuilderESBEventManualExecDto;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.FieldValue;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.esb.EsbDubboService;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyDataEnum;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.button.enums.ButtonActionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.data.FormFieldValue;
import com.zalmevel.ebuilder.form.common.entity.esb.EsbFormFieldValueQueryDto;
import com.zalmevel.ebuilder.form.common.entity.esb.EsbScenePosition;
import com.zalmevel.ebuilder.form.common.entity.esb.enums.ApplicationTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.LanguageUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.utils.DataTransUtils;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.esb.dao.EsbDao;
import com.zalmevel.ebuilder.form.esb.dao.EsbScenePositionDao;
import com.zalmevel.ebuilder.form.esb.dao.po.ButtonEsbListPO;
import com.zalmevel.ebuilder.form.esb.dto.ButtonEsbListDto;
import com.zalmevel.ebuilder.form.esb.service.EbCommonEbuilderESBEventService;
import com.zalmevel.ebuilder.form.esb.service.EsbListService;
import com.zalmevel.ebuilder.form.fieldinterface.FieldManager;
import com.zalmevel.ebuilder.form.fieldinterface.impl.CascaderFieldServiceImpl;
import com.zalmevel.ebuilder.form.fieldinterface.impl.PositionComponentFieldServiceImpl;
import com.zalmevel.ebuilder.form.fieldinterface.impl.abstracts.AbsHrmComboSelectFieldService;
import com.zalmevel.ebuilder.form.form.EBFormBrowserApiService;
import com.zalmevel.ebuilder.form.multiphysical.MultiPhysicalTableService;
import com.zalmevel.ebuilder.form.remote.cmd.remote.EbCommonRemoteGetFieldsCmd;
import com.zalmevel.ebuilder.form.remote.dao.remoteapi.EbCommonApiDataDao;
import com.zalmevel.ebuilder.form.remote.impl.emobile.EbCommonPhysicalTableRemoteQueryUtil;
import com.zalmevel.ebuilder.form.rpc.AppRestRPCService;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonActionDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18NUtil;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.view.base.utils.EbCommonVformConditionUtil;
import com.zalmevel.ebuilder.form.view.kanban.utils.physicaltable.EbCommonPhysicalTableKanbanQueryUtil;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListService;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.ebuilder.teams.etform.base.query.QueryField;
import com.zalmevel.ebuilder.teams.etform.base.query.SimpleItem;
import com.zalmevel.ebuilder.teams.etform.org.bean.EBSimpleEmployee;
import com.zalmevel.esb.common.sdk.eb.EsbEbuilderUtil;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Registered under a fixed bean name as the EsbDubboService implementation. Apart from the logger
 * it keeps no state of its own, so every call takes tenant and employee either from its arguments
 * or from TenantRpcContext and UserUtils at the time of the call.
 */
@Service("ebuilderform_EsbDubboService")
public class EbCommonEsbDubboServiceImpl implements EsbDubboService {

    private static final Logger logger = LoggerFactory.getLogger(EbCommonEsbDubboServiceImpl.class);

    @Autowired
    private RightSqlUtil rightSqlUtil;

    @Autowired
    @Qualifier("permissSpecificService")
    private PermissSpecificService permissSpecificService;

    @Autowired
    private EbCommonListUtil ebCommonlistUtil;

    @Autowired
    private DataUtil dataUtil;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private ButtonDao buttonDao;

    @Autowired
    private ButtonActionDao buttonActionDao;

    @Autowired
    private EsbDao esbDao;

    @Autowired
    private FieldDao fieldDao;

    @Autowired
    private EbCommonListDao ebCommonlistDao;

    @Autowired
    private DataDao dataDao;

    /**
     * Used only to look up an app's display name for a scene; a null result or a result without
     * data leaves the app name unset.
     */
    @Autowired
    private AppRestRPCService appRest;

    @Autowired
    @Qualifier("ebuilderform_EbCommonEbuilderButtonSetServiceImpl")
    private ButtonService buttonService;
    @Autowired
    private VformUtil vformUtil;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private EbCommonPhysicalTableKanbanQueryUtil ebCommonphysicalTableKanbanQueryUtil;
    @Autowired
    private EbCommonPhysicalTableRemoteQueryUtil ebCommonphysicalTableRemoteQueryUtil;
    @Autowired
    private EbCommonVformConditionUtil ebCommonvformConditionUtil;
    @Autowired
    private EsbScenePositionDao esbScenePositionDao;
    @Autowired
    private HrmCommonUtil hrmCommonUtil;
    @Autowired
    private EbCommonApiDataDao ebCommonapiDataDao;
    /**
     * Runs the wrapped physical-table SQL with paging in getPhysicalListFieldValues.
     */
    @Autowired
    private EbBaseSelectService ebBaseSelectService; //执行动态sql工具类
    @Autowired
    private MultiPhysicalTableService multiPhysicalTableService;
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;

    @Qualifier("ebuilderform_EbCommonListServiceImpl")
    @Autowired
    private EbCommonListService ebCommonlistService;

    @Autowired
    private FormTableDao formTableDao;

    /**
     * Stores the ESB list rows that link a scene to a button action; add, update and delete of
     * scenes all adjust these rows together with the actions they point to.
     */
    @Autowired
    private EsbListService esbListService;

    @Autowired
    EBFormBrowserApiService ebFormBrowserApiService;

    @Qualifier("ebuilderform_EbCommonEbuilderESBEventServiceImpl")
    @Autowired
    private EbCommonEbuilderESBEventService ebCommonebuilderESBEventService;

    @Autowired
    private DataSqlUtil dataSqlUtil;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Autowired
    private EbuilderFlowForFormRPCService formRPCService;

    @Autowired
    private EbCommonRemoteGetFieldsCmd ebCommonremoteGetFieldsCmd;

    /**
     * Injected by type; handles the object-level ESB event actions behind getEsbSceneByAppId,
     * saveOrUpdateESBAction, deleteESBAction and getESBAction.
     */
    @Autowired
    private EbCommonEbuilderESBEventService ebuilderESBEventService;

    /**
     * Wraps configuration writes in performWithAutoSync keyed by an app id string, and maps an
     * object's app id for data-set queries in getVformListFieldValues.
     */
    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;

    /**
     * Decides per tenant whether encrypted fields are in use and decrypts rows; both read paths
     * that use it decrypt before the values are turned into FieldValue objects.
     */
    @Autowired
    private EbdfEncryptHelper encryptHelper;

    /**
     * Lists an object's buttons for ESB binding with names in the caller's language, a type label
     * and the trigger position of each. Tenant and employee come from the RPC context; the
     * employee's language id drives every translation below. Results keep the order the button
     * query returns.
     */
    public List<ButtonEntity> getButtons(Long objId, String keyWord, Integer pageNo, Integer pageSize) {
        String tenantKey = TenantRpcContext.getTenantKey();
        String userId = TenantRpcContext.getEmployeeId();
        // A non-positive object id is folded to 0 so the same query and object lookup run for it;
        // a null id passes through unchanged.
        if (objId != null && objId <= 0) {
            objId = 0L;
        }
        int languageId = I18nLanguageUtil.getLangId(Util.getLongValue(userId));
        Integer start;
        Integer end;
        // Turns a 1-based page into a row range: page 3 with size 20 gives start 40 and end 60. If
        // either value is missing, both bounds stay null.
        if (!Util.isEmpty(pageNo) && !Util.isEmpty(pageSize)) {
            start = (pageNo - 1) * pageSize;
            end = (pageNo) * pageSize;
        } else {
            start = null;
            end = null;
        }

        List<ButtonEntity> buttons = new ArrayList<>();
        // The keyword is wrapped in % for a contains match, e.g. save becomes %save%; an empty
        // keyword is sent as null so no name filter applies.
        List<Button> buttonList = buttonDao.getButtonListForEsb(objId, (StringUtils.isEmpty(keyWord) ? null : "%" + keyWord + "%"), tenantKey, start, end);
        Obj obj = objDao.getObjById(objId);
        // The object's third-party flag is handed to dealWithBtn for each button, so buttons are
        // adjusted for third-party objects before they are mapped.
        TPSearchDto tpSearchDto = new TPSearchDto(obj.getThirdPartyFlag());
        for (Button btn : buttonList) {
            btn.setButtonTypeSpan(LanguageUtil.transLanguageButtonTypeSpan(btn.getSystem(), tenantKey, languageId));
            buttonService.dealWithBtn(btn, tenantKey, tpSearchDto);
            // Only system buttons (system == 1) get their name replaced by the translated system
            // name; names of custom buttons are kept as stored.
            if (btn.getSystem() == 1) {//系统按钮
                btn.setName(LanguageUtil.transLanguageBtnName(btn.getButtonKey(), btn.getName(), tenantKey, languageId));
            }
        }

        for (Button button : buttonList) {
            ButtonEntity buttonEntity = new ButtonEntity();
            buttonEntity.setId(button.getId()); //按钮id
            // Save and edit-save buttons can carry the same base name, so a localized suffix in
            // parentheses tells the two apart, e.g. a button named Save with key save becomes Save
            // followed by the new-save label.
            if ("save".equals(button.getButtonKey())) {
                buttonEntity.setName(button.getName() + "(" + SystemEnv.getHtmlLabelName(189956, "新建保存") + ")");
            } else if ("editSave".equals(button.getButtonKey())) {
                buttonEntity.setName(button.getName() + "(" + SystemEnv.getHtmlLabelName(189957, "编辑保存") + ")");
            } else {
                buttonEntity.setName(button.getName());
            }
            buttonEntity.setButtonTypeSpan(button.getButtonTypeSpan()); //按钮标签
            // The trigger position is worked out by buttonService from the button and tenant, not
            // read from a scene.
            buttonEntity.setShowPosition(buttonService.getShowPosition(button, tenantKey));//按钮触发位置
            buttons.add(buttonEntity);
        }
        return buttons;
    }

    /**
     * Resolves the form behind the object and returns its detail form names as built by
     * ebCommonlistUtil; a blank tenant key falls back to the tenant of the current RPC context.
     */
    public Map<String, String> getDetailFormName(Long objId, String tenantKey) {
        if (Util.isEmpty(tenantKey)) {
            tenantKey = TenantRpcContext.getTenantKey();
        }
        Long formId = objDao.getFormIdById(objId, tenantKey);
        Map<String, String> detailFormNameMap = ebCommonlistUtil.getDetailFormNameMap(formId, tenantKey);
        return detailFormNameMap;
    }

    /**
     * Creates a scene and binds it to every button in its position list. Inside the app's
     * auto-sync wrapper the steps run in a fixed order: scene row, position rows, one new esb
     * button action per button, then one ESB list row per action pointing back to the scene.
     * Returns the same scene object with its new id, tenant, creator and create time filled in.
     */
    public EsbScene addEsbAction(EsbScene esbScene, SimpleEmployee user) {
        return ebRuntimeHelper.performWithAutoSync(Util.null2String(esbScene.getAppId()), () -> {
            String tenantKey = user.getTenantKey();
            String userId = Util.null2String(user.getEmployeeId());
            List<EsbScene> esbScenes = new ArrayList<>();
            Long sceneId = IdGenerator.generate();
            esbScene.setId(sceneId);
            esbScene.setTenantKey(tenantKey);
            esbScene.setCreator(Util.getLongValue(userId));
            esbScene.setCreateTime(DateUtils.getCurrentTimestamp());
            List<EsbScenePositionEntity> esbScenePositionEntityList = esbScene.getEsbScenePositionEntityList();
            //新增action
            List<String> buttonIdList = esbScenePositionEntityList.stream().map(e -> StringUtils.toString(e.getButtonId())).collect(Collectors.toList());
            // Maps button id to trigger position; Collectors.toMap throws IllegalStateException
            // when a button id occurs twice, so each button may appear only once in the position
            // list.
            Map<Long, String> buttonPosition = esbScenePositionEntityList.stream().collect(Collectors.toMap(EsbScenePositionEntity::getButtonId, EsbScenePositionEntity::getTriggerPosition));
            esbScenes.add(esbScene);
            // The position and list rows below all carry sceneId, the id just set on this scene,
            // so the scene is saved first under that id.
            esbDao.addEsbScene(esbScenes);
            //新增按钮位置
            List<EsbScenePosition> esbScenePositionList = new ArrayList<>();
            for (EsbScenePositionEntity esbScenePositionEntity : esbScenePositionEntityList) {
                // Each position is copied into its stored form, given base audit attributes from
                // the user and tied to the new scene id, which getEsbScene and later edits use to
                // find it.
                EsbScenePosition esbScenePosition = BaseEntityUtil.copyBean(esbScenePositionEntity, EsbScenePosition.class);
                BaseEntityUtil.initBaseAttr(esbScenePosition, user);
                esbScenePosition.setEsbSceneId(sceneId);
                esbScenePositionList.add(esbScenePosition);
            }
            esbScenePositionDao.insertEsbScenePosition(esbScenePositionList);
            //新增按钮上action
            List<ButtonAction> addList = new ArrayList<>();
            for (String buttonId : buttonIdList) {
                // A new action goes after the button's existing actions by default; when the
                // button's trigger position is before, the order comes from getDeleteOrder
                // instead. The string id is turned back into a Long to match the map's keys.
                int newOrder = buttonActionDao.getNewShowOrder(Util.getLongValue(buttonId), tenantKey);
                if ("before".equals(buttonPosition.get(Util.getLongValue(buttonId)))) {
                    newOrder = buttonActionDao.getDeleteOrder(Util.getLongValue(buttonId), tenantKey);
                }
                Long actionId = IdGenerator.generate();
                ButtonAction buttonAction = new ButtonAction();
                buttonAction.setId(actionId);
                buttonAction.setShowOrder(newOrder);
                buttonAction.setTenantKey(tenantKey);
                buttonAction.setCreator(Util.getLongValue(userId));
                buttonAction.setCreateTime(DateUtils.getCurrentTimestamp());
                // The action is typed esb, stored with an empty JSON array as data rule, enabled,
                // and named after the scene.
                buttonAction.setActionType("esb");
                buttonAction.setDatarule("[]");
                buttonAction.setButtonId(Util.getLongValue(buttonId));
                buttonAction.setName(esbScene.getSceneName());
                buttonAction.setEnable(1);
                addList.add(buttonAction);
            }
            if (addList.size() > 0) {
                buttonActionDao.addList(addList);
            }
            //保存esb数据
            List<ButtonEsbListPO> buttonEsbLists = new ArrayList<>();
            // One list row per action created above, so there is exactly one per bound button;
            // application type is EVENT, show order 0 and asyncExecution 0, with the scene's
            // application id and trigger mode.
            for (ButtonAction buttonAction : addList) {
                ButtonEsbListPO buttonEsbList = new ButtonEsbListPO();
                buttonEsbList.setSceneId(sceneId);
                buttonEsbList.setActionId(buttonAction.getId());
                buttonEsbList.setApplicationType(ApplicationTypeEnum.EVENT.getId());
                buttonEsbList.setApplicationId(esbScene.getApplicationId());
                buttonEsbList.setApplicationName(esbScene.getSceneName());
                buttonEsbList.setId(IdGenerator.generate());
                buttonEsbList.setShowOrder(0);
                buttonEsbList.setTenantKey(tenantKey);
                buttonEsbList.setCreator(Util.getLongValue(userId));
                buttonEsbList.setCreateTime(DateUtils.getCurrentTimestamp());
                buttonEsbList.setAsyncExecution(0);
                buttonEsbList.setTriggerMode(esbScene.getTriggerMode());
                buttonEsbLists.add(buttonEsbList);
            }
            esbListService.saveBatch(buttonEsbLists);
            return esbScene;
        });
    }

    /**
     * Applies an edited scene: buttons dropped from the position list lose this scene's binding,
     * new buttons get a new esb action, buttons whose trigger position changed are reordered or
     * moved to a new action, positions are rewritten and the scene row is updated. All of it runs
     * in the sync wrapper of the stored scene's app.
     */
    public void updateEsbAction(EsbScene esbScene, SimpleEmployee user) {
        // The stored scene is read before the wrapper because its app id picks the sync target;
        // the app id in the incoming scene is not used for that.
        EsbScene queryedEsbScene = esbDao.getEsbScene(esbScene.getId(), user.getTenantKey());
        ebRuntimeHelper.performWithAutoSync(Util.null2String(queryedEsbScene.getAppId()), () -> {
            String tenantKey = user.getTenantKey();
            String userId = Util.null2String(user.getEmployeeId());
            Long sceneId = esbScene.getId();
            EsbScene oldEsbScene = esbDao.getEsbScene(sceneId,tenantKey);
            Long oldSceneId = oldEsbScene.getId();
            // When the request carries no positions, both new collections stay empty, the whole
            // binding block is skipped and only the scene row is updated at the end; existing
            // bindings are left unchanged.
            List<EsbScenePositionEntity> newEsbScenePositionList = esbScene.getEsbScenePositionEntityList();
            List<String> newButtonIdList = new ArrayList<>();
            Map<Long, String> buttonPosition = new HashMap<>();
            List<EsbScenePosition> oldEsbScenePositionList = esbScenePositionDao.getEsbScenePositionListBySceneId(oldSceneId, tenantKey);
            List<String> oldButtonIdList = oldEsbScenePositionList.stream().map(e -> StringUtils.toString(e.getButtonId())).collect(Collectors.toList());
            if(Util.isNotEmpty(newEsbScenePositionList)){
                newButtonIdList = newEsbScenePositionList.stream().map(e -> StringUtils.toString(e.getButtonId())).collect(Collectors.toList());
                // Same precondition as in addEsbAction: a repeated button id makes
                // Collectors.toMap throw.
                buttonPosition = newEsbScenePositionList.stream().collect(Collectors.toMap(EsbScenePositionEntity::getButtonId, EsbScenePositionEntity::getTriggerPosition));
            }
            if(Util.isNotEmpty(newButtonIdList)) {
                //获取要删除和新增的按钮id
                List<Long> addButtonList = new ArrayList<>();
                // Button ids are compared as strings on both sides. Example: old buttons [1,2] and
                // new [2,3] give delete [1] and add [3]; button 2 stays and is checked below for a
                // changed trigger position.
                List<Long> deleteButtonList = new ArrayList<>();
                //过滤出配置去掉的按钮id
                for (String oldButtonId : oldButtonIdList) {
                    if (!newButtonIdList.contains(oldButtonId)) {
                        deleteButtonList.add(Util.getLongValue(oldButtonId));
                    }
                }
                //过滤出新增的action
                for (String newButtonId : newButtonIdList) {
                    if (!oldButtonIdList.contains(newButtonId)) {
                        addButtonList.add(Util.getLongValue(newButtonId));
                    }
                }
                //添加按钮
                List<ButtonAction> addList = new ArrayList<>();
                if (!Util.isEmpty(addButtonList)) {
                    // New actions are built exactly as in addEsbAction, including the
                    // before-position order rule, but without a data rule value.
                    for (Long buttonId : addButtonList) {
                        int newOrder = buttonActionDao.getNewShowOrder(buttonId, tenantKey);
                        if ("before".equals(buttonPosition.get(buttonId))) {
                            newOrder = buttonActionDao.getDeleteOrder(buttonId, tenantKey);
                        }
                        Long actionId = IdGenerator.generate();
                        ButtonAction buttonAction = new ButtonAction();
                        buttonAction.setId(actionId);
                        buttonAction.setShowOrder(newOrder);
                        buttonAction.setTenantKey(tenantKey);
                        buttonAction.setCreator(Util.getLongValue(userId));
                        buttonAction.setCreateTime(DateUtils.getCurrentTimestamp());
                        buttonAction.setActionType("esb");
                        buttonAction.setButtonId(buttonId);
                        buttonAction.setName(esbScene.getSceneName());
                        buttonAction.setEnable(1);
                        addList.add(buttonAction);
                    }
                    if (addList.size() > 0) {
                        buttonActionDao.addList(addList);
                    }
                }
                //获取执行位置修改了的action
                List<String> finalNewButtonIdList = newButtonIdList;
                Map<Long, String> finalButtonPosition = buttonPosition;
                // Keeps only old positions whose button is still in the new list but whose trigger
                // position differs, e.g. after becoming before. Added and removed buttons are
                // handled by the other branches.
                oldEsbScenePositionList = oldEsbScenePositionList.stream().filter(e -> finalNewButtonIdList.contains(Util.null2String(e.getButtonId())) && !e.getTriggerPosition().equals(finalButtonPosition.get(e.getButtonId()))).collect(Collectors.toList());
                List<Long> updateButtonList = oldEsbScenePositionList.stream().map(e -> e.getButtonId()).collect(Collectors.toList());
                List<ButtonAction> updatePosttionAddList = new ArrayList<>();
                //修改按钮的执行位置
                if (Util.isNotEmpty(updateButtonList)) {
                    List<ButtonAction> updateButtonAcions = buttonActionDao.getByButtonIds(updateButtonList, tenantKey);
                    // Only actions of type esb are considered; other actions on the same buttons
                    // are left alone.
                    updateButtonAcions = updateButtonAcions.stream().filter(e -> ButtonActionTypeEnum.esb.getDesc().equals(e.getActionType())).collect(Collectors.toList());
                    List<Long> updateButtonActionIds = updateButtonAcions.stream().map(BaseEntity::getId).collect(Collectors.toList());
                    List<ButtonEsbListDto> buttonEsbListDtos = esbListService.getListByActionIds(updateButtonActionIds,user);
                    //按actionId分组
                    Map<Long, List<ButtonEsbListDto>> actionIdToEsbListMap = buttonEsbListDtos.stream().collect(Collectors.groupingBy(ButtonEsbListDto::getActionId, LinkedHashMap::new, Collectors.toList()));
                    for (ButtonAction updateButtonAction : updateButtonAcions) {
                        List<ButtonEsbListDto> esbListDtos = actionIdToEsbListMap.get(updateButtonAction.getId());
                        // allSize counts every list row on the action, eventSize only its EVENT
                        // rows. An action whose only row is this scene's EVENT row is reordered in
                        // place; otherwise a new action is created on the button and this scene's
                        // row is removed from the old one, so other bindings keep their order.
                        // Example: action A with rows for scenes S and T gives allSize 2, so S
                        // moves to a new action A2.
                        int allSize = esbListDtos.size();
                        esbListDtos = esbListDtos.stream().filter(e -> e.getApplicationType().equals(ApplicationTypeEnum.EVENT.getId())).collect(Collectors.toList());
                        int eventSize = esbListDtos.size();
                        List<String> sceneIdList = esbListDtos.stream().map(e -> Util.null2String(e.getSceneId())).collect(Collectors.toList());
                        // Only actions that carry a row of this scene are changed; actions serving
                        // other scenes alone are written back unchanged.
                        if (!Util.isEmpty(sceneIdList) && sceneIdList.contains(Util.null2String(esbScene.getId()))) {
                            int newOrder = buttonActionDao.getNewShowOrder(updateButtonAction.getButtonId(), tenantKey);
                            if ("before".equals(buttonPosition.get(updateButtonAction.getButtonId()))) {
                                newOrder = buttonActionDao.getDeleteOrder(updateButtonAction.getButtonId(), tenantKey);
                            }
                            if (allSize == 1 && eventSize == 1) {
                                updateButtonAction.setShowOrder(newOrder);
                                updateButtonAction.setUpdateTime(DateUtils.getCurrentTimestamp());
                            } else {
                                Long actionId = IdGenerator.generate();
                                ButtonAction buttonAction = new ButtonAction();
                                buttonAction.setId(actionId);
                                buttonAction.setShowOrder(newOrder);
                                buttonAction.setTenantKey(tenantKey);
                                buttonAction.setCreator(Util.getLongValue(userId));
                                buttonAction.setCreateTime(DateUtils.getCurrentTimestamp());
                                buttonAction.setActionType("esb");
                                buttonAction.setButtonId(updateButtonAction.getButtonId());
                                buttonAction.setName(esbScene.getSceneName());
                                buttonAction.setEnable(1);
                                updatePosttionAddList.add(buttonAction);
                                // The list row tying this scene to the replacement action is
                                // written near the end, together with the rows for newly added
                                // buttons.
                                esbListService.removeEsbBySceneId(sceneId, updateButtonAction.getId(), tenantKey);
                            }
                        }
                    }
                    if (updatePosttionAddList.size() > 0) {
                        buttonActionDao.addList(updatePosttionAddList);
                    }
                    // Every esb action of the moved buttons is written back one by one, including
                    // those whose order was not changed.
                    for (ButtonAction buttonAction : updateButtonAcions) {
                        buttonActionDao.batchUpdate(buttonAction);
                    }
                }
                //修改按钮位置
                esbScenePositionDao.deleteEsbScenePosition(sceneId, tenantKey);
                // The scene's positions were just deleted, so the request's list is inserted again
                // in full; this also stores the new trigger positions.
                List<EsbScenePosition> esbScenePositionList = new ArrayList<>();
                if (Util.isNotEmpty(newEsbScenePositionList)) {
                    //新增按钮位置
                    for (EsbScenePositionEntity esbScenePositionEntity : newEsbScenePositionList) {
                        EsbScenePosition esbScenePosition = BaseEntityUtil.copyBean(esbScenePositionEntity, EsbScenePosition.class);
                        BaseEntityUtil.initBaseAttr(esbScenePosition, user);
                        // As in addEsbAction: a position the caller sends without its scene would be read by
                        // no getEsbScene and deleted by no later edit.
                        esbScenePosition.setEsbSceneId(sceneId);
                        esbScenePositionList.add(esbScenePosition);
                    }
                    esbScenePositionDao.insertEsbScenePosition(esbScenePositionList);
                }
                //移除的事件删除
                if (Util.isNotEmpty(deleteButtonList)) {
                    List<ButtonAction> deleteButtonActions = buttonActionDao.getByButtonIds(deleteButtonList, tenantKey);
                    deleteButtonActions = deleteButtonActions.stream().filter(e -> ButtonActionTypeEnum.esb.getDesc().equals(e.getActionType())).collect(Collectors.toList());
                    List<Long> deleteButtonActionIds = deleteButtonActions.stream().map(BaseEntity::getId).collect(Collectors.toList());
                    List<ButtonEsbListDto> buttonEsbListDtos = esbListService.getListByActionIds(deleteButtonActionIds,user);
                    //按actionId分组
                    Map<Long, List<ButtonEsbListDto>> actionIdToEsbListMap = buttonEsbListDtos.stream().collect(Collectors.groupingBy(ButtonEsbListDto::getActionId, LinkedHashMap::new, Collectors.toList()));
                    // An action on a removed button is deleted only when its single list row is
                    // this scene's EVENT row; shared actions stay for their other bindings.
                    for (ButtonAction deleteButtonAction : deleteButtonActions) {
                        List<ButtonEsbListDto> esbActions = actionIdToEsbListMap.get(deleteButtonAction.getId());
                        int allSize = esbActions.size();
                        esbActions = esbActions.stream().filter(e -> e.getApplicationType().equals(ApplicationTypeEnum.EVENT.getId())).collect(Collectors.toList());
                        int eventSize = esbActions.size();
                        List<String> sceneIdList = esbActions.stream().map(e -> Util.null2String(e.getSceneId())).collect(Collectors.toList());
                        if (Util.isNotEmpty(sceneIdList) && sceneIdList.contains(Util.null2String(sceneId))) {
                            if (allSize == 1 && eventSize == 1) {
                                buttonActionDao.deleteById(tenantKey, deleteButtonAction.getId());
                            }
                        }
                    }
                    // Builds a subquery for the esb actions on the removed buttons. The ids are
                    // Long values joined with commas, e.g. [1,3] gives button_id in(1,3), and {0}
                    // is bound to the tenant key as a parameter by apply.
                    StringBuilder deleteAction = new StringBuilder("action_id in (select id from ebdf_button_action where button_id in(");
                    List<String> deleteButtonIdStr = deleteButtonList.stream().map(e -> Util.null2String(e)).collect(Collectors.toList());
                    deleteAction.append(String.join(",", deleteButtonIdStr)).append(")");
                    deleteAction.append(" and action_type='esb' ");
                    deleteAction.append(" and tenant_key={0})");
                    // Marks this scene's live list rows on those actions as deleted (delete type
                    // 1) with a new update time rather than removing them.
                    UpdateWrapper<ButtonEsbListPO> uw = new UpdateWrapper<>();
                    uw.lambda().eq(BaseEntity::getTenantKey, user.getTenantKey()).eq(BaseEntity::getDeleteType, 0)
                            .eq(ButtonEsbListPO::getSceneId, sceneId)
                            .apply(deleteAction.toString(), user.getTenantKey())
                            .set(BaseEntity::getDeleteType, 1)
                            .set(BaseEntity::getUpdateTime, DateUtils.getCurrentTimestamp());
                    esbListService.update(uw);
                }
                //获取新增的所有actionid
                List<ButtonAction> allAddActionList = new ArrayList<>();
                // Freshly added actions and replacement actions for moved positions each get a new
                // list row pointing at this scene; actions reordered in place keep their existing
                // row.
                allAddActionList.addAll(addList);
                allAddActionList.addAll(updatePosttionAddList);
                //保存esb数据
                List<ButtonEsbListPO> buttonEsbLists = new ArrayList<>();
                for (ButtonAction buttonAction : allAddActionList) {
                    ButtonEsbListPO buttonEsbList = new ButtonEsbListPO();
                    buttonEsbList.setSceneId(sceneId);
                    buttonEsbList.setActionId(buttonAction.getId());
                    buttonEsbList.setApplicationType(ApplicationTypeEnum.EVENT.getId());
                    buttonEsbList.setApplicationId(esbScene.getApplicationId());
                    buttonEsbList.setApplicationName(esbScene.getSceneName());
                    buttonEsbList.setId(IdGenerator.generate());
                    buttonEsbList.setShowOrder(0);
                    buttonEsbList.setTenantKey(tenantKey);
                    buttonEsbList.setCreator(Util.getLongValue(userId));
                    buttonEsbList.setCreateTime(DateUtils.getCurrentTimestamp());
                    buttonEsbList.setAsyncExecution(0);
                    buttonEsbList.setTriggerMode(esbScene.getTriggerMode());
                    buttonEsbLists.add(buttonEsbList);
                }
                esbListService.saveBatch(buttonEsbLists);
            }
            //修改事件
            esbScene.setUpdateTime(DateUtils.getCurrentTimestamp());
            // The scene row itself is updated with a new update time in every case, also when no
            // positions were sent.
            esbDao.updateEsbSceneById(esbScene);
        });
    }

    /**
     * Variant for calls without an explicit user: the employee is resolved from the RPC context
     * and passed on, and the two-argument form opens the same app sync wrapper again inside this
     * one.
     */
    public EsbScene addEsbAction(EsbScene esbScene){
        String tenantKey = TenantRpcContext.getTenantKey();
        String userId = TenantRpcContext.getEmployeeId();
        SimpleEmployee user = hrmCommonUtil.getSimpleEmployee(Util.getLongValue(userId));
        return ebRuntimeHelper.performWithAutoSync(Util.null2String(esbScene.getAppId()), () -> {
            return addEsbAction(esbScene,user);
        });
    }

    /**
     * Same pattern for edits: the employee comes from the RPC context, the stored scene supplies
     * the app id, and the two-argument form does the work.
     */
    public void updateEsbAction(EsbScene esbScene){
        String tenantKey = TenantRpcContext.getTenantKey();
        String userId = TenantRpcContext.getEmployeeId();
        SimpleEmployee user = hrmCommonUtil.getSimpleEmployee(Util.getLongValue(userId));
        EsbScene queryedEsbScene = esbDao.getEsbScene(esbScene.getId(), user.getTenantKey());
        ebRuntimeHelper.performWithAutoSync(Util.null2String(queryedEsbScene.getAppId()), () -> {
           updateEsbAction(esbScene,user);
        });
    }

    /**
     * Reads a scene for display using the tenant from the RPC context: app name, source object
     * name, the bound buttons as a JSON string of id and name, and position entities carrying
     * those button names. Failures while loading the scene or its app name are logged and not
     * rethrown, leaving the scene as far as it was filled.
     */
    public EsbScene getEsbScene(Long sceneId) {
        String tenantKey = TenantRpcContext.getTenantKey();
        String userId = TenantRpcContext.getEmployeeId();
        SimpleEmployee user = hrmCommonUtil.getSimpleEmployee(Util.getLongValue(userId));
        EsbScene esbScene = new EsbScene();
        try {
            logger.info("[getEsbScene][tenantParam][{}][sceneId][{}]", StringUtils.isNotBlank(tenantKey) ? tenantKey : "tenantKey 为空", sceneId);
            /**
             * 事件的简单信息
             */
            esbScene = esbDao.getEsbScene(sceneId, tenantKey);
            /** 根据appId获取appName */
            Long appId = esbScene.getAppId();
            // The app name is set only when the RPC result and its data are both present.
            WeaResult<AppEntity> dataResult = appRest.info(appId);
            if (dataResult != null) {
                AppEntity appEntity = dataResult.getData();
                if (appEntity != null) {
                    String appName = appEntity.getName();
                    esbScene.setAppName(appName);
                }
            }
        } catch (Exception e) {
            logger.error("error", e);
        }

        Long sourceId = esbScene.getSourceId();
        String sourceType = esbScene.getSourceType();//表单触发
        // Only a scene whose source type is form, in any case, gets a source name, read from the
        // object with the scene's source id.
        if ("form".equalsIgnoreCase(sourceType)) {
            String objName = objDao.getObjName(sourceId, tenantKey);
            esbScene.setSourceName(objName);
        }

        List<EsbScenePosition> esbScenePositionList = esbScenePositionDao.getEsbScenePositionListBySceneId(sceneId, tenantKey);
        List<String> buttonIdList = esbScenePositionList.stream().map(e -> StringUtils.toString(e.getButtonId())).collect(Collectors.toList());
        List<Map<String, Object>> buttonList = new ArrayList<>();
        List<Button> buttons = new ArrayList<>();
        if (Util.isNotEmpty(buttonIdList)) {
            buttons = buttonDao.getButtonByIds(buttonIdList, tenantKey);
        }
        for (Button button : buttons) {
            Map<String, Object> buttonMap = new HashMap<>();
            buttonMap.put("id", Util.null2String(button.getId())); //按钮id
            String buttonName = button.getName();
            if ("save".equals(button.getButtonKey())) {
                buttonName += "(" + SystemEnv.getHtmlLabelName(189956, "新建保存") + ")";
            } else if ("editSave".equals(button.getButtonKey())) {
                buttonName += "(" + SystemEnv.getHtmlLabelName(189957, "编辑保存") + ")";
            }
            buttonMap.put("name", buttonName);//按钮名称
            buttonList.add(buttonMap);
        }
        // The button list is serialized with fastjson, e.g. [{"id":"5","name":"Submit"}], and
        // stored on the scene as text.
        String buttonJson = JSON.toJSONString(buttonList);
        esbScene.setButton(buttonJson);

        // Copies positions into entities and fills each button name by comparing ids as strings; a
        // position whose button was not found keeps no name.
        List<EsbScenePositionEntity> esbScenePositionEntities = BaseEntityUtil.copyBean(esbScenePositionList, EsbScenePositionEntity.class);
        for (EsbScenePositionEntity esbScenePositionEntity : esbScenePositionEntities) {
            esbScenePositionEntity.setEsbSceneId(sceneId);
            for (Map<String, Object> btn : buttonList) {
                if (Util.null2String(btn.get("id")).equals(Util.null2String(esbScenePositionEntity.getButtonId()))) {
                    esbScenePositionEntity.setButtonName(Util.null2String(btn.get("name")));
                    break;
                }
            }
        }
        esbScene.setEsbScenePositionEntityList(esbScenePositionEntities);
        return esbScene;
    }

    /**
     * Delegates with an employee that only has the tenant key set, so no employee id is available
     * when the language for translations is chosen.
     */
    public EsbScene getEsbScene(Long sceneId, String tenantKey) {
        EBSimpleEmployee ebSimpleEmployee = new EBSimpleEmployee();
        ebSimpleEmployee.setTenantKey(tenantKey);
        return getEsbScene(sceneId, ebSimpleEmployee);
    }

    /**
     * Like the context-based getEsbScene, but takes tenant and employee from the argument and adds
     * translated button names and type labels, a typeKey of system or custom, and whether each
     * button can trigger before its action, on both the button JSON and the position entities.
     */
    public EsbScene getEsbScene(Long sceneId, EBSimpleEmployee ebSimpleEmployee) {
        EsbScene esbScene = new EsbScene();
        String employeeId = ebSimpleEmployee.getEmployeeId();
        String tenantKey = ebSimpleEmployee.getTenantKey();
        try {
            logger.info("[getEsbScene1][tenantParam][{}][sceneId][{}]", StringUtils.isNotBlank(tenantKey) ? tenantKey : "tenantKey 为空", sceneId);
            /**
             * 事件的简单信息
             */
            esbScene = esbDao.getEsbScene(sceneId, tenantKey);
            /** 根据appId获取appName */
            Long appId = esbScene.getAppId();
            WeaResult<AppEntity> dataResult = appRest.info(appId);
            if (dataResult != null) {
                AppEntity appEntity = dataResult.getData();
                if (appEntity != null) {
                    String appName = appEntity.getName();
                    esbScene.setAppName(appName);
                }
            }
        } catch (Exception e) {
            logger.error("error", e);
        }

        Long sourceId = esbScene.getSourceId();
        String sourceType = esbScene.getSourceType();//表单触发
        if ("form".equalsIgnoreCase(sourceType)) {
            String objName = objDao.getObjName(sourceId, tenantKey);
            esbScene.setSourceName(objName);
        }

        List<EsbScenePosition> esbScenePositionList = esbScenePositionDao.getEsbScenePositionListBySceneId(sceneId, tenantKey);
        List<String> buttonIdList = esbScenePositionList.stream().map(e -> StringUtils.toString(e.getButtonId())).collect(Collectors.toList());
        List<Map<String, Object>> buttonList = new ArrayList<>();
        List<Button> buttons = new ArrayList<>();
        if (Util.isNotEmpty(buttonIdList)) {
            buttons = buttonDao.getButtonByIds(buttonIdList, tenantKey);
        }
        // Translation failures are logged and skipped, leaving stored names and labels in place.
        try {
            int languageId = I18nLanguageUtil.getLangId(Util.getLongValue(employeeId));
            for (Button btn : buttons) {
                btn.setButtonTypeSpan(LanguageUtil.transLanguageButtonTypeSpan(btn.getSystem(), tenantKey, languageId));
                if (btn.getSystem() == 1) {//系统按钮
                    btn.setName(LanguageUtil.transLanguageBtnName(btn.getButtonKey(), btn.getName(), tenantKey, languageId));
                }
            }
        } catch (Exception e) {
            logger.error("error", e);
        }
        // Buttons with these keys never trigger before, even when they are system buttons.
        List<String> notNeedTriggerBeforeSysBtn = Arrays.asList("recycleData");
        for (Button button : buttons) {
            Map<String, Object> buttonMap = new HashMap<>();
            buttonMap.put("id", Util.null2String(button.getId())); //按钮id
            String buttonName = button.getName();
            if ("save".equals(button.getButtonKey())) {
                buttonName += "(" + SystemEnv.getHtmlLabelName(189956, "新建保存") + ")";
            } else if ("editSave".equals(button.getButtonKey())) {
                buttonName += "(" + SystemEnv.getHtmlLabelName(189957, "编辑保存") + ")";
            }
            buttonMap.put("name", buttonName);//按钮名称
            // System buttons are marked system and able to trigger before; custom buttons are
            // marked custom and not. The key list above overrides this for the buttons it names.
            if (button.getSystem().equals(1)) {
                buttonMap.put("typeKey", "system"); // 1 系统按钮    0 自定义按钮
                buttonMap.put("needTriggerBefore", true);//系统按钮触发前
            } else {
                buttonMap.put("typeKey", "custom");
                buttonMap.put("needTriggerBefore", false);
            }
            if (notNeedTriggerBeforeSysBtn.contains(button.getButtonKey())) {
                buttonMap.put("needTriggerBefore", false);
            }
            buttonList.add(buttonMap);
        }
        String buttonJson = JSON.toJSONString(buttonList);
        esbScene.setButton(buttonJson);

        List<EsbScenePositionEntity> esbScenePositionEntities = BaseEntityUtil.copyBean(esbScenePositionList, EsbScenePositionEntity.class);
        for (EsbScenePositionEntity esbScenePositionEntity : esbScenePositionEntities) {
            esbScenePositionEntity.setEsbSceneId(sceneId);
            for (Map<String, Object> btn : buttonList) {
                if (Util.null2String(btn.get("id")).equals(Util.null2String(esbScenePositionEntity.getButtonId()))) {
                    esbScenePositionEntity.setButtonName(Util.null2String(btn.get("name")));
                    esbScenePositionEntity.setTypeKey(Util.null2String(btn.get("typeKey")));
                    // The flag passes through the map as an Object and is read back from its
                    // string form, so true stays true and false stays false.
                    esbScenePositionEntity.setNeedTriggerBefore(Util.getBooleanValue(Util.null2String(btn.get("needTriggerBefore"))));
                    break;
                }
            }
        }
        esbScene.setEsbScenePositionEntityList(esbScenePositionEntities);
        return esbScene;
    }

    /**
     * Returns the app's scenes plus one minimal entry per object-level ESB action, carrying only
     * id and application id, so callers see both kinds of binding in one list.
     */
    public List<EsbScene> getEsbSceneByAppId(Long appId) {
        String tenantKey = TenantRpcContext.getTenantKey();
        List<EsbScene> esbSceneList = esbDao.getEsbSceneByAppId(appId, tenantKey);
        List<EbuilderESBEventDto> objESBActionByAppId = ebuilderESBEventService.getObjESBActionByAppId(appId, tenantKey);
        if (Util.isNotEmpty(objESBActionByAppId)) {
            for (EbuilderESBEventDto ebuilderESBEventDto : objESBActionByAppId) {
                EsbScene esbScene = new EsbScene();
                esbScene.setId(ebuilderESBEventDto.getId());
                esbScene.setApplicationId(ebuilderESBEventDto.getApplicationId());
                esbSceneList.add(esbScene);
            }
        }
        return esbSceneList;
    }

    /**
     * Builds a user from the current UserUtils context, with id and tenant only, and asks the flow
     * RPC service for the app's workflow ids.
     */
    public List<Long> getWorkflowIdsByAppId(Long appId) {
        Long userId =Util.getLongValue(UserUtils.getCurrentEmployeeId());
        String tenantKey =UserUtils.getCurrentTenantKey();
        SimpleEmployee simpleEmployee=new SimpleEmployee();
        simpleEmployee.setId(userId);
        simpleEmployee.setTenantKey(tenantKey);
        return formRPCService.getWorkflowIds(appId,simpleEmployee);
    }

    /**
     * Loads the scene to learn its app id, sets status and update time on it, and writes only the
     * status inside the app's sync wrapper.
     */
    public void updateEsbActionStatus(Long sceneId, int status) {
        String tenantKey = TenantRpcContext.getTenantKey();
        EsbScene esbScene = esbDao.getEsbScene(sceneId, tenantKey);
        esbScene.setStatus(status);
        esbScene.setUpdateTime(DateUtils.getCurrentTimestamp());
        ebRuntimeHelper.performWithAutoSync(Util.null2String(esbScene.getAppId()), () -> {
            esbDao.updateStatusById(esbScene);
        });


    }

    /**
     * Removes a scene with its bindings and returns the result of deleting the scene row, or false
     * when any step throws; the exception is logged and not rethrown. The scene is read first to
     * pick the app for the sync wrapper.
     */
    public boolean deleteEsbAction(Long sceneId) {
        String tenantKey = TenantRpcContext.getTenantKey();
        SimpleEmployee user = new SimpleEmployee();
        user.setTenantKey(tenantKey);
        EsbScene esbScene = esbDao.getEsbScene(sceneId, tenantKey);
        return (boolean) ebRuntimeHelper.performWithAutoSync(Util.null2String(esbScene.getAppId()), () -> {
            boolean flag = false;
            try {
                //删除esb
                List<EsbScenePosition> esbScenePositionList = esbScenePositionDao.getEsbScenePositionListBySceneId(sceneId, tenantKey);
                // Button ids come from the scene's stored positions, so only buttons the scene was
                // bound to are examined.
                List<Long> btnIdList = esbScenePositionList.stream().map(e -> e.getButtonId()).collect(Collectors.toList());
                List<ButtonAction> deleteButtonActions = buttonActionDao.getByButtonIds(btnIdList, tenantKey);
                List<ButtonAction> updateActionList = new ArrayList<>();
                deleteButtonActions = deleteButtonActions.stream().filter(e -> ButtonActionTypeEnum.esb.getDesc().equals(e.getActionType())).collect(Collectors.toList());
                List<Long> deleteButtonActionIds = deleteButtonActions.stream().map(BaseEntity::getId).collect(Collectors.toList());
                List<ButtonEsbListDto> buttonEsbListDtos = esbListService.getListByActionIds(deleteButtonActionIds,user);
                Map<Long, List<ButtonEsbListDto>> actionIdToEsbListMap = buttonEsbListDtos.stream().collect(Collectors.groupingBy(ButtonEsbListDto::getActionId, LinkedHashMap::new, Collectors.toList()));
                for (ButtonAction buttonAction : deleteButtonActions) {
                    //仅当该动作只挂了本事件时才删除动作
                    List<ButtonEsbListDto> esbActions = actionIdToEsbListMap.get(buttonAction.getId());
                    int allSize = esbActions.size();
                    esbActions = esbActions.stream().filter(e -> e.getApplicationType().equals(ApplicationTypeEnum.EVENT.getId())).collect(Collectors.toList());
                    int eventSize = esbActions.size();
                    List<String> sceneIdList = esbActions.stream().map(e -> Util.null2String(e.getSceneId())).collect(Collectors.toList());
                    if (Util.isNotEmpty(sceneIdList) && sceneIdList.contains(Util.null2String(sceneId))) {
                        // Same sharing rule as in updateEsbAction: an action is deleted only when
                        // its single list row is this scene's EVENT row.
                        if (allSize == 1 && eventSize == 1) {
                            buttonActionDao.deleteById(tenantKey, buttonAction.getId());
                        }
                    }
                }
                // After the actions, the scene row, the scene's list rows (no action id given) and
                // its positions are removed, in that order.
                flag = esbDao.deleteById(tenantKey, sceneId);
                esbListService.removeEsbBySceneId(sceneId, null, tenantKey);
                esbScenePositionDao.deleteEsbScenePosition(sceneId, tenantKey);
            } catch (Exception e) {
                logger.error("error", e);
                flag = false;
            }
            return flag;
        });
    }

    /**
     * Takes tenant and employee from the RPC context; like the other overloads it turns the data
     * right check off.
     */
    public Map<String, List<FieldValue>> getFormFieldValues(List<Long> dataIds, Long objId) {
        String tenantKey = TenantRpcContext.getTenantKey();
        String employeeId = TenantRpcContext.getEmployeeId();
        return getFormFieldValues(dataIds, objId, tenantKey, Util.getLongValue(employeeId));
    }

    /**
     * Tenant from the argument, employee from the RPC context.
     */
    public Map<String, List<FieldValue>> getFormFieldValues(List<Long> dataIds, Long objId, String tenantKey) {
        String employeeId = TenantRpcContext.getEmployeeId();
        return getFormFieldValues(dataIds, objId, tenantKey, Util.getLongValue(employeeId));
    }

    /**
     * Wraps the arguments in a query object with the right check turned off and delegates to the
     * query-object form.
     */
    public Map<String, List<FieldValue>> getFormFieldValues(List<Long> dataIds, Long objId, String tenantKey, Long employeeId) {
        EsbFormFieldValueQueryDto esbFormFieldValueQueryDto = new EsbFormFieldValueQueryDto();
        esbFormFieldValueQueryDto.setDataIds(dataIds);
        esbFormFieldValueQueryDto.setObjId(objId);
        esbFormFieldValueQueryDto.setTenantKey(tenantKey);
        esbFormFieldValueQueryDto.setEmployeeId(employeeId);
        esbFormFieldValueQueryDto.setCheckRight(false);
        return getFormFieldValues(esbFormFieldValueQueryDto);
    }

    /**
     * Returns field values per data id for one object, choosing the read path by object type:
     * virtual form, physical table or stored form values. Keys are data id strings; each list
     * mixes main values with detail values, which carry a sub-form id and row position. Ids may
     * come as Long values or, when those are empty, as strings; with neither an empty map is
     * returned.
     */
    @Override
    public Map<String, List<FieldValue>> getFormFieldValues(EsbFormFieldValueQueryDto esbFormFieldValueQueryDto) {
        String tenantKey = esbFormFieldValueQueryDto.getTenantKey();
        Long employeeId = esbFormFieldValueQueryDto.getEmployeeId();
        Long objId = esbFormFieldValueQueryDto.getObjId();
        List<Long> dataIds = esbFormFieldValueQueryDto.getDataIds();
        List<String> dataIdStrs = esbFormFieldValueQueryDto.getDataIdStrs();
        boolean onlyDeletedDatas = esbFormFieldValueQueryDto.getOnlyDeletedDatas();
        Map<String, List<FieldValue>> result = new HashMap<>();
        // String ids are converted only when no Long ids are given, e.g. ["12","15"] gives
        // [12,15].
        if (Util.isEmpty(dataIds) && Util.isNotEmpty(dataIdStrs)) {
            dataIds = dataIdStrs.stream().map(Util::getLongValue).collect(Collectors.toList());
        }
        if (Util.isEmpty(dataIds) && Util.isEmpty(dataIdStrs)) {
            return result;
        }
        boolean checkRight = esbFormFieldValueQueryDto.isCheckRight();
        logger.info("ESB请求用户信息 1，tenantKey:{},employeeId:{},checkRight:{}.", tenantKey, employeeId, checkRight);
        // Puts tenant and employee on the current context for the calls below; this is paired with
        // the UserUtils.remoteTenantInfo call just before the result is returned.
        UserUtils.buildTenantInfo(tenantKey, employeeId);
        logger.info("ESB请求用户信息 2，tenantKey:{},employeeId:{}", UserUtils.getCurrentTenantKey(), UserUtils.getCurrentEmployeeId());
        boolean isVform = vformUtil.checkVformByObjId(objId, tenantKey);
        // A missing employee id falls back to the employee in the context just built; this id is
        // used only on the physical-table path.
        Long userId = Util.isNotEmpty(employeeId)?employeeId : Util.getLongValue(UserUtils.getCurrentEmployeeId());
        List<? extends IField> fieldsInfo;
        if (isVform) {
            List<VformField> vformFields = vformUtil.getVformFields(objId, tenantKey);
            fieldsInfo = vformUtil.fieldsFilterQuery(vformFields, null);
        } else {
            SimpleEmployee user = new SimpleEmployee();
            user.setId(employeeId);
            user.setTenantKey(tenantKey);
            fieldsInfo = fieldPublicDao.getFieldsByObjId(objId, user);
        }
        // A missing or deleted object becomes an empty Obj, so checkIsPhysicalTableByObj gets an
        // object rather than null.
        Obj obj = Util.emptyOr(objDao.selectByPrimaryKeyByNotDelete(objId, tenantKey), new Obj());
        boolean isPhysical = PhysicalTableUtil.checkIsPhysicalTableByObj(obj);
        if (isVform) {
            String currentTenantKey =   UserUtils.getCurrentTenantKey();
            String currentEmployeeId =  UserUtils.getCurrentEmployeeId();
            logger.info("ESB请求用户信息 3，tenantKey:{},employeeId:{}", currentTenantKey,currentEmployeeId);
            // The virtual form path needs tenant and employee in the context; they are set again
            // if the lookups above left either one empty.
            if (Util.isEmpty(currentTenantKey) || Util.isEmpty(currentEmployeeId)) {
                UserUtils.buildTenantInfo(tenantKey, employeeId);
            }
            result = getVformListFieldValues(Util.isNotEmpty(dataIdStrs) ? dataIdStrs : dataIds.stream().map(e -> Util.null2String(e)).collect(Collectors.toList()), objId, tenantKey, fieldsInfo);
        } else if (isPhysical) {
            result = getPhysicalListFieldValues(dataIds, objId, tenantKey, userId, checkRight, onlyDeletedDatas);
        } else {
            SimpleEmployee employee = new SimpleEmployee(tenantKey);
            employee.setId(employeeId);
            result = getListFieldValues(objId, dataIds, employee, fieldsInfo, checkRight,onlyDeletedDatas);
        }
        // Results of the physical and stored-value paths get the classification-expire value
        // appended per record; virtual form results do not.
        if(!isVform && result != null){
            handleClassificationExpire(result,tenantKey);
        }
        UserUtils.remoteTenantInfo(true,true,false);
        return result;
    }

    /**
     * Reads records from the object's physical table with generated SQL restricted to the given
     * ids and turns each row into FieldValue objects keyed by its id. It then reads the form's
     * detail tables and appends detail values to the list of the main record they belong to.
     * Encrypted columns are decrypted before conversion when the tenant uses encryption.
     */
    private Map<String, List<FieldValue>> getPhysicalListFieldValues(List<Long> dataIds, Long objId, String tenantKey, Long employeeId, boolean checkRight, boolean onlyDeletedDatas) {
        Map<String, List<FieldValue>> result = new HashMap<>();
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        SimpleEmployee user = new SimpleEmployee(tenantKey);
        user.setId(employeeId);
        // Field id to column name, used later to find each detail field's column.
        ConcurrentHashMap<String, String> fieldDbNameMap = new ConcurrentHashMap<>();
        fieldDbNameMap.putAll(physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(obj.getFormId()), user));
        Map<String, Object> objInfosMap = ebCommonphysicalTableKanbanQueryUtil.getObjInfosMap(user, obj, fieldDbNameMap, PublicFieldDto.includeMultiPhysical());
        // objInfosMap holds, per object id, that object's fields in a map keyed by string; only
        // this object's entry is used.
        Map<Long, Object> objFieldMap = (Map<Long, Object>) objInfosMap.get("objIdFieldIdFieldMap");
        Map<String, ModuleField> moduleFieldMap = (Map<String, ModuleField>) objFieldMap.get(objId);
        List<ModuleField> moduleFields = new ArrayList<>(moduleFieldMap.values());
        // Keyed by field column and made case-insensitive so row keys match whatever letter case
        // the database returns; toMap throws if two fields share a column.
        Map<String, ModuleField> fieldMap = moduleFields.stream().collect(Collectors.toMap(e -> e.getFieldColumn(), e -> e));
        fieldMap = EbuilderDBUtil.getCaseInsensitiveMap(fieldMap);
        List<QueryField> queryFields = new ArrayList<>();
        for (ModuleField moduleField : moduleFields) {
            QueryField queryField = new QueryField();
            queryField.setObjId(objId);
            queryField.setFieldId(moduleField.getFieldId());
            queryFields.add(queryField);
        }
        boolean enableEncrypt = encryptHelper.isEbuilderEncrypt(user.getTenantKey());
        Map<String, Map<String, String>> encryptDataIndexMap = new HashMap<>();
        List<EncryptFieldConfig> encryptFieldConfigs = new ArrayList<>();
        if(enableEncrypt){
            //加密字段处理
            List<Long> queryFieldIds = moduleFields.stream().map(n->Util.getLongValue(n.getFieldId())).collect(Collectors.toList());
            encryptFieldConfigs = encryptHelper.getEncryptFieldConfigs(tenantKey,queryFieldIds);
            // Field id to column name for the encryption lookup; on a repeated field id the later
            // column wins.
            Map<Long, String> dataIndexMap = moduleFields.stream().collect(Collectors.toMap(n -> Util.getLongValue(n.getFieldId()), ModuleField::getColumnName, (k1, k2) -> k2));
            encryptDataIndexMap = encryptHelper.getEncryptDataIndexMap(tenantKey, queryFieldIds, dataIndexMap,encryptFieldConfigs);

            if(!Util.isEmpty(encryptDataIndexMap)){
                //脱敏&二次验证密文回写为原有数据库值
                encryptDataIndexMap = encryptHelper.removeDesenseAndSecondAuth(encryptDataIndexMap);
            }
        }
        Map<String, Object> otherParams = Maps.newHashMapWithExpectedSize(1);
        otherParams.put("onlyDeletedDatas", onlyDeletedDatas);
        // The builder receives the negated right-check flag and, through otherParams, the
        // onlyDeletedDatas flag. The statement is then wrapped in an outer select so the id filter
        // can be appended and the whole result aliased as eb_dataset.
        StringBuilder sql = new StringBuilder(ebCommonphysicalTableRemoteQueryUtil.generateSelectSql(employeeId, tenantKey, objInfosMap, obj, queryFields, null, !checkRight, "", otherParams));
        sql.insert(0, "select * from ( ");
        StringBuilder sqlWhereOther = new StringBuilder();
        List<String> idstr = dataIds.stream().map(e -> Util.null2String(e)).collect(Collectors.toList());
        String ids = String.join(",", idstr);
        // The ids are joined as digits, e.g. [7,9] appends AND ID IN ( 7,9 ) right after the
        // generated statement and before the closing ) eb_dataset. An empty id list leaves the
        // filter empty and returns an empty map without querying.
        if (ids != null && !ids.trim().isEmpty()) {
            sqlWhereOther.append(" AND ");
            sqlWhereOther.append("ID IN ( ").append(ids.trim()).append(" )");
        }
        if (Util.isEmpty(sqlWhereOther.toString())) {
            return result;
        }
        sql.append(sqlWhereOther);
        sql.append(" ) eb_dataset ");
        // A single page of up to 10000 rows is read; records beyond that are not returned.
        Page<Map<String, Object>> mapPage = ebBaseSelectService.executePageSelectSql(new Page<>(1L, 10000L), sql.toString(), new ArrayList<>(), obj, user);
        if (Util.isEmpty(mapPage)) {
            return result;
        }
        List<Map<String, Object>> listDatas = mapPage.getRecords();
        if (Util.isEmpty(listDatas)) {
            return result;
        }
        listDatas = EbuilderDBUtil.getCaseInsensitiveMapList(listDatas);
        if(enableEncrypt){
            //密文转明文
            encryptHelper.decryptListData(tenantKey, listDatas, encryptDataIndexMap,encryptFieldConfigs);
        }
        // Only multi-select fields need display names, so only they are passed to the browser
        // lookup.
        List<ModuleField> fieldInfoByIds = moduleFields.stream().filter(x -> ComponentKeyUtil.isDoMultiSelect(x.getComponentKey())).collect(Collectors.toList());
        Long formId = Util.getLongValue(obj.getFormId());
        Map<String, String> idToNameMap = getBrowserDatas(formId, listDatas, fieldInfoByIds, user);
        // Main rows are converted first, so each main record already has its list before detail
        // values are added.
        buildResData(listDatas, fieldMap, idToNameMap, result, true);
        //组装明细表数据
        List<Map<String, Object>> detailFields = ebCommonlistService.getDetailFieldsByObjId(objId, "remote", user, false, null, null);
        List<Map<String, Object>> showDetailFields = new ArrayList<>();
        Map<Long, Map<String, Object>> showDetailFieldsMap = new HashMap<>();
        // The detail block runs only when there are detail fields and main rows; detail fields
        // arrive as maps with fieldId, subFormId and componentKey.
        if (Util.isNotEmpty(detailFields) && Util.isNotEmpty(listDatas)) {
            int languageid = I18nLanguageUtil.getLangId(employeeId);
            // Field definitions of detail fields only (those with a sub-form id), used to convert
            // detail rows.
            List<ModuleField> fields = Optional.ofNullable(ebCommonremoteGetFieldsCmd.getFields(null, objId, "0", true, employeeId, tenantKey, languageid, new PublicFieldDto(0))).orElse(Collections.emptyList()).stream().filter(e -> Util.isNotEmpty(e.getSubFormId())).collect(Collectors.toList());
            List<Long> detailFieldIdList = new ArrayList<>();
            HashSet<Long> subFormIds = new HashSet<>();
            detailFields.stream().forEach(item -> {
                String id = Util.null2String(item.get("fieldId"));
                detailFieldIdList.add(Util.getLongValue(id));
                subFormIds.add(Util.getLongValue(Util.null2String(item.get("subFormId"))));
                showDetailFields.add(item);
                showDetailFieldsMap.put(Util.getLongValue(id), item);
            });

            if (Util.isNotEmpty(detailFieldIdList)) {
                // form_data_id links a main row to its detail rows, and forDataIdToDataIdMap maps
                // it back to the main row id; toMap throws if two main rows share a form_data_id.
                List<Long> formDataIds = listDatas.stream().map(item -> Util.getLongValue(Util.null2String(item.get("form_data_id")))).collect(Collectors.toList());
                List<Long> dataIdList = listDatas.stream().map(item -> Util.getLongValue(Util.null2String(item.get("id")))).collect(Collectors.toList());
                Map<String, String> forDataIdToDataIdMap = listDatas.stream().collect(Collectors.toMap(item -> Util.null2String(item.get("form_data_id")), item -> Util.null2String(item.get("id"))));
                List<FormTable> detailForms = formTableDao.getByFormIds(new ArrayList<>(subFormIds), user);
                for (FormTable formTable : detailForms) {
                    Long subFormId = formTable.getForm().getId();
                    // Column list for one detail table: it always starts with id, form_data_id and
                    // data_index, then one entry per detail field of this table, and the trailing
                    // comma is cut before the query. Example: one money field with column f3 gives
                    // id,form_data_id,data_index,f3,f3_cur.
                    StringBuilder backFieldSql = new StringBuilder("id,form_data_id,data_index,");
                    Map<Long, String> currentDetailTableFields = new HashMap<>();
                    for (Map<String, Object> showField : showDetailFields) {
                        Long fieldId = Util.getLongValue(Util.null2String(showField.get("fieldId")));
                        String componentKey = Util.null2String(showField.get("componentKey"));
                        if (Util.getLongValue(Util.null2String(showField.get("subFormId"))).equals(subFormId)) {
                            String fieldColumnName = fieldDbNameMap.get(Util.null2String(fieldId));
                            currentDetailTableFields.put(fieldId,fieldColumnName) ;
                            // For a position field the column map keeps the name from
                            // buildAddrFieldName while the select list uses buildAllFileName;
                            // multi-select person fields likewise select through
                            // buildAllFieldName.
                            if ("PositionComponent".equals(componentKey)) {
                                currentDetailTableFields.put(fieldId, PositionComponentFieldServiceImpl.buildAddrFieldName(fieldColumnName));
                                fieldColumnName = PositionComponentFieldServiceImpl.buildAllFileName(fieldColumnName);
                            }
                            if (ComponentKeyAndDesc.isHrmMultiSelect(componentKey)) {
                                fieldColumnName = AbsHrmComboSelectFieldService.buildAllFieldName(fieldColumnName);
                            }
                            // A money field also selects its column with the _cur suffix, which
                            // buildResData reads as the currency.
                            if (ComponentKeyAndDesc.Money.getComponentKey().equalsIgnoreCase(componentKey)) {
                                fieldColumnName = fieldColumnName + "," + fieldColumnName + "_cur";
                            }
                            backFieldSql.append(fieldColumnName).append(",");
                        }
                    }
                    // Detail rows are fetched for all main rows at once by their form data ids and
                    // made case-insensitive like the main rows.
                    List<Map<String, Object>> detailDatas = physicalTableDataDao.getSubFormDetailDatasByFormDataIds(formTable.getTableName(), backFieldSql.toString().substring(0, backFieldSql.toString().length() - 1), formDataIds);
                    detailDatas = EbuilderDBUtil.getCaseInsensitiveMapList(detailDatas);
                    List<ModuleField> subFormFields = fields.stream().filter(e -> Util.getLongValue(e.getSubFormId()).equals(subFormId)).collect(Collectors.toList());
                    // Tables without matching field definitions are skipped after their rows are
                    // read.
                    if (Util.isEmpty(subFormFields)) {
                        continue;
                    }
                    if(enableEncrypt){
                        //加密字段处理
                        List<Long> subQueryFieldIds = subFormFields.stream().map(n -> Util.getLongValue(n.getFieldId())).collect(Collectors.toList());
                        List<EncryptFieldConfig> subEncryptFieldConfigs = encryptHelper.getEncryptFieldConfigs(tenantKey,subQueryFieldIds);
                        Map<Long, String> subDataIndexMap = subFormFields.stream().collect(Collectors.toMap(n -> Util.getLongValue(n.getFieldId()), ModuleField::getColumnName, (k1, k2) -> k2));
                        Map<String, Map<String, String>> subEncryptDataIndexMap = encryptHelper.getEncryptDataIndexMap(tenantKey, subQueryFieldIds, subDataIndexMap,subEncryptFieldConfigs);
                        if(!Util.isEmpty(subEncryptDataIndexMap)){
                            //脱敏&二次验证密文回写为原有数据库值
                            subEncryptDataIndexMap = encryptHelper.removeDesenseAndSecondAuth(subEncryptDataIndexMap);
                        }
                        //密文转明文
                        encryptHelper.decryptListData(tenantKey, detailDatas, subEncryptDataIndexMap,subEncryptFieldConfigs);
                    }
                    // Detail columns map to their fields by column name, unlike the main table
                    // which uses the field column.
                    Map<String, ModuleField> fieldIdModuleFiledMap = subFormFields.stream().collect(Collectors.toMap(ModuleField::getColumnName, e -> e));
                    Map<String, String> subFormBrowserIdToNameMap = getBrowserDatas(formId, detailDatas, subFormFields, user);
                    Map<String, List<FieldValue>> detailResult = new HashMap<>();
                    buildResData(detailDatas, fieldIdModuleFiledMap, subFormBrowserIdToNameMap, detailResult, false);
                    // Detail results are keyed by form_data_id; each set is moved onto the main
                    // record id, creating the list if the main record had none.
                    for (Map.Entry<String, List<FieldValue>> detailEntry : detailResult.entrySet()) {
                        String mainId = Util.null2String(forDataIdToDataIdMap.get(detailEntry.getKey()));
                        result.computeIfAbsent(mainId, k -> new ArrayList<>()).addAll(detailEntry.getValue());
                    }
                }
            }
        }
        return result;
    }

    /**
     * Turns raw rows into FieldValue lists stored in result. Main rows are keyed by their id and
     * detail rows by their form_data_id, so all detail rows of one record gather in one list. Only
     * columns mapped to a field, plus the id column of detail rows, yield values; empty values are
     * skipped.
     */
    private void buildResData(List<Map<String, Object>> listDatas,
                              Map<String, ModuleField> fieldMap,
                              Map<String, String> idToNameMap,
                              Map<String, List<FieldValue>> result,
                              boolean isMainTable) {
        if (Util.isEmpty(listDatas) || Util.isEmpty(fieldMap)) {
            return;
        }
        fieldMap = EbuilderDBUtil.getCaseInsensitiveMap(fieldMap);
        for (Map<String, Object> listData : listDatas) {
            listData = EbuilderDBUtil.getCaseInsensitiveMap(listData);
            Long dataId = Util.getLongValue(Util.null2String(listData.get("id")));
            Long formDataId = Util.getLongValue(Util.null2String(listData.get("form_data_id")));
            String mainDataId = isMainTable ? StringUtils.toString(dataId) : StringUtils.toString(formDataId);
            // Reuses any list already stored under this key, so several detail rows of one record
            // add to the same list.
            List<FieldValue> fieldValues = Util.emptyOr(result.get(mainDataId), Lists.newArrayList());
            for (Map.Entry<String, Object> entry : listData.entrySet()) {
                FieldValue fieldValue = new FieldValue();
                String fieldName = entry.getKey();
                ModuleField moduleField = fieldMap.get(fieldName);
                if (Util.isNotEmpty(moduleField)) {
                    String componentKey = Util.null2String(moduleField.getComponentKey());
                    fieldValue.setFieldId(moduleField.getId());
                    fieldValue.setFieldType(componentKey);
                    String value = Util.null2String(entry.getValue());
                    if (Util.isNotEmpty(value)) {
                        // Multi-select values keep the raw id string and the names found in
                        // idToNameMap under row id, underscore, field id, e.g. 101_5; person
                        // multi-select fields also carry their formatted type string as the
                        // attribute.
                        if (ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                            //保存拼接id
                            fieldValue.setFieldOptionId(value);
                            //返回名称
                            fieldValue.setFieldOptionName(Util.null2String(idToNameMap.get(dataId + "_" + moduleField.getId())));
                            //人员特殊设置
                            if (ComponentKeyAndDesc.isHrmMultiSelect(componentKey)) {
                                AbsHrmComboSelectFieldService comboSelectFieldService = (AbsHrmComboSelectFieldService) FieldManager.buildFieldService(componentKey);
                                String esot = Util.null2String(listData.get(AbsHrmComboSelectFieldService.buildTypeField(moduleField.getColumnName())));
                                esot = comboSelectFieldService.formatTypes(esot);
                                fieldValue.setAttribute(esot);
                            }
                        } else if (ComponentKeyAndDesc.isPosition(componentKey)) {
                            //地理位置
                            fieldValue.setFieldValue(value);
                            // Main-table rows carry coordinates in latitude_ and longitude_
                            // columns suffixed with the field id; detail rows use names built from
                            // the column name. Missing coordinates are left unset.
                            Object latitude = isMainTable ? listData.get("latitude_" + moduleField.getFieldId()) : listData.get(PositionComponentFieldServiceImpl.buildLatitudeFieldName(moduleField.getColumnName()));
                            if (Util.isNotEmpty(latitude)) {
                                fieldValue.setFieldLatitude(Util.getDoubleValue(Util.null2String(latitude)));
                            }
                            Object longitude = isMainTable ? listData.get("longitude_" + moduleField.getFieldId()) : listData.get(PositionComponentFieldServiceImpl.buildLongItudeFieldName(moduleField.getColumnName()));
                            if (Util.isNotEmpty(longitude)) {
                                fieldValue.setFieldLongitude(Util.getDoubleValue(Util.null2String(longitude)));
                            }
                        } else if (ComponentKeyAndDesc.TextArea.getComponentKey().equalsIgnoreCase(componentKey)) {
                            //文本域
                            fieldValue.setFieldTextValue(value);
                        } else if (ComponentKeyAndDesc.isDateTimeKey(componentKey)) {
                            //时间类型
                            String configStr = Util.isNotEmpty(moduleField.getConfig()) ? JSONUtil.stringify(moduleField.getConfig()) : moduleField.getConfigString();
                            // The date format comes from the field config, taken from the config
                            // object when present and its string form otherwise; without config
                            // the value stays unset.
                            if (Util.isNotEmpty(configStr)) {
                                String dateFieldFormat = DataTransUtils.getDateFieldFormat(configStr);
                                String dateValue = DataTransUtils.getDateFieldValue(entry.getValue(), dateFieldFormat);
                                fieldValue.setFieldValue(dateValue);
                            }
                        } else if (ComponentKeyAndDesc.Money.getComponentKey().equalsIgnoreCase(componentKey)) {
                            // The currency is read from the column with the _cur suffix, which the
                            // detail select list adds for money fields.
                            String currency = Util.null2String(listData.get(moduleField.getColumnName() + "_cur"));
                            fieldValue.setCurrency(currency);
                            //金额
                            fieldValue.setFieldValue(value);
                        } else {
                            //其他类型统一处理
                            fieldValue.setFieldValue(value);
                        }
                        if (isMainTable) {
                            fieldValues.add(fieldValue);
                        } else {
                            // Detail values also record row position, sub-form and row id;
                            // data_index is read as a double and truncated, so 3.0 gives 3.
                            Double dataIndex = Util.getDoubleValue(Util.null2String(listData.get("data_index")));
                            fieldValue.setDataIndex(dataIndex.longValue());
                            fieldValue.setSubFormId(moduleField.getSubFormId());
                            fieldValue.setRowId(Util.getLongValue(Util.null2String(listData.get("id"))));
                            fieldValues.add(fieldValue);
                        }
                    }
                }  else if (SystemFieldEnum.id.getFieldName().equalsIgnoreCase(fieldName) && !isMainTable) {
                    //明细表中的id字段，rowId对应id
                    fieldValue.setFieldId(SystemFieldEnum.id.getFieldId());
                    fieldValue.setFieldType(SystemFieldEnum.id.getType());
                    // The id column of a detail row becomes a system id value; the sub-form id is
                    // taken from any mapped field, since every field in this map belongs to the
                    // same detail table.
                    Long subFormId = fieldMap.values().stream().findFirst().get().getSubFormId();
                    fieldValue.setSubFormId(subFormId);
                    Double dataIndex = Util.getDoubleValue(Util.null2String(listData.get("data_index")));
                    fieldValue.setDataIndex(dataIndex.longValue());
                    String value = Util.null2String(entry.getValue());
                    fieldValue.setFieldValue(value);
                    fieldValues.add(fieldValue);
                }
            }
            // The list is stored even when no column produced a value, so every row's key is
            // present in the result.
            result.put(mainDataId, fieldValues);
        }
    }

    /**
     * Looks up display names for option-based fields of every row in one batch call and returns
     * them keyed by row id, underscore, field id. Cascade fields are rebuilt from the stored value
     * and the looked-up ids; other fields join the contents with commas.
     */
    private Map<String, String> getBrowserDatas(Long formId,
                                                List<Map<String, Object>> listDatas,
                                                List<ModuleField> fieldInfos,
                                                SimpleEmployee employee) {
        Map<String, List<FdBrowserDataDto>> dataParams = Maps.newHashMapWithExpectedSize(listDatas.size());
        Map<String, String> cascadeFieldValues = Maps.newHashMapWithExpectedSize(listDatas.size());
        for (Map<String, Object> listData : listDatas) {
            String dataId = Util.null2String(listData.get("id"));
            List<FdBrowserDataDto> fdBrowserDataDtoList = new ArrayList<>();
            for (ModuleField field : fieldInfos) {
                String componentKey = field.getComponentKey();
                String optionId = Util.null2String(listData.get(field.getColumnName()));
                if (StringUtils.isNotBlank(optionId)) {
                    String fieldId = Util.null2String(field.getId());
                    // Stored ids may be separated by semicolons or commas, e.g. 1,2;3 gives
                    // [1,2,3].
                    List<String> list = Arrays.stream(optionId.split(";")).flatMap(s -> Arrays.stream(s.split(","))).collect(Collectors.toList());
                    FdBrowserDataDto fdBrowserDataDto = new FdBrowserDataDto();
                    fdBrowserDataDto.setFieldId(fieldId);
                    fdBrowserDataDto.setComponentKey(componentKey);
                    fdBrowserDataDto.setBrowserDataIds(list);
                    fdBrowserDataDto.setFormId(formId);
                    fdBrowserDataDto.setRowId(dataId);
                    // For cascade fields the whole stored string is kept so the value can be
                    // rebuilt after the lookup.
                    if (ComponentKeyAndDesc.isCascadeField(componentKey)) {
                        cascadeFieldValues.put(dataId + "_" + fieldId, optionId);
                    } else if (ComponentKeyAndDesc.isHrmMultiSelect(field.getComponentKey())) {
                        //人力资源特殊处理，按类型传dataId去搜索
                        Map<String, Object> browserCustomParam = new HashMap<>();
                        Map<String, List<String>> dataTypeMap = new HashMap<>();
                        String esot = Util.null2String(listData.get(AbsHrmComboSelectFieldService.buildTypeField(field.getColumnName())));
                        AbsHrmComboSelectFieldService comboSelectFieldService = (AbsHrmComboSelectFieldService) FieldManager.buildFieldService(componentKey);
                        esot = comboSelectFieldService.formatTypes(esot);
                        // Person multi-select types and ids are matched by position: types A,B
                        // with ids [11,22] give {A:[11], B:[22]}, so each type needs an id at the
                        // same index.
                        for (int index = 0; index < esot.split(",").length; index++) {
                            String key = esot.split(",")[index];
                            List<String> tempList = new ArrayList<>();
                            if (dataTypeMap.containsKey(key)) {
                                tempList = dataTypeMap.get(key);
                            }
                            tempList.add(list.get(index));
                            dataTypeMap.put(key, tempList);
                        }
                        browserCustomParam.put("dataType", dataTypeMap);
                        fdBrowserDataDto.setBrowserCustomParam(browserCustomParam);
                        BrowserFieldTypeConfig browserFieldTypeConfig = FormBrowserUtil.findBrowserFieldTypeConfig(componentKey);
                        fdBrowserDataDto.setBrowserType(Util.emptyOr(browserFieldTypeConfig, BrowserFieldTypeConfig::getType, null));
                    }
                    fdBrowserDataDtoList.add(fdBrowserDataDto);
                }
            }
            dataParams.put(dataId, fdBrowserDataDtoList);
        }

        // A null lookup result is treated as empty, which yields an empty name map.
        Map<String, Map<String, List<FormBrowserEntityDto>>> browserDataMap = Util.emptyOr(ebFormBrowserApiService.queryBrowserDataByList(dataParams, employee), Collections.emptyMap());
        Map<String, String> idToNameMap = Maps.newHashMapWithExpectedSize(listDatas.size());
        Map<String, ModuleField> fieldIdMap = Util.toMap(fieldInfos, ModuleField::getFieldId, Function.identity());
        for (Map.Entry<String/*dataId*/, Map<String, List<FormBrowserEntityDto>>> dataIdBrowserDataEntry : browserDataMap.entrySet()) {
            String dataId = Util.null2String(dataIdBrowserDataEntry.getKey());
            Map<String, List<FormBrowserEntityDto>> fieldBrowserDatas = dataIdBrowserDataEntry.getValue();
            if (Util.isEmpty(fieldBrowserDatas)) {
                continue;
            }
            for (Map.Entry<String/*fieldId*/, List<FormBrowserEntityDto>> fieldIdBrowserDataEntry : fieldBrowserDatas.entrySet()) {
                String fieldId = fieldIdBrowserDataEntry.getKey();
                List<FormBrowserEntityDto> browserDatas = fieldIdBrowserDataEntry.getValue();
                if (Util.isEmpty(browserDatas)) {
                    continue;
                }
                ModuleField field = fieldIdMap.get(fieldId);
                String componentKey = Util.null2String(field.getComponentKey());
                if (ComponentKeyAndDesc.isCascadeField(componentKey)) {
                    // Contents are indexed by option id, the later entry winning on duplicates,
                    // then turned into the field value by CascaderFieldServiceImpl.idMapToValue
                    // using the stored string.
                    Map<String, Object> idToValue = browserDatas.stream().collect(Collectors.toMap(FormBrowserEntityDto::getId, FormBrowserEntityDto::getContent, (x1, x2) -> x2));
                    String value = CascaderFieldServiceImpl.idMapToValue(Util.null2String(cascadeFieldValues.get(dataId + "_" + fieldId)), idToValue, componentKey);
                    idToNameMap.put(dataId + "_" + fieldId, value);
                } else {
                    // Example: contents Alice and Bob give Alice,Bob.
                    idToNameMap.put(dataId + "_" + fieldId, String.join(",", browserDatas.stream().map(FormBrowserEntityDto::getContent).collect(Collectors.toList())));
                }
            }
        }
        return idToNameMap;
    }

    /**
     * Reads virtual form records through the data-set query, selecting every field and filtering
     * the id field with an IN condition over the given ids. Each row becomes a FieldValue list
     * keyed by its id. Returns an empty map when the fields contain no id field, and throws
     * AppException when the query returns nothing.
     */
    private Map<String, List<FieldValue>> getVformListFieldValues(List<String> dataIds,
                                                                  Long objId, String tenantKey,
                                                                  List<? extends IField> fieldsInfo) {
        String currentEmployeeId =  UserUtils.getCurrentEmployeeId();
        logger.info("ESB请求用户信息 4，tenantKey:{},employeeId:{}", tenantKey,currentEmployeeId);
        Map<String, List<FieldValue>> result = new HashMap<>();
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        List<QueryFieldDto> queryFields = new ArrayList<>();
        VformField idField = null;
        for (IField field : fieldsInfo) {
            VformField vformField = (VformField) field;
            QueryFieldDto queryFieldDto = new QueryFieldDto(vformField.getObjIdStr(), vformField.getName());
            queryFieldDto.setMainField(vformField.getMainField());
            queryFields.add(queryFieldDto);
            // The field named id, in any case, supplies the filter column; without it no record
            // could be matched, hence the early empty return.
            if ("id".equalsIgnoreCase(vformField.getName())) {
                idField = vformField;
            }
        }
        if (Util.isEmpty(idField)) {
            return Collections.emptyMap();
        }
        // Ids are joined with commas as the IN value, e.g. ["4","8"] gives 4,8; a missing
        // condition is replaced by an empty one.
        String dataIdStr = dataIds.stream().map(StringUtils::toString).collect(Collectors.joining(","));
        ConditionTreeDto condition = ebCommonvformConditionUtil.getCondition(obj.getVformSourceId(), FilterConditionTypeEnum.in, idField, dataIdStr, null, tenantKey);
        if (Util.isEmpty(condition)) {
            condition = new ConditionTreeDto();
        }
        QueryDto queryDto = new QueryDto();
        queryDto.setQueryFields(queryFields);
        queryDto.setOrderFields(Collections.emptyList());
        queryDto.setConditionTrees(condition);
        queryDto.setGroupId(obj.getVformGroupId());
        queryDto.setTableId(obj.getVformSourceId());
        queryDto.setPageNo(1);
        // Page size equals the number of requested ids, room for one row per id on page 1.
        queryDto.setPageSize(dataIds.size());
        queryDto.setAppId(ebRuntimeHelper.handleDataSetAppId(obj.getEbAppId()));
        // Rebuilds the context with the employee id read when the method started.
        UserUtils.buildTenantInfo(tenantKey, Util.getLongValue(currentEmployeeId));
        queryDto.setCompName(CacheKeyDataEnum.objId.name());
        queryDto.setCompId(StringUtils.toString(objId));
        queryDto.setPermissionType(obj.getVformDataPermission());
        Map<String, Object> originDatas = vformUtil.getListDatas(obj, queryDto);
        if (Util.isEmpty(originDatas)) {
            if (logger.isInfoEnabled()) {
                logger.info("数据源查询异常。queryDto={}", JSONObject.toJSONString(queryDto));
            }
            throw new AppException("数据源查询异常。");
        }
        // Field lookup by name, case-insensitive to match the row keys; toMap throws if two fields
        // share a name.
        Map<String, IField> fieldMap = fieldsInfo.stream().collect(Collectors.toMap(e -> StringUtils.toString(e.getName()), e -> e));
        fieldMap = EbuilderDBUtil.getCaseInsensitiveMap(fieldMap);
        List<Map<String, Object>> listDatas = (List<Map<String, Object>>) originDatas.get("list");
        listDatas = EbuilderDBUtil.getCaseInsensitiveMapList(listDatas);
        for (Map<String, Object> listData : listDatas) {
            List<FieldValue> fieldValues = new ArrayList<>();
            Long id = null;
            // The record id is found first so every value of the row can carry it; the key is id
            // or the id field's own id as a string.
            for (Map.Entry<String, Object> entry : listData.entrySet()) {
                if ("id".equalsIgnoreCase(entry.getKey()) || StringUtils.toString(idField.getId()).equals(entry.getKey())) {
                    id = Util.getLongValue(StringUtils.toString(entry.getValue()));
                }
            }
            for (Map.Entry<String, Object> entry : listData.entrySet()) {
                String fieldName = entry.getKey();
                IField field = fieldMap.get(fieldName);
                if (Util.isEmpty(field)) {
                    continue;
                }
                FieldValue fieldValue = new FieldValue();
                String componentKey = field.getComponentKey();
                fieldValue.setId(id);
                fieldValue.setFieldId(field.getId());
                fieldValue.setFieldType(componentKey);
                Object value = getValueStrForVformDataEntry(entry);
                // Options keep insertion order and are deduplicated by id; e.g.
                // [{id:1,name:A},{id:2,name:B}] gives option ids 1,2 and names A,B, while plain
                // values give ids with empty names.
                if (ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                    //多选
                    Map<String, String> valueOptions = new LinkedHashMap<>();
                    //保存拼接id完整数据
                    if (value instanceof List) {
                        List valueList = (List) value;
                        for (Object v : valueList) {
                            if (v instanceof Map) {
                                String opId = StringUtils.toString(((Map) v).get("id"));
                                String opName = StringUtils.toString(((Map) v).get("name"));
                                valueOptions.put(opId, opName);
                            } else {
                                valueOptions.put(StringUtils.toString(v), "");
                            }
                        }
                    } else {
                        valueOptions.put(StringUtils.toString(value), "");
                    }
                    fieldValue.setFieldOptionId(String.join(",", valueOptions.keySet()));
                    fieldValue.setFieldOptionName(String.join(",", valueOptions.values()));
                } else if ("TextArea".equalsIgnoreCase(componentKey)) {
                    //文本域
                    fieldValue.setFieldTextValue(StringUtils.toString(value));
                } else if ("PositionComponent".equalsIgnoreCase(componentKey)) {
                    String valueStr = StringUtils.toString(value);
                    try {
                        JSONObject fieldValueObj;
                        // A value that looks like a map's toString output, such as {address=X,
                        // latitude=1.0}, is parsed through mapStringToMap; anything else as JSON.
                        // A parse failure keeps the raw text as the value.
                        if (valueStr.contains("=") && valueStr.contains("{") && valueStr.contains("}")) {
                            fieldValueObj = new JSONObject(EbCommonVformConditionUtil.mapStringToMap(valueStr));

                        } else {
                            fieldValueObj = JSONObject.parseObject(valueStr);
                        }
                        //地理位置
                        fieldValue.setFieldValue(fieldValueObj.getString("address"));
                        fieldValue.setFieldLatitude(fieldValueObj.getDouble("latitude"));
                        fieldValue.setFieldLongitude(fieldValueObj.getDouble("longitude"));
                    } catch (Exception e) {
                        fieldValue.setFieldValue(valueStr);
                    }
                } else {
                    //其他类型统一处理
                    fieldValue.setFieldValue(StringUtils.toString(value));
                }
                fieldValues.add(fieldValue);
            }
            result.put(StringUtils.toString(id), fieldValues);
        }
        return result;
    }

    /**
     * Normalizes a row value: a list becomes a list of id and name maps for Map and SimpleItem
     * entries and strings for other entries; any other value becomes its string form.
     */
    private Object getValueStrForVformDataEntry(Map.Entry<String, Object> entry) {
        if (entry.getValue() instanceof List) {
            List<Object> valueList = new ArrayList<>();
            List values = (List) entry.getValue();
            for (Object value : (List<?>) values) {
                if (value instanceof Map) {
                    Map<String, Object> valueMap = new HashMap<>();
                    valueMap.put("id", ((Map<?, ?>) value).get("id"));
                    valueMap.put("name", ((Map<?, ?>) value).get("name"));
                    valueList.add(valueMap);
                } else if (value instanceof SimpleItem) {
                    Map<String, Object> valueMap = new HashMap<>();
                    valueMap.put("id", ((SimpleItem) value).getId());
                    valueMap.put("name", ((SimpleItem) value).getName());
                    valueList.add(valueMap);
                } else {
                    valueList.add(StringUtils.toString(value));
                }
            }
            return valueList;
        }
        return StringUtils.toString(entry.getValue());
    }

    /**
     * Reads stored form field values for objects kept in the generic data tables. Each data id is
     * mapped to its form data id, optionally after a read right check; values are loaded for all
     * fields, decrypted if needed, and grouped back per data id. System field values from the base
     * data rows are then appended.
     */
    private Map<String, List<FieldValue>> getListFieldValues(Long objId, List<Long> dataIds, SimpleEmployee employee, List<? extends IField> fieldsInfo, boolean checkRight,boolean onlyDeletedDatas) {
        List<Long> formDataFieldId = new ArrayList<>();
        String tenantKey = employee.getTenantKey();
        for (IField field : fieldsInfo) {
            formDataFieldId.add(field.getId());
        }

        List<String> formDataIds = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        Obj obj = objDao.getObjById(objId);
        for (Long dataId : dataIds) {
            if (checkRight) {
                // Read right holds when any one check passes: all-data right on the object, the
                // creator's own right, a specific permission on the record, or a share with read
                // permission. Java evaluates them in that order and stops at the first success.
                boolean hasDataRight = rightSqlUtil.hasAllDataRight(objId, employee, "1", "obj") ||
                        (dataSqlUtil.checkCreatorSelfRight(objId, dataId, "1", employee) || permissSpecificService.hasPermissions(obj.getPermissionId(), dataId, "ebdf_data", "1", employee, obj)) ||
                        dataUtil.checkShareRight(dataId, objId, employee, DataPermissionTypeEnum.data_read.name());
                if (!hasDataRight) {
                    continue;
                }
            }
            // The form data id is the key stored values use; map turns it back into the data id
            // for the result.
            String formDataId = dataDao.getFormDataIdByDataId(tenantKey, dataId);
            map.put(formDataId, Util.null2String(dataId));
            formDataIds.add(formDataId);
        }
        // With checking on and no record allowed, an empty map is returned without querying
        // values.
        if (checkRight && Util.isEmpty(formDataIds)) {
            logger.error("none data has right tenantKey:{}, objId:{}, dataIds:{}", tenantKey, objId, Util.isEmpty(dataIds) ? null : JSONUtil.stringify(dataIds));
            return Collections.emptyMap();
        }
        List<Long> formDataIdList = formDataIds
                .stream()
                .map(e -> Util.getLongValue(Util.null2String(e).trim()))
                .collect(Collectors.toList());

        List<FormFieldValue> formFieldValues = ebCommonlistDao.getFormFieldValues(formDataIdList, formDataFieldId, null, null, tenantKey);
        boolean enableEncrypt = encryptHelper.isEbuilderEncrypt(employee.getTenantKey());
        if(enableEncrypt) {
            // On this path each field's data index is its own id as a string, since stored values
            // are keyed by field id.
            List<Long> queryFieldIds = formDataFieldId;
            Map<Long, String> dataIndexMap = new HashMap<>();
            for (Long queryFieldId : queryFieldIds) {
                dataIndexMap.put(queryFieldId,  Util.null2String(queryFieldId));
            }
            List<EncryptFieldConfig> encryptFieldConfigs = encryptHelper.getEncryptFieldConfigs(employee.getTenantKey(), queryFieldIds);
            Map<String, Map<String, String>> encryptDataIndexMap = encryptHelper.getEncryptDataIndexMap(employee.getTenantKey(), queryFieldIds, dataIndexMap, encryptFieldConfigs);
            if (!encryptDataIndexMap.isEmpty()) {
                encryptHelper.removeDesenseAndSecondAuth(encryptDataIndexMap);
                encryptHelper.decryptFormFieldValues(employee.getTenantKey(), formFieldValues, encryptDataIndexMap, encryptFieldConfigs);
            }
        }
        // Groups values by form data id, keeping first-seen order.
        Map<String, List<FormFieldValue>> detailDataMap =
                formFieldValues
                        .stream()
                        .collect(Collectors.groupingBy(e -> StringUtils.toString(e.getFormDataId()), LinkedHashMap::new, Collectors.toList()));
        Map<String, List<FieldValue>> result = new HashMap<>();
        for (String id : formDataIds) {
            List<FormFieldValue> fieldValues = detailDataMap.get(id);
            List<FieldValue> newFieldValues = new ArrayList<>();
            if(Util.isNotEmpty(fieldValues)){
                //id数据单独处理
                Map<Long, List<FormFieldValue>> rowIdFormFieldValueMap = fieldValues.stream().filter(e -> Util.isNotEmpty(e.getSubFormId()) && Util.isNotEmpty(e.getRowId())).collect(Collectors.groupingBy(FormFieldValue::getRowId));
                // Detail values are grouped by row id; each row gets one synthetic id value ahead
                // of the regular values, taking form data id, position and sub-form from the row's
                // first value. These values pair with the rowId fields added in getFieldInfo.
                if(Util.isNotEmpty(rowIdFormFieldValueMap)){
                    for (Map.Entry<Long, List<FormFieldValue>> rowIdFormFieldValueEntry : rowIdFormFieldValueMap.entrySet()) {
                        Long rowId = rowIdFormFieldValueEntry.getKey();
                        List<FormFieldValue> formFieldValueList = rowIdFormFieldValueEntry.getValue();
                        if(Util.isEmpty(formFieldValueList)){
                            continue;
                        }
                        FormFieldValue formFieldValue = formFieldValueList.get(0);
                        FieldValue fieldValue = new FieldValue();
                        fieldValue.setId(rowId);
                        fieldValue.setFormDataId(formFieldValue.getFormDataId());
                        fieldValue.setFieldId(SystemFieldEnum.id.getFieldId());
                        fieldValue.setFieldType(SystemFieldEnum.id.getType());
                        fieldValue.setFieldValue(StringUtils.toString(rowId));
                        fieldValue.setDataIndex(formFieldValue.getDataIndex());
                        fieldValue.setSubFormId(formFieldValue.getSubFormId());
                        fieldValue.setRowId(rowId);
                        newFieldValues.add(fieldValue);
                    }
                }
                for (FormFieldValue formFieldValue : fieldValues) {
                    FieldValue fieldValue = new FieldValue();
                    // Regular values are copied property by property into the result type.
                    BeanUtils.copyProperties(formFieldValue, fieldValue);
                    newFieldValues.add(fieldValue);
                }
            }
            // The key is the original data id; a record without any stored values still gets an
            // empty list.
            result.put(Util.null2String(map.get(id)), newFieldValues);
        }
        // Base data rows are read for all requested ids, including those filtered out by the right
        // check; their system values are added below.
        List<Map<String, Object>> datas = dataDao.getDatasByDataIds(dataIds, tenantKey);
        datas = EbuilderDBUtil.getCaseInsensitiveMapList(datas);
        // System fields come from object 0 under all_teams; each value is read from the base data
        // row by the field's name.
        List<Field> sysFields = fieldDao.getFieldsByObjId(0L, "all_teams");
        for (Map<String, Object> data : datas) {
            List<FieldValue> fValues = result.get(Util.null2String(data.get("id")));
            if (fValues == null) {
                continue;
            }
            for (Field sysField : sysFields) {
                FieldValue fieldValue = new FieldValue();
                fieldValue.setFieldId(sysField.getId());
                fieldValue.setFieldValue(Util.null2String(data.get(Util.null2String(sysField.getName()))));
                fieldValue.setFieldType(sysField.getComponentKey());
                // Rows without a list in the result (no read right) were skipped above.
                fValues.add(fieldValue);
            }
            result.put(Util.null2String(data.get("id")), fValues);
        }
        return result;
    }

    /**
     * Tenant from the RPC context.
     */
    public List<Field> getFieldInfo(Long objId) {
        String tenantKey = TenantRpcContext.getTenantKey();
        return getFieldInfo(objId,tenantKey);
    }
    /**
     * Returns the field definitions that match the values getFormFieldValues produces. Virtual
     * forms give their filtered fields. Other objects give system fields with localized names, one
     * rowId field per detail table, the object's own fields and the classification-expire field,
     * in that order.
     */
    @Override
    public List<Field> getFieldInfo(Long objId,String tenantKey) {
        boolean isVfrom = vformUtil.checkVformByObjId(objId, tenantKey);
        List<Field> fields = new ArrayList<>();
        if (isVfrom) {
            List<VformField> vformFields = vformUtil.getVformFields(objId, tenantKey);
            vformFields = vformUtil.fieldsFilterQuery(vformFields, null);
            fields = BaseEntityUtil.copyBean(vformFields, Field.class);
        } else {
            List<Field> sysFields = fieldDao.getFieldsByObjId(0L, "all_teams");
            sysFields.forEach(e->{
                e.setShowName(SystemFieldEnum.getI18Name(Util.null2String(e.getId())));
            });
            SimpleEmployee user = new SimpleEmployee();
            user.setTenantKey(tenantKey);
            user.setId(Util.getLongValue(UserUtils.getCurrentEmployeeId()));
            List<Field> fieldsInfo = fieldPublicDao.getFieldsByObjId(objId, user, new PublicFieldDto(0));
            try {
                // Localization failures are logged and the untranslated fields are kept.
                FieldI18NUtil.dealFieldI18n(fieldsInfo, user);
            } catch (Exception e) {
                logger.error("处理多语言失败：",e);
            }
            Field classificationExpire = getClassificationExpireField();
            //collectorDetailSubFormId
            Map<Long, List<Field>> subFormIdSubFormFieldsMap = fieldsInfo.stream().filter(e->Util.isNotEmpty(e.getSubFormId())).collect(Collectors.groupingBy(Field::getSubFormId));
            // Detail tables are found from the sub-form ids of the object's fields; each gets a
            // pseudo field named rowId with the system id field's id and type, which is what the
            // detail id values carry.
            List<Field> subFormSysFields = Lists.newArrayListWithExpectedSize(subFormIdSubFormFieldsMap.size());
            if(Util.isNotEmpty(subFormIdSubFormFieldsMap)){
                for (Map.Entry<Long, List<Field>> subFormIdSubFormFieldEntry : subFormIdSubFormFieldsMap.entrySet()) {
                    Long subFormId = subFormIdSubFormFieldEntry.getKey();
                    Field subFormField = new Field();
                    subFormField.setId(SystemFieldEnum.id.getFieldId());
                    subFormField.setName("rowId");
                    subFormField.setType(SystemFieldEnum.id.getType());
                    subFormField.setShowName("rowId");
                    subFormField.setMultiSelect(false);
                    subFormField.setSubFormId(subFormId);
                    subFormSysFields.add(subFormField);
                }
            }
            fields.addAll(sysFields);
            fields.addAll(subFormSysFields);
            fields.addAll(fieldsInfo);
            fields.add(classificationExpire);
        }
        return fields;
    }

    public List<Field> getFieldsExcepetReadOnly(Long objId) {
        String tenantKey = TenantRpcContext.getTenantKey();
        return getFieldsExcepetReadOnly(objId,tenantKey);
    }

    /**
     * Returns the fields the ESB may write: fields without a component key and those
     * ComponentKeyUtil.unEditFieldForEsb marks are removed. Unlike getFieldInfo, system and pseudo
     * fields are not added and virtual form fields skip fieldsFilterQuery.
     */
    public List<Field> getFieldsExcepetReadOnly(Long objId, String tenantKey) {
        boolean isVfrom = vformUtil.checkVformByObjId(objId, tenantKey);
        List<Field> fields = new ArrayList<>();
        if (isVfrom) {
            List<VformField> vformFields = vformUtil.getVformFields(objId, tenantKey);
            fields = BaseEntityUtil.copyBean(vformFields, Field.class);
        } else {
            SimpleEmployee user = new SimpleEmployee();
            user.setTenantKey(tenantKey);
            user.setId(Util.getLongValue(UserUtils.getCurrentEmployeeId()));
            List<Field> fieldsInfo = fieldPublicDao.getFieldsByObjId(objId, user, new PublicFieldDto(0));
            try {
                FieldI18NUtil.dealFieldI18n(fieldsInfo, user);
            } catch (Exception e) {
                logger.error("处理多语言失败：",e);
            }
            fields.addAll(fieldsInfo);
        }

        fields = fields.stream().filter(field -> Util.isNotEmpty(field.getComponentKey())).collect(Collectors.toList());
        fields = fields.stream().filter(field -> !ComponentKeyUtil.unEditFieldForEsb(field.getComponentKey())).collect(Collectors.toList());
        return fields;
    }

    /**
     * Returns the ids of the object's scenes, or an empty list when there are none.
     */
    public List<Long> getSceneIdByObjId(Long objId, String tenantKey) {
        List<EsbScene> esbScenes = esbDao.getEsbSceneByObjId(objId,tenantKey);
        List<Long> sceneIds = new ArrayList<>();
        if(Util.isNotEmpty(esbScenes)){
            sceneIds = esbScenes.stream().map(BaseEntity::getId).collect(Collectors.toList());
        }
        return sceneIds;
    }

    /**
     * The app id for the sync wrapper comes from the request or, when empty, from the stored
     * action with the same id; the save itself is delegated.
     */
    public EbuilderESBEventDto saveOrUpdateESBAction(EbuilderESBEventDto ebuilderESBEventDto) {
        String appId;
        if(StringUtils.isEmpty(ebuilderESBEventDto.getAppId())){
            EbuilderESBEventDto resultDto = ebuilderESBEventService.getESBAction(ebuilderESBEventDto.getId(),ebuilderESBEventDto.getOperator());
            appId = resultDto.getAppId();
        }else {
            appId = ebuilderESBEventDto.getAppId();
        }
        return ebRuntimeHelper.performWithAutoSync(appId, () ->{
            return ebuilderESBEventService.saveOrUpdateESBAction(ebuilderESBEventDto);
        });
    }

    /**
     * The stored action is read before the delete runs to get its app id for the sync wrapper.
     */
    public boolean deleteESBAction(EbuilderESBEventDto ebuilderESBEventDto) {
        EbuilderESBEventDto resultDto = ebuilderESBEventService.getESBAction(ebuilderESBEventDto.getId(),ebuilderESBEventDto.getOperator());
        return (boolean) ebRuntimeHelper.performWithAutoSync(resultDto.getAppId(), () ->{
            return ebuilderESBEventService.deleteESBAction(ebuilderESBEventDto);
        });
    }

    /**
     * Plain pass-through to the event service.
     */
    public EbuilderESBEventDto getESBAction(Long id,EBSimpleEmployee ebSimpleEmployee) {
        return ebuilderESBEventService.getESBAction(id,ebSimpleEmployee);
    }

    /**
     * Builds the JSON payloads for running an event by hand on chosen records: field definitions
     * from getFieldInfo and values from getFormFieldValues without right checks are combined by
     * EsbEbuilderUtil.dealJsonData. Missing object or data ids, no fields or no values each give
     * an empty list.
     */
    public List<JSONObject> manualExecESBEvent(EbuilderESBEventManualExecDto ebuilderESBEventManualExecDto) {
        Long objId = ebuilderESBEventManualExecDto.getObjId();
        List<Long> dataIds = ebuilderESBEventManualExecDto.getDataIds();
        EBSimpleEmployee simpleEmployee = ebuilderESBEventManualExecDto.getSimpleEmployee();
        String tenantKey = simpleEmployee.getTenantKey();
        // The error messages below are written only when info logging is enabled.
        boolean loggerInfoEnabled = logger.isInfoEnabled();
        if(Util.isEmpty(objId) || Util.isEmpty(dataIds)){
            if(loggerInfoEnabled){
                logger.error("manualExecESBEvent 表单id或数据id为空:{}", JSONUtil.stringify(ebuilderESBEventManualExecDto));
            }
            return Collections.emptyList();
        }
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        List<Field> fieldInfo = getFieldInfo(objId, tenantKey);
        if (Util.isEmpty(fieldInfo)) {
            if(loggerInfoEnabled){
                logger.error("manualExecESBEvent 字段配置为空:{}", JSONUtil.stringify(ebuilderESBEventManualExecDto));
            }
            return Collections.emptyList();
        }
        EsbFormFieldValueQueryDto esbFormFieldValueQueryDto = new EsbFormFieldValueQueryDto();
        esbFormFieldValueQueryDto.setDataIds(dataIds);
        esbFormFieldValueQueryDto.setObjId(objId);
        esbFormFieldValueQueryDto.setTenantKey(tenantKey);
        esbFormFieldValueQueryDto.setEmployeeId(Util.getLongValue(simpleEmployee.getEmployeeId()));
        esbFormFieldValueQueryDto.setCheckRight(false);
        Map<String, List<FieldValue>> formFieldValues = getFormFieldValues(esbFormFieldValueQueryDto);
        if (Util.isEmpty(formFieldValues)) {
            if(loggerInfoEnabled){
                logger.error("manualExecESBEvent 查询数据为空:{}",JSONUtil.stringify(ebuilderESBEventManualExecDto));
            }
            return Collections.emptyList();
        }
        // Physical-table objects are flagged with physical, all others with an empty string.
        List<JSONObject> dataJSON = EsbEbuilderUtil.dealJsonData(fieldInfo, formFieldValues, PhysicalTableUtil.checkIsPhysicalTableByObj(obj) ? "physical" : "");
        return dataJSON;
    }

    /**
     * Collects the application ids of CustomTrigger list rows on esb actions of buttons on the
     * app's objects. Objects are found with a backend search; an app without objects gives an
     * empty list.
     */
    public List<Long> getCustomActionFlowByAppId(Long appId,EBSimpleEmployee ebSimpleEmployee){
        TPSearchDto backend = new TPSearchDto(null, -1, "backend");
        List<Long> objIds = objDao.getObjIdsByAppIds(Collections.singletonList(appId), backend);
        List<Long> applicationIds = new ArrayList<>();
        if(Util.isEmpty(objIds)){
            return applicationIds;
        }
        List<String> objIdList = objIds.stream().map(Util::null2String).collect(Collectors.toList());
        // Nested subquery: list rows whose action is an undeleted esb action on an undeleted
        // button of these objects, all in the tenant. Both {0} and {1} are bound to the tenant key
        // by apply; objects 3 and 4 give obj_id in(3,4).
        StringBuilder action = new StringBuilder("action_id in (select id from ebdf_button_action where button_id in (select id from ebdf_button where obj_id in(");
        action.append(String.join(",", objIdList)).append(")");
        action.append(" and delete_type=0 and tenant_key={0})");
        action.append(" and action_type='esb' ");
        action.append(" and delete_type=0 and tenant_key={1})");
        QueryWrapper<ButtonEsbListPO> qw = new QueryWrapper<>();
        qw.lambda().select(ButtonEsbListPO::getApplicationId)
                .apply(action.toString(), ebSimpleEmployee.getTenantKey(), ebSimpleEmployee.getTenantKey())
                .eq(BaseEntity::getDeleteType, 0)
                .eq(BaseEntity::getTenantKey, ebSimpleEmployee.getTenantKey())
                .eq(ButtonEsbListPO::getApplicationType, "CustomTrigger")
        ;
        List<ButtonEsbListPO> list = esbListService.list(qw);
        // Rows with an empty application id are dropped; duplicates are kept.
        applicationIds = list.stream().filter(e-> Util.isNotEmpty(e.getApplicationId())).map(ButtonEsbListPO::getApplicationId).collect(Collectors.toList());
        return applicationIds;
    }

    /**
     * Loads scenes in chunks of at most 1000 ids per query. Example: 2500 ids give chunks 0-999,
     * 1000-1999 and 2000-2499; 1000 ids or fewer use a single query.
     */
    public List<EsbScene> getEsbSceneByIds(List<Long> sceneIds, EBSimpleEmployee ebSimpleEmployee) {
        if(sceneIds.size()> 1000){
            List<List<Long>> sceneIdsList = new ArrayList<>();
            int size = sceneIds.size()/1000+1;
            for (int i = 0; i < size; i++) {
                sceneIdsList.add(sceneIds.subList(i*1000,Math.min((i*1000)+1000,sceneIds.size())));
            }
            List<EsbScene> esbSceneList = new ArrayList<>();
            for (List<Long> ids : sceneIdsList) {
                esbSceneList.addAll(esbDao.getEsbSceneByIdList(ids,ebSimpleEmployee.getTenantKey()));
            }
            return esbSceneList;
        }
        return esbDao.getEsbSceneByIdList(sceneIds,ebSimpleEmployee.getTenantKey());
    }

    /**
     * Returns 0 when the form id or employee is missing, no object uses the form, or the object
     * cannot be read.
     */
    public Long getAppIdByFormId(Long formId, EBSimpleEmployee ebSimpleEmployee) {
        if(Util.isEmpty(formId) || Util.isEmpty(ebSimpleEmployee)){
            return 0L;
        }
        Long objId = objDao.getObjIdByFormId(ebSimpleEmployee.getTenantKey(), formId);
        if(Util.isEmpty(objId)){
            return 0L;
        }
        Obj obj = objDao.selectByPrimaryKey(objId, ebSimpleEmployee.getTenantKey());
        return Util.isEmpty(obj) ? 0L : obj.getAppId();
    }

    /**
     * Returns 0 when the form id or employee is missing or no object uses the form.
     */
    public Long getObjIdByFormId(Long formId, EBSimpleEmployee ebSimpleEmployee) {
        if(Util.isEmpty(formId) || Util.isEmpty(ebSimpleEmployee)){
            return 0L;
        }
        Long objId = objDao.getObjIdByFormId(ebSimpleEmployee.getTenantKey(), formId);
        return Util.isEmpty(objId) ? 0L : objId;
    }

    /**
     * Returns 0 when the object cannot be read.
     */
    public Long getFormIdByObjId(Long objId, EBSimpleEmployee ebSimpleEmployee) {
        Obj obj = objDao.selectByPrimaryKey(objId, ebSimpleEmployee.getTenantKey());
        if(Util.isEmpty(obj)){
            return 0L;
        }
        return Util.getLongValue(obj.getFormId());
    }

    /**
     * Builds the definition of the classification-expire field; id 29 and the name
     * classification_expire are shared by getFieldInfo and handleClassificationExpire so
     * definitions and values line up.
     */
    private Field getClassificationExpireField(){
        Field classificationExpire = new Field();
        classificationExpire.setId(29L);
        classificationExpire.setName("classification_expire");//分类分级
        classificationExpire.setShowName(SystemEnv.getHtmlLabelName(239023L, "保密期限"));
        classificationExpire.setType("String");
        classificationExpire.setMultiSelect(false);
        return classificationExpire;
    }

    /**
     * Appends one Text value holding the record's classification_expire column to each record's
     * list, matching rows to lists by id string.
     */
    private void handleClassificationExpire(Map<String, List<FieldValue>> result,String tenantKey){
        Set<String> dataIdSet = result.keySet();
        if(dataIdSet.size()>0) {
            List<Long> ids = new ArrayList<>();
            for (String dataId : dataIdSet) {
                // Every key must be a numeric string, since Long.parseLong throws
                // NumberFormatException otherwise.
                long id = Long.parseLong(dataId);
                ids.add(id);
            }
            List<Map<String, Object>> mapList = dataDao.getDatasByDataIds(ids,tenantKey);
            if(mapList != null && mapList.size()>0){
                Field classificationExpireField = getClassificationExpireField();
                for (Map<String, Object> map : mapList) {
                    String id = StringUtils.toString(map.get("id"));
                    // The column is cast to String directly, so a row without it yields a null
                    // value.
                    String classificationExpire = (String) map.get(classificationExpireField.getName());
                    List<FieldValue> fieldValues = result.get(id);

                    FieldValue classiExpireFieldValue = new FieldValue();
                    classiExpireFieldValue.setFieldId(classificationExpireField.getId());
                    classiExpireFieldValue.setFieldValue(classificationExpire);
                    classiExpireFieldValue.setFieldType("Text");
                    fieldValues.add(classiExpireFieldValue);
                }
            }
        }
    }
}
