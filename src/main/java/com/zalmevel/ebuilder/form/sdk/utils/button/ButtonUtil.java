/*
 * Saves a form object's button configuration (the button row, its ordered actions, event ESB scene
 * positions, permissions, multilingual labels, condition and operation tips) in one transaction.
 * It also backfills missing system buttons from template buttons stored under object id 0, checks
 * batch data rights and filters the buttons shown by workflow trigger settings. saveOrUpdateButton
 * turns the request into a Button through handleParamMulAndButtonMul and handleLogMessageMul,
 * inserts or updates it, and turns each action into a ButtonAction through handleButtonActionMul.
 * It then replaces scene positions and stale actions, inserts and updates actions, and hands
 * permissions to handlerButtonPermission. batchHandleMissButton loads the template list once and
 * shares it, read only, across one task per object; each task runs handleMissButton.
 * resolveCreateButton, filterViewWorkflowButton, getAddBtnTypes, addButtonTypeToCreateButton and
 * hideEditBtnForTrigger shape the list a client receives.
 */
package com.zalmevel.ebuilder.form.sdk.utils.button;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonActionMul;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonMul;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonWithAction;
import com.zalmevel.ebuilder.form.base.entity.button.SaveOrUpdateParamMul;
import com.zalmevel.ebuilder.form.base.enums.TableNameEnum;
import com.zalmevel.ebuilder.form.base.groupchat.dto.GroupChatFieldDTO;
import com.zalmevel.ebuilder.form.base.groupchat.dto.IssueGroupChatDTO;
import com.zalmevel.ebuilder.form.base.groupchat.enums.GroupChatTypeEnum;
import com.zalmevel.ebuilder.form.base.request.condition.ConditionEditorDelBsRequest;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.plugin.condition.ConditionEditorService;
import com.zalmevel.ebuilder.form.base.utils.Base64Util;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.MoveObjUtil;
import com.zalmevel.ebuilder.form.base.utils.right.DataRightUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonPermission;
import com.zalmevel.ebuilder.form.common.entity.button.enums.ButtonActionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditor;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditorBsRequest;
import com.zalmevel.ebuilder.form.common.entity.data.DataRightEnum;
import com.zalmevel.ebuilder.form.common.entity.esb.EsbScenePosition;
import com.zalmevel.ebuilder.form.common.entity.esb.enums.ApplicationTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.tips.CustomTips;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonKeyEnum;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonPermissionType;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;
import com.zalmevel.ebuilder.form.common.utils.button.DataSourceEnum;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.esb.dao.EsbScenePositionDao;
import com.zalmevel.ebuilder.form.esb.dto.ButtonEsbListDto;
import com.zalmevel.ebuilder.form.esb.service.EsbListService;
import com.zalmevel.ebuilder.form.refresh.EbuilderFormAppInfoService;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonActionDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonPermissionDao;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonPermissionService;
import com.zalmevel.ebuilder.form.sdk.tips.service.CustomTipsService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.thirdparty.ThirdPartyLog;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * Singleton Spring bean whose instance fields are only injected collaborators, so parallel tasks
 * started by batchHandleMissButton share no mutable state held here.
 */
@Component
public class ButtonUtil implements MultilangSetService {


    @Autowired
    private ButtonDao buttonDao;


    @Autowired
    private ButtonActionDao buttonActionDao;

    @Autowired
    private ButtonPermissionDao buttonPermissionDao;

    @Autowired
    private ConditionEditorService conditionEditorService;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private EsbScenePositionDao esbScenePositionDao;
    /**
     * The qualifier picks the bean named "ButtonPermissionServiceImpl" when more than one
     * ButtonPermissionService implementation exists.
     */
    @Autowired
    @Qualifier("ButtonPermissionServiceImpl")
    private ButtonPermissionService buttonPermissionService;

    @Autowired
    private EsbListService esbListService;

    @Autowired
    private CustomTipsService customTipsService;

    @Autowired
    private MoveObjUtil moveObjUtil;
    @Autowired
    private VformUtil vformUtil;
    /**
     * Cache used in three ways: template and per-object list button entries are evicted after
     * changes, and hideEditBtnForTrigger reads the edit-trigger flag of a data row from it.
     */
    @Autowired
    private EbCache ebCache;
    @Autowired
    private MutilangSetUtil mutilangSetUtil;
    @Autowired
    private EbuilderFormAppInfoService ebuilderFormAppInfoService;

    @Autowired
    private DataRightUtil dataRightUtil;

    @Autowired
    private DataDao dataDao;

    @Autowired
    private EbCommonListUtil ebCommonlistUtil;
    /**
     * RPC client that answers whether the user sees flow cards and which trigger modes the
     * object's flows use; both the create-button and view-workflow filters depend on it.
     */
    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;

    private static final Logger logger = LoggerFactory.getLogger(ButtonUtil.class);

    /**
     * Saves one button and then rewrites its actions, scene positions, permissions and tips. With
     * rollbackFor Exception, any exception (checked ones included) rolls back every write made
     * here when the call goes through the Spring proxy. The request's ButtonMul is returned: it
     * gets the generated id on create and has its actions' show order and ESB lists updated in
     * place. An empty ButtonMul is returned when an enable or show position update names an id
     * that is not stored.
     */
    @Transactional(rollbackFor = Exception.class)
    public ButtonMul saveOrUpdateButton(SaveOrUpdateParamMul saveOrUpdateParam, User user) {
        String tenantKey = user.getTenantKey();
        // One timestamp is used for the button's create or update time, so both match the start of
        // the call.
        Timestamp currentTime = DateUtils.getCurrentTimestamp();

        ButtonMul buttonMul = saveOrUpdateParam.getButton();
        Object logMessage = saveOrUpdateParam.getLogMessage();
        // A fresh entity is filled from the request, while buttonMul itself is what the caller
        // gets back, which is why the generated id is copied back on create.
        Button button = new Button();


        //转换参数字段至Button属性
        handleParamMulAndButtonMul(buttonMul,button,user.getEmployeeId(),user.getTenantKey());
        handleLogMessageMul(logMessage,button,user);
        // A missing third-party flag becomes 0, which handlerButtonPermission reads as "use system
        // config permissions".
        if(Util.isEmpty(button.getThirdPartyFlag())){
            button.setThirdPartyFlag(0);
        }
        // objId stays null unless the button is created or an enable or show position update loads
        // the stored row; the log target falls back to the request's object id.
        Long objId = null;
        // Holds the stored row read before an update, so the operation log can show old values.
        Button oldLogButton = null;
        if (StringUtils.isEmpty(button.getId())) { // 新建
            // The show order is read before the insert so the new button takes the next position
            // for its object and tenant.
            int showOrder = buttonDao.getNewShowOrder(button.getObjId(),user.getTenantKey());
            button.setId(IdGenerator.generate());
            button.setCreateTime(currentTime); // 创建时间
            button.setCreator(user.getEmployeeId()); // 创建人
            // Buttons created here are always custom (system 0); handleMissButton only counts
            // system 1 buttons, so a custom button never stands in for a missing system one.
            button.setSystem(0);
            button.setButtonType(ButtonType.CUSTOM.toString()); // 标记为自定义按钮
            button.setTenantKey(user.getTenantKey());
            button.setShowOrder(showOrder);
            // On create, the condition's rootdata is stored as raw text in conditionData; no
            // isNewFilter parsing or condition editor record happens on this path.
            ConditionEditorBsRequest condition = button.getCondition();
            if (Objects.nonNull(condition) && Objects.nonNull(condition.getRootdata())){
                button.setConditionData(condition.getRootdata());
            }
            buttonMul.setId(button.getId());
            buttonDao.add(button);
            objId = button.getObjId();
        } else {
            // The stored row is read only when enable or show position is sent; pair syncing and
            // the follow-enable recalculation below run only in that case.
            if(Util.isNotEmpty(button.getEnable()) || Util.isNotEmpty(button.getShowPosition())){
                Button old = buttonDao.selectButtonById(StringUtils.toString(button.getId()),user.getTenantKey());
                if(Util.isEmpty(old)){
                    // Returns before the button, its actions, permissions or labels are written.
                    return new ButtonMul();
                }
                objId = old.getObjId();
                oldLogButton = old;
                // Each row pairs two button keys that share enable and show position; editing
                // "follow" also writes the same values to "unfollow" of the same object, and the
                // other way round.
                String[][] followKeys = {
                        {"follow", "unfollow"},
                        {"batchFollow", "batchUnfollow"},
                        {"setTop", "cancelSetTop"},
                        {"prevData", "nextData"},
                        {"todoListBtn", "todoBtn"}
                };

                //如果是「关注」「批量关注」「置顶」，则需要修改一对的按钮
                if(Arrays.asList(followKeys[0]).contains(old.getButtonKey())
                        || Arrays.asList(followKeys[1]).contains(old.getButtonKey())
                        || Arrays.asList(followKeys[2]).contains(old.getButtonKey())
                        || Arrays.asList(followKeys[3]).contains(old.getButtonKey())
                        ||  Arrays.asList(followKeys[4]).contains(old.getButtonKey())
                ){

                    // Starts empty; the matching branch loads both keys of the pair for the same
                    // object and tenant and drops the edited button, leaving its partner or
                    // partners.
                    List<Button> buttons = Collections.emptyList();
                    // 过滤出「关注」「批量关注」「置顶」，则需要修改一对的按钮
                    if(Arrays.asList(followKeys[0]).contains(old.getButtonKey())){
                        // Example: old key "unfollow" matches row 0, so the stored "follow" button
                        // of that object is selected while the edited "unfollow" is filtered out
                        // by id.
                        buttons = buttonDao.getButtonsByButtonKey(old.getObjId(),followKeys[0],old.getTenantKey())
                                .stream()
                                .filter(e -> !e.getId().equals(old.getId()))
                                .collect(Collectors.toList());
                    }else if(Arrays.asList(followKeys[1]).contains(old.getButtonKey())){
                        buttons = buttonDao.getButtonsByButtonKey(old.getObjId(),followKeys[1],old.getTenantKey())
                                .stream()
                                .filter(e -> !e.getId().equals(old.getId()))
                                .collect(Collectors.toList());
                    }else if(Arrays.asList(followKeys[2]).contains(old.getButtonKey())){
                        buttons = buttonDao.getButtonsByButtonKey(old.getObjId(),followKeys[2],old.getTenantKey())
                                .stream()
                                .filter(e -> !e.getId().equals(old.getId()))
                                .collect(Collectors.toList());
                    } else if (Arrays.asList(followKeys[3]).contains(old.getButtonKey())) {
                        buttons = buttonDao.getButtonsByButtonKey(old.getObjId(),followKeys[3],old.getTenantKey())
                                .stream()
                                .filter(e -> !e.getId().equals(old.getId()))
                                .collect(Collectors.toList());
                    } else if (Arrays.asList(followKeys[4]).contains(old.getButtonKey())) {
                        buttons = buttonDao.getButtonsByButtonKey(old.getObjId(),followKeys[4],old.getTenantKey())
                                .stream()
                                .filter(e -> !e.getId().equals(old.getId()))
                                .collect(Collectors.toList());
                    }
                    // Partner ids; an empty array, when no partner is stored, skips the partner
                    // writes below.
                    Long[] ids = buttons.stream().map(BaseEntity::getId).toArray(Long[]::new);
                    if (Util.isNotEmpty(ids)){
                        if (Util.isNotEmpty(button.getEnable())){
                            // Partners take the sent enable value with a fresh update time; the
                            // edited button itself is written later by updateById.
                            buttonDao.updateEnableByIds(ids, button.getEnable(), DateUtils.getCurrentTimestamp());
                        }
                        if (Util.isNotEmpty(button.getShowPosition())){
                            buttonDao.updateShowPositionByIds(ids, button.getShowPosition());
                        }
                    }

                    //获取对象是否至少有一个启用的关注按钮
                    List<Long> excludeIds = new ArrayList<>(Arrays.asList(ids));
                    excludeIds.add(old.getId());
                    // When enable is not sent (for example only show position is), the stored
                    // enable of the edited button counts, as the update keeps it.
                    boolean followEnable = buttonDao.getFollowButtonEnableCount(old.getObjId(), tenantKey, excludeIds) > 0
                            || Integer.valueOf(1).equals(Util.emptyOr(button.getEnable(), old.getEnable()));
                    // Runs for every pair in followKeys, not only follow and unfollow. Example: no
                    // other enabled follow button and a sent enable of 0 writes 0; a sent enable
                    // of 1 writes 1.
                    objDao.updateFollowEnable(old.getObjId(), followEnable ? 1 : 0, tenantKey);
                }
            }

            // Only the update path sets the update time here; create relies on create time alone.
            button.setUpdateTime(currentTime);



            // Chooses where the condition lives: true keeps the JSON in conditionData, false keeps
            // it as a condition editor record whose id is stored on the button.
            boolean isNewFilter = false;
            {
                ConditionEditorBsRequest condition = button.getCondition();
                if (Objects.nonNull(condition) && Objects.nonNull(condition.getRootdata())){
                    // If rootdata cannot be parsed as JSON, or the old-format condition cannot be
                    // saved, the save fails and rolls back, so the button keeps its condition.
                    try {
                        // A malformed rootdata throws here and goes to the catch below.
                        JSONObject rootData = JSONObject.parseObject(condition.getRootdata());
                        // A missing isNewFilter flag counts as false, so such a condition takes
                        // the editor-record path.
                        isNewFilter = Objects.nonNull(rootData.getBoolean("isNewFilter")) && rootData.getBoolean("isNewFilter");
                        if (isNewFilter){
                            //使用新格式
                            button.setConditionData(rootData.toJSONString());
                            Long oldConditionId = button.getConditionId();
                            if(oldConditionId!=null && oldConditionId>0){
                                ConditionEditorDelBsRequest conditionDelTemp = new ConditionEditorDelBsRequest();
                                conditionDelTemp.setModuleId(button.getId());
                                conditionDelTemp.setConditionId(oldConditionId);
                                conditionEditorService.delete(conditionDelTemp,(SimpleEmployee) user);
                            }
                            button.setConditionId(0l);
                        }else {
                            //使用旧格式
                            Long conditionId = this.saveBathOperateCondition(button,(SimpleEmployee) user);
                            button.setConditionId(conditionId);


                        }
                    }catch (Exception e){
                        //使用旧格式
                        Long oldConditionId = button.getConditionId();
                        if(oldConditionId!=null && oldConditionId>0){
                            ConditionEditorDelBsRequest conditionDelTemp = new ConditionEditorDelBsRequest();
                            conditionDelTemp.setModuleId(button.getId());
                            conditionDelTemp.setConditionId(oldConditionId);
                            conditionEditorService.delete(conditionDelTemp,(SimpleEmployee) user);
                        }
                        button.setConditionId(0l);
                        throw e;
                    }
                }else {
                    //设置为空
                    button.setConditionData("");

                    Long oldConditionId = button.getConditionId();
                    if(oldConditionId!=null && oldConditionId>0){
                        ConditionEditorDelBsRequest conditionDelTemp = new ConditionEditorDelBsRequest();
                        conditionDelTemp.setModuleId(button.getId());
                        conditionDelTemp.setConditionId(oldConditionId);
                        conditionEditorService.delete(conditionDelTemp,(SimpleEmployee) user);
                    }
                    button.setConditionId(0l);
                }
            }

            // Writes the update; on this path the row was not read back first unless enable or
            // show position was sent.
            buttonDao.updateById(button);
        }
        //按钮日志
        LoggerContext loggerContext = ElogUtils.currentElogContext();
        // The log context is null when no operation log is active for the call, and then no log
        // data is set.
        if (loggerContext != null) {
            // An update where neither enable nor show position was sent leaves objId null; the
            // form the request names is then the log's target.
            loggerContext.setTargetId(StringUtils.toString(Util.emptyOr(objId, button.getObjId())));
            loggerContext.setTargetName(button.getName());
            if (oldLogButton!=null){
                loggerContext.setOldValues(oldLogButton);
            }
            // A third-party save files its log under the "Button_tpa" group.
            Boolean thirdParty = saveOrUpdateParam.getThirdParty();
            if (Util.isNotEmpty(thirdParty) && thirdParty){
                loggerContext.setGroupId("Button_tpa");
            }
            ThirdPartyLog thirdPartyLog = new ThirdPartyLog(button.getId());
            loggerContext.setCustomInfo(thirdPartyLog);
            // New values are read back from the table after the write, so the log shows the row as
            // stored in this transaction.
            loggerContext.setNewValues(buttonDao.selectButtonById(StringUtils.toString(button.getId()),user.getTenantKey()));
        }

        //保存多语言
        if (buttonMul.getName() instanceof Map) {
            Map<String,Object> nameMap = (Map<String, Object>) buttonMul.getName();
            handleMutilingset(button.getId(), nameMap, "ebdf_button.name",user.getEmployeeId(),user.getTenantKey());
        }

        //开始处理按钮动作
        List<ButtonAction> addList = new ArrayList<>();
        List<ButtonAction> updateList = new ArrayList<>();
        // Ids of existing actions kept by this request; stored actions of the button not listed
        // here are deleted below.
        List<Long> updateIdList = new ArrayList<>();
        // Scene ids of the event-type ESB entries across all actions, used by the second loop to
        // build trigger positions.
        List<String> sceneIdList = new ArrayList<>();
        // Index of the last "system" action; it stays 0 when there is none, so every ESB action
        // then counts as "after".
        int systemOrder = 0;

        //新增集合
       List<ButtonEsbListDto> allButtonEsbList = new ArrayList<>();
        List<Long> actionIds = new ArrayList<>();
        List<Map<String, Object>> urlDataList = new ArrayList<>();
        //第一次循环：预处理按钮动作及相关数据
        for (int i = 0; i < saveOrUpdateParam.getActionDatas().size(); i++) {
            ButtonActionMul buttonActionMul = saveOrUpdateParam.getActionDatas().get(i);
            ButtonAction buttonAction = new ButtonAction();
            //实体转换
            handleButtonActionMul(buttonActionMul,buttonAction);

            if("system".equals(buttonAction.getActionType())){
                systemOrder = i;
            }
            // Show order is the position in the request, so the client's list order is the display
            // order.
            buttonAction.setShowOrder(i);
            buttonActionMul.setShowOrder(i);
            buttonAction.setButtonId(button.getId());

            // 处理规则名称
            buttonAction.setDatarule(StringUtils.toString(buttonAction.getDatarule()).replace("[" + SystemEnv.getHtmlLabelName(190499, "规则库中已删除") + "]", ""));
            buttonAction.setDatarule(StringUtils.toString(buttonAction.getDatarule()).replace("[" + SystemEnv.getHtmlLabelName(190500, "规则库中已禁用") + "]", ""));
            // A null scene is skipped; otherwise the parenthesised texts of labels 190501 and
            // 190502 are removed from it.
            if (!Util.isEmpty(buttonAction.getScene())){
                buttonAction.setScene(StringUtils.toString(buttonAction.getScene().replace("(" + SystemEnv.getHtmlLabelName(190501, "动作流已停用") + ")", "")));
                buttonAction.setScene(StringUtils.toString(buttonAction.getScene().replace("(" + SystemEnv.getHtmlLabelName(190502, "动作流不存在") + ")", "")));
            }

            // An empty or negative id marks a new action.
            if (StringUtils.isEmpty(buttonAction.getId()) || buttonAction.getId() < 0) { // 新增
                // The id is generated now so that the multilingual and ESB rows built later in
                // this loop can refer to it before the insert.
                buttonAction.setId(IdGenerator.generate());
                buttonAction.setTenantKey(user.getTenantKey()); // 租户
                buttonAction.setCreator(user.getEmployeeId());
                buttonAction.setCreateTime(DateUtils.getCurrentTimestamp());
                addList.add(buttonAction);
            } else {
                buttonAction.setUpdateTime(DateUtils.getCurrentTimestamp()); // 更新时间
                updateList.add(buttonAction);
                updateIdList.add(buttonAction.getId());
            }


            // URL data is collected with the action id before an ExecLogicFlow action's url is
            // replaced below, so it is taken from the url the client sent.
            if(Util.isNotEmpty(buttonAction.getUrl())){
                Map<String, Object> urlDataMap = moveObjUtil.getUrlDataMap(buttonAction.getUrl(),Util.null2String(buttonAction.getId()));
                if(Util.isNotEmpty(urlDataMap)){
                    urlDataList.add(urlDataMap);
                }
            }

            if(Util.equals(ButtonActionTypeEnum.ExecLogicFlow.name(),buttonAction.getActionType()) && Util.isNotEmpty(buttonActionMul.getExecLogicFlow())){
                // An ExecLogicFlow action stores its flow configuration as JSON in the url column.
                buttonAction.setUrl(JSONObject.toJSONString(buttonActionMul.getExecLogicFlow()));
            }

            // 处理ESB
            if (ButtonActionTypeEnum.esb.getDesc().equals(buttonAction.getActionType())) {
                List<ButtonEsbListDto> buttonEsbList = buttonActionMul.getButtonEsbList();
                if (Util.isNotEmpty(buttonEsbList)){

                    //过滤动作流提示
                    for (ButtonEsbListDto buttonEsb : buttonEsbList) {
                        // Entries with an application id have the same two parenthesised label
                        // texts removed from the application name.
                        if(Util.isNotEmpty(buttonEsb.getApplicationId())){
                            buttonEsb.setApplication(buttonEsb.getApplication().replace("(" + SystemEnv.getHtmlLabelName(190501, "动作流已停用") + ")", ""));
                            buttonEsb.setApplication(buttonEsb.getApplication().replace("(" + SystemEnv.getHtmlLabelName(190502, "动作流不存在") + ")", ""));
                        }
                    }

                    buttonActionMul.setButtonEsbList(buttonEsbList);
                    List<ButtonEsbListDto> eventEsbList =buttonEsbList.stream().filter(e -> ApplicationTypeEnum.EVENT.getId().equals(e.getApplicationType())).collect(Collectors.toList());
                    if (Util.isNotEmpty(eventEsbList)){
                        List<String> eventSecenIds = eventEsbList.stream().map(e -> Util.null2String(e.getSceneId())).collect(Collectors.toList());
                        sceneIdList.addAll(eventSecenIds);
                    }
                }else{
                    // An empty list is set so that the later loops over this action's ESB list can
                    // iterate without null checks.
                    buttonActionMul.setButtonEsbList(new ArrayList<>());
                }
            }

            //处理多语言
            {
                // Each text given as a language map stores its translations under its own table
                // and column key for this action id.
                if (buttonActionMul.getName() instanceof Map) {
                    Map<String,Object> nameMap = (Map<String, Object>) buttonActionMul.getName();
                    handleMutilingset(buttonAction.getId(), nameMap, "ebdf_button_action.name",user.getEmployeeId(),user.getTenantKey());
                }
                if (buttonActionMul.getDesc() instanceof Map) {
                    Map<String,Object> descMap = (Map<String, Object>) buttonActionMul.getDesc();
                    handleMutilingset(buttonAction.getId(), descMap, "ebdf_button_action.description",user.getEmployeeId(),user.getTenantKey());
                }


                if (buttonActionMul.getConfirmTitle() instanceof Map) {
                    Map<String,Object> map = (Map<String, Object>) buttonActionMul.getConfirmTitle();
                    handleMutilingset(buttonAction.getId(), map, "ebdf_button_action.confirm_title",user.getEmployeeId(),user.getTenantKey());
                }

                if (buttonActionMul.getConfirmContent() instanceof Map) {
                    Map<String,Object> map = (Map<String, Object>) buttonActionMul.getConfirmContent();
                    handleMutilingset(buttonAction.getId(), map, "ebdf_button_action.confirm_content",user.getEmployeeId(),user.getTenantKey());
                }

                if (buttonActionMul.getConfirmTrue() instanceof Map) {
                    Map<String,Object> map = (Map<String, Object>) buttonActionMul.getConfirmTrue();
                    handleMutilingset(buttonAction.getId(), map, "ebdf_button_action.confirm_true",user.getEmployeeId(),user.getTenantKey());
                }

                if (buttonActionMul.getConfirmFalse() instanceof Map) {
                    Map<String,Object> map = (Map<String, Object>) buttonActionMul.getConfirmFalse();
                    handleMutilingset(buttonAction.getId(), map, "ebdf_button_action.confirm_false",user.getEmployeeId(),user.getTenantKey());
                }
            }

            // Gives each ESB entry its order within the action and the action's id; every ESB
            // action id goes to actionIds, even with an empty list.
            if (ButtonActionTypeEnum.esb.getDesc().equals(buttonAction.getActionType())){
                List<ButtonEsbListDto> buttonEsbList = buttonActionMul.getButtonEsbList();
                Long actionId = buttonAction.getId();
                for (int j = 0; j < buttonEsbList.size(); j++) {
                    ButtonEsbListDto buttonEsb = buttonEsbList.get(j);
                    buttonEsb.setShowOrder(j);
                    buttonEsb.setActionId(actionId);
                }
                allButtonEsbList.addAll(buttonEsbList);
                actionIds.add(actionId);
            }
        }
        //处理绑定触发流程
        List<EsbScenePosition> esbScenePositionList = new ArrayList<>();
        for (int i = 0; i < saveOrUpdateParam.getActionDatas().size(); i++) {
            ButtonActionMul buttonActionMul = saveOrUpdateParam.getActionDatas().get(i);
            // The action is converted again only to read its show order, which
            // handleButtonActionMul copies from the order set on buttonActionMul in the first
            // loop.
            ButtonAction buttonAction = new ButtonAction();
            //实体转换
            handleButtonActionMul(buttonActionMul,buttonAction);
            for (String sceneId : sceneIdList) {
                if (ButtonActionTypeEnum.esb.getDesc().equals(buttonActionMul.getActionType())){
                    List<ButtonEsbListDto> buttonEsbList = buttonActionMul.getButtonEsbList();
                    List<ButtonEsbListDto> eventEsbList =buttonEsbList.stream().filter(e -> ApplicationTypeEnum.EVENT.getId().equals(e.getApplicationType())).collect(Collectors.toList());
                    if (Util.isNotEmpty(eventEsbList)){
                        List<String> eventSecenIds = eventEsbList.stream().map(e -> Util.null2String(e.getSceneId())).collect(Collectors.toList());
                        if (eventSecenIds.contains(sceneId)){
                            //新增之前的位置信息
                            EsbScenePosition esbScenePosition = new EsbScenePosition();
                            // Example: actions [esb, system, esb] give systemOrder 1, so scenes of
                            // the first ESB action are "before" and scenes of the third are
                            // "after".
                            if(buttonAction.getShowOrder() < systemOrder){
                                esbScenePosition.setTriggerPosition("before");
                            } else {
                                esbScenePosition.setTriggerPosition("after");
                            }
                            esbScenePosition.setEsbSceneId(Util.getLongValue(sceneId));
                            esbScenePosition.setButtonId(button.getId());
                            BaseEntityUtil.initBaseAttr(esbScenePosition,(SimpleEmployee) user);
                            esbScenePositionList.add(esbScenePosition);
                        }
                    }
                }
            }
        }
        // Positions are fully replaced: old rows of the button are deleted first, and no new ones
        // are written when nothing matched.
        esbScenePositionDao.deleteByButtonId(button.getId(),tenantKey);
        if (Util.isNotEmpty(esbScenePositionList)){
            esbScenePositionDao.insertEsbScenePosition(esbScenePositionList);
        }

        // Must run before the batch insert: new action ids are not in updateIdList and would be
        // deleted too if they were already stored.
        buttonActionDao.batchDeleteNotIn(updateIdList,button.getId(),user.getTenantKey()); // 删除多余的按钮动作

        // moveobj 流程选择框收集
        moveObjUtil.handleMoveObjRec(Util.null2String(button.getId()), TableNameEnum.EBDF_BUTTON_ACTION, urlDataList, "url", (SimpleEmployee) user);

        // New actions are inserted only after stale ones are gone.
        if (addList.size() > 0) {
            buttonActionDao.addList(addList); // 批量保存新的按钮动作
        }

        //处理esb属性
        esbListService.saveOrUpdateBatch(allButtonEsbList,actionIds,(SimpleEmployee) user);

        // Existing actions are updated one at a time, with the update time refreshed just before
        // each write.
        for (ButtonAction buttonAction : updateList) {
            buttonAction.setUpdateTime(DateUtils.getCurrentTimestamp());
            buttonActionDao.batchUpdate(buttonAction); // 批量更新已有的按钮动作
        }

        //处理权限
        handlerButtonPermission(saveOrUpdateParam.getPermissionDatas(),button,user);
        //处理操作提示
        {
            CustomTips customTips = saveOrUpdateParam.getCustomTips();
            // Tips are saved only when sent, owned by this button's id and tenant.
            if (customTips != null){
                customTips.setTargetId(button.getId());
                customTips.setTenantKey(tenantKey);
                customTips.setCreator(user.getEmployeeId());
                customTipsService.save(customTips);
            }
        }
        return buttonMul;
    }

    /**
     * Stamps the update time and writes the given entity; this method runs none of the action,
     * permission or condition logic.
     */
    @Transactional(rollbackFor = Exception.class)
	public void updateById(Button button){
		button.setUpdateTime(DateUtils.getCurrentTimestamp());
		buttonDao.updateById(button);
	}

    /**
     * Reads {message, enableLog}: a map message provides nameAlias as the text and
     * nameAliasLabelId as the label id, and any other message is stored as a string. A logMessage
     * that is not a map leaves the copied log fields as they are.
     */
    private void handleLogMessageMul(Object logMessage, Button button, User user) {
        if (logMessage instanceof Map){
            Map<String,Object> logMap = (Map<String, Object>) logMessage;
            Object message = logMap.get("message");
            if (message instanceof Map){
                Map<String,Object> messageMap = (Map<String, Object>) message;
                button.setLogMessage(Util.null2String(messageMap.get("nameAlias")));
                button.setLogLabelId(Util.getLongValue(Util.null2String(messageMap.get("nameAliasLabelId"))));
                // syncMultilangsetValue comes from the MultilangSetService interface this class
                // implements.
                syncMultilangsetValue(messageMap);
            }else {
                button.setLogMessage(Util.null2String(message));
            }
            button.setEnableLog(Util.getIntValue(logMap.get("enableLog")));
        }
    }

    /**
     * Syncs the button's permissions with the request. Entries without an id are inserted, and
     * entries with an id are updated. Stored entries of the button's kind (third party or system,
     * as its permissions are read) that are not in the update list are deleted, but only when the
     * request carries permissions.
     */
    private void handlerButtonPermission(List<ButtonPermission> permissionDatas,Button button,User user) {
        //开始处理权限
        List<ButtonPermission> addPermissionList = new ArrayList<>();
        List<ButtonPermission> updatePermissionList = new ArrayList<>();
        List<Long> updatePermissionIdList = new ArrayList<>();
        // A button counts as third party only when its flag is exactly 1.
        Boolean isThirdParty = false;

        if(Util.isNotEmpty(button.getThirdPartyFlag()) && button.getThirdPartyFlag() == 1){
            isThirdParty = true;
        }
        // Stored permissions are read for the same kind (third party or system) that this call
        // writes, so the other kind is never deleted here.
        List<ButtonPermission> oldPermissionList = buttonPermissionDao.getList(button.getId(), user.getTenantKey(), isThirdParty ? TPSearchDto.thirdPartyConfig : TPSearchDto.systemConfig);

        //处理按钮默认权限
        if(CollectionUtils.isEmpty(oldPermissionList) && CollectionUtils.isEmpty(permissionDatas)){
            ButtonPermission buttonPermission =  buttonPermissionService.getDefaultButtonPermission(button.getId(),(SimpleEmployee) user);
            addPermissionList.add(buttonPermission);
        }
        // permissionDatas must be non-null here, even though the check above accepts null.
        for (ButtonPermission buttonPermission : permissionDatas) {
            buttonPermission.setButtonId(button.getId());
            // Show-level attributes are set for every sent entry before it is sorted into insert
            // or update.
            buttonPermissionService.setShowlevelAttribute(buttonPermission,user);
            if (StringUtils.isEmpty(buttonPermission.getId())){
                buttonPermissionService.setBaseAttribute(buttonPermission,user);
                addPermissionList.add(buttonPermission);
            }else {
                buttonPermission.setUpdateTime(DateUtils.getCurrentTimestamp());
                //处理查询用字段
                buttonPermissionService.handlerCondition(buttonPermission,user);
                updatePermissionList.add(buttonPermission);
                updatePermissionIdList.add(buttonPermission.getId());
            }
        }

        //如果是三方的，要设置三方属性，不然会造成无法查询和删除
        if(isThirdParty){
            // Both lists get flag 1, so the rows stay readable and deletable by the third-party
            // query above.
            addPermissionList.forEach(e -> e.setThirdPartyFlag(1));
            updatePermissionList.forEach(e -> e.setThirdPartyFlag(1));
        }
        //删除没有被禁用且未更新之外的过期权限
        if (Util.isNotEmpty(permissionDatas)){
            // Example: stored A and B, request updates A and adds new C; B is not in the update
            // ids and is deleted, while C is inserted.
            List<ButtonPermission> deleteList = oldPermissionList.stream().filter(ap -> !updatePermissionIdList.contains(ap.getId())).collect(Collectors.toList());
            List<Long> deleteIds = deleteList.stream().map(BaseEntity::getId).distinct().collect(Collectors.toList());
            UpdateWrapper<ButtonPermission> updateWrapper = new UpdateWrapper<>();
            updateWrapper.set("delete_type", "1").notIn("id", updatePermissionIdList).eq("tenant_key", user.getTenantKey()).eq("button_id", button.getId());
            if (!CollectionUtils.isEmpty(deleteIds)) {
                buttonPermissionDao.batchDeleteIn(deleteIds,button.getId(),user.getTenantKey());
            }
        }
        // New permissions are saved in the reverse of the request order.
        Collections.reverse(addPermissionList);
        if (Util.isNotEmpty(addPermissionList)){
            buttonPermissionService.saveBatch(addPermissionList);
        }
        if (Util.isNotEmpty(updatePermissionList)){
            buttonPermissionService.updateBatchById(updatePermissionList, (SimpleEmployee) user, 0);
        }
        //权限处理结束
    }


    /**
     * With rootdata present, the condition is bound to the button id with type
     * "buttonBatchOperate", saved or updated, and its id returned. Without it, any earlier record
     * is deleted and 0 is returned, which callers store as "no condition record".
     */
    public Long saveBathOperateCondition(Button button,SimpleEmployee user) {
        ConditionEditorBsRequest condition = button.getCondition();
        Long buttonId = button.getId();
        if (Objects.nonNull(condition) && Objects.nonNull(condition.getRootdata())){
            condition.setModuleId(buttonId);
            condition.setType("buttonBatchOperate");
            if (Util.getLongValue(condition.getId(),-1L)>0){
                condition.setId(condition.getId());
            }
            ConditionEditor conditionEditor = conditionEditorService.saveOrUpdate(condition,user);
            return conditionEditor.getId();
        }else {
            Long oldConditionId = button.getConditionId();
            if(oldConditionId!=null && oldConditionId>0){
                ConditionEditorDelBsRequest conditionDelTemp = new ConditionEditorDelBsRequest();
                conditionDelTemp.setModuleId(buttonId);
                conditionDelTemp.setConditionId(oldConditionId);
                conditionEditorService.delete(conditionDelTemp,user);
            }
            return 0L;
        }


    }


    /**
     * Copies same-named properties, then sets the name explicitly: a language map gives nameAlias
     * as the name and nameAliasLabelId as the label id, and any other value is stored as a string.
     */
    private void handleParamMulAndButtonMul(ButtonMul buttonMul,Button button,Long employId,String tenantKey) {
        BeanUtils.copyProperties(buttonMul,button);
        Map<String,Object> nameMap = new HashMap<>();
        if (buttonMul.getName() instanceof Map) {
            nameMap = (Map<String, Object>) buttonMul.getName();
            String name = Util.null2String(nameMap.get("nameAlias"));
            button.setName(name);
            button.setNameLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
             syncMultilangsetValue(nameMap);
        }else {
            button.setName(Util.null2String(buttonMul.getName()));
        }
    }

    /**
     * Converts one action. An ecode starting with "b64_" has that prefix removed and the rest
     * Base64 decoded, so "b64_" followed by encoded text stores the decoded text. Name,
     * description and the four confirm texts each accept a language map (nameAlias plus
     * nameAliasLabelId) or a plain value.
     */
    private void handleButtonActionMul(ButtonActionMul buttonActionMul,ButtonAction buttonAction) {
        BeanUtils.copyProperties(buttonActionMul,buttonAction);
        String ecode= buttonAction.getEcode();
        if(Util.isNotEmpty(ecode) && ecode.startsWith("b64_")){
            ecode = Base64Util.decode(ecode.replace("b64_", ""));
        }
        buttonAction.setEcode(ecode);
        Map<String,Object> nameMap = new HashMap<>();
        if (buttonActionMul.getName() instanceof Map) {
            nameMap = (Map<String, Object>) buttonActionMul.getName();
            String name = Util.null2String(nameMap.get("nameAlias"));
            buttonAction.setName(name);
            buttonAction.setActionNameLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        }else {
            buttonAction.setName(Util.null2String(buttonActionMul.getName()));
        }
        if (buttonActionMul.getDesc() instanceof Map) {
            nameMap = (Map<String, Object>) buttonActionMul.getDesc();
            String name = Util.null2String(nameMap.get("nameAlias"));
            buttonAction.setDesc(name);
            buttonAction.setInterfaceDescLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        }else {
            buttonAction.setDesc(Util.null2String(buttonActionMul.getDesc()));
        }

        if (buttonActionMul.getConfirmTitle() instanceof Map) {
            nameMap = (Map<String, Object>) buttonActionMul.getConfirmTitle();
            String name = Util.null2String(nameMap.get("nameAlias"));
            buttonAction.setConfirmTitle(name);
            buttonAction.setConfirmTitleLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        }else {
            buttonAction.setConfirmTitle(Util.null2String(buttonActionMul.getConfirmTitle()));
        }

        if (buttonActionMul.getConfirmContent() instanceof Map) {
            nameMap = (Map<String, Object>) buttonActionMul.getConfirmContent();
            String name = Util.null2String(nameMap.get("nameAlias"));
            buttonAction.setConfirmContent(name);
            buttonAction.setConfirmContentLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        }else {
            buttonAction.setConfirmContent(Util.null2String(buttonActionMul.getConfirmContent()));
        }

        if (buttonActionMul.getConfirmTrue() instanceof Map) {
            nameMap = (Map<String, Object>) buttonActionMul.getConfirmTrue();
            String name = Util.null2String(nameMap.get("nameAlias"));
            buttonAction.setConfirmTrue(name);
            buttonAction.setConfirmTrueLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        }else {
            buttonAction.setConfirmTrue(Util.null2String(buttonActionMul.getConfirmTrue()));
        }


        if (buttonActionMul.getConfirmFalse() instanceof Map) {
            nameMap = (Map<String, Object>) buttonActionMul.getConfirmFalse();
            String name = Util.null2String(nameMap.get("nameAlias"));
            buttonAction.setConfirmFalse(name);
            buttonAction.setConfirmFalseLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        }else {
            buttonAction.setConfirmFalse(Util.null2String(buttonActionMul.getConfirmFalse()));
        }
    }
    /**
     * Stores the translations of one text for the row id and "table.column" key, then syncs the
     * map's default value.
     */
    private void handleMutilingset(Long tableDataid, Map<String,Object> nameMap, String tableField,Long employeeId,String tenantKey) {
         mutilangSetUtil.saveEBFormMultilingual(tableDataid,nameMap,tableField,employeeId,tenantKey);
         mutilangSetUtil.syncMultilangsetDefaultValue(nameMap);
    }

    /**
     * Null or empty input returns with no queries.
     */
    public void batchHandleMissButton(List<Long> objIdList, SimpleEmployee user) {
        if (Util.isEmpty(objIdList)){
            return;
        }
        //查询出需要新增的按钮
        List<Button> templateButtonList = buttonDao.getButtonList(0L, null, "all_teams");
        //遍历，以对象为单位新增登记缺失的按钮
        CompletableFutureUtil<Void> futureUtil = new CompletableFutureUtil<>("batchHandleMissButton");
        // One task per object runs handleMissButton on that object.
        for (Long objId : objIdList) {
            futureUtil.addRunnableFuture(() -> {
                this.handleMissButton(objId, user, templateButtonList);
            });
        }
        futureUtil.doAll();
    }

    /**
     * 判断是否缺少系统按钮，如果有缺少则进行补充
     *1.这里先查询出对象下现在所有的系统按钮
     *2.与模板按钮进行对比，找出缺失的按钮，同时关联的动作也要补充
     * @param objId 对象ID
     * @param user 用户
     */
    public void handleMissButton(Long objId, SimpleEmployee user) {

        //清理模板按钮缓存
        ebCache.del(CacheKeyPrefixEnum.getButtons.getKey(0L));

        //查询出需要新增的按钮
        List<Button> templateButtonList = buttonDao.getButtonList(0L, null, "all_teams");

        // Delegates after evicting the template cache and reloading, so this single-object entry
        // reads fresh templates while the batch entry reuses one loaded list.
        this.handleMissButton(objId, user, templateButtonList);
    }

    /**
     * Compares the object's system buttons with the templates by button key and inserts the
     * missing ones, each with one system action. Each missing template is copied before it is
     * filled in and inserted, so a template list shared between calls stays unchanged.
     */
    public void handleMissButton(Long objId, SimpleEmployee user, List<Button> templateButtonList) {
        // Only system buttons (system 1) count as present; a custom button with the same key does
        // not prevent the template from being added.
        List<Button> buttonList = buttonDao.getButtonList(objId, null, user.getTenantKey());
        //过滤掉自定义按钮
        buttonList = buttonList.stream().filter(e -> e.getSystem() == 1).collect(Collectors.toList());
        List<Button> missButtonList = new ArrayList<>();
        // A template is missing when no present system button has its exact button key.
        for (Button button : templateButtonList) {
            String buttonKey = button.getButtonKey();
            boolean isMiss = true;
            for (Button b : buttonList) {
                if (b.getButtonKey().equals(buttonKey)) {
                    isMiss = false;
                    break;
                }
            }
            if (isMiss) {
                Button missButton = new Button();
                BeanUtils.copyProperties(button, missButton);
                // Copies are marked as system config, which the permission and list queries filter
                // on.
                missButton.setThirdPartyFlag(TPSearchDto.systemConfig.getThirdPartyFlag());
                missButtonList.add(missButton);
            }
        }

        //这里存一下列表的IDS
        List<String> tableIds = objDao.getAllListByObjId(objId,user.getTenantKey(),TPSearchDto.systemConfig.getThirdPartyFlag()).stream().map(e -> StringUtils.toString(e.getId())).collect(Collectors.toList());
        Timestamp createTime = DateUtils.getCurrentTimestamp();
        boolean isVform = vformUtil.checkVformByObjId(objId);
        //如果是自由表单，只保留支持自由表单的按钮
        if (isVform) {
            // For a free-form object, a template whose supportVform is empty counts as 0 and is
            // dropped.
            missButtonList = missButtonList.stream().filter(e -> Util.emptyOr(e.getSupportVform(),0 )==1).collect(Collectors.toList());
        }
        // Returns before any insert or cache eviction when nothing is missing.
        if (Util.isEmpty(missButtonList)){
            return;
        }
        List<ButtonAction> actionList = new ArrayList<>();
        for (Button btn : missButtonList) {
            btn.setId(IdGenerator.generate());
            btn.setTenantKey(user.getTenantKey());
            btn.setUpdateTime(DateUtils.getCurrentTimestamp());
            btn.setCreateTime(DateUtils.getCurrentTimestamp());
            btn.setObjId(objId);
            btn.setCreator(user.getEmployeeId());
            // Permission control starts off for every backfilled button.
            btn.setOpenPermissionControl(0);

            // A follow button gets a freshly built position. Example: a normal form with lists 11
            // and 12 gives show_form ["rightTop"], 11_table ["LineEndDropDown"] and 12_table
            // ["LineEndDropDown"]; a free-form object gives an empty show_form.
            if(btn.getButtonType().equals(ButtonType.FOLLOW.toString())){
                JSONObject showPosition = new JSONObject();
                if(isVform){
                    showPosition.put("show_form", new ArrayList<>());
                }else{
                    showPosition.put("show_form", Collections.singletonList("rightTop"));
                }
                if(Util.isNotEmpty(tableIds)){
                    for (String tableId : tableIds) {
                        showPosition.put(tableId + "_table", Collections.singletonList("LineEndDropDown"));
                    }
                }
                btn.setShowPosition(showPosition.toJSONString());
            }else{
                // Other buttons keep the template's position, with its "listId_table" entry copied
                // to each list's key and then removed. Example: {"listId_table":["x"]} with list
                // 11 becomes {"11_table":["x"]}; with no lists the entry is just removed.
                String showPosition = btn.getShowPosition();
                if(Util.isNotEmpty(showPosition)){
                    JSONObject positionJson = JSONObject.parseObject(showPosition);
                    //位置还是写死为每一个列表下的操作列
                    JSONArray listIdTable = positionJson.getJSONArray("listId_table");
                    if(Util.isNotEmpty(listIdTable)){
                        if(Util.isNotEmpty(tableIds)){
                            for (String tableId : tableIds) {
                                positionJson.put(tableId + "_table", listIdTable);
                            }
                        }
                        positionJson.remove("listId_table");
                    }
                    btn.setShowPosition(positionJson.toJSONString());
                }
            }



            //需要处理默认权限的按钮
            ButtonKeyEnum key = ButtonKeyEnum.getValue(btn.getButtonKey());
            if (Util.isNotEmpty(key) && key.getCanSetPermission()){

                ButtonPermission permission = new ButtonPermission();

                buttonPermissionService.setBaseAttribute(permission,user);
                permission.setButtonId(btn.getId());
                permission.setPermissionType(ButtonPermissionType.ALL.name());
                permission.setMaxShowlevel(0);
                // The second call leaves the maximum show level at 100.
                permission.setMaxShowlevel(100);
                permission.setContentSpan("");
                permission.setContent("");
                permission.setRelation(0);
                buttonPermissionService.save(permission);
            }



            // Every backfilled button gets exactly one enabled system action at show order 0 with
            // window size 60.
            ButtonAction buttonAction = new ButtonAction();
            buttonAction.setId(IdGenerator.generate());
            buttonAction.setCreateTime(createTime);
            buttonAction.setCreator(user.getEmployeeId());
            buttonAction.setName(btn.getName());
            buttonAction.setTenantKey(user.getTenantKey());
            buttonAction.setButtonId(btn.getId());
            buttonAction.setActionType("system");
            // Case-insensitive: tableAdd and edit get open type "1", all other keys "0".
            if (btn.getButtonKey().equalsIgnoreCase("tableAdd") || btn.getButtonKey().equalsIgnoreCase("edit")) {
                buttonAction.setOpenType("1");
            } else {
                buttonAction.setOpenType("0");
            }
            // 删除数据源 勾选数据
            if("tableDelete".equals(btn.getButtonKey())){
                buttonAction.setDataSource(DataSourceEnum.CheckData.getValue());
            }
            buttonAction.setEnable(1);
            buttonAction.setShowOrder(0);
            buttonAction.setWindowSize(60f);
            buttonAction.setDeleteType(0);
            // The group chat button is enabled, and its action's url holds JSON settings: IM chat,
            // members defaulting to the creator field, group name defaulting to the name field.
            if(key == ButtonKeyEnum.issueGroupChat){
                btn.setEnable(1);
                IssueGroupChatDTO dto = new IssueGroupChatDTO();
                List<GroupChatFieldDTO> memberDTOS = new ArrayList<>();
                GroupChatFieldDTO memberDTO = new GroupChatFieldDTO();
                memberDTO.setIsDisplay(1);
                memberDTO.setDefaultSelected(1);
                memberDTO.setFieldId((SystemFieldEnum.creator).getFieldId().toString());
                memberDTO.setFieldName((SystemFieldEnum.creator).getI18ShowName());
                memberDTOS.add(memberDTO);
                dto.setGroupChatMemberRange(memberDTOS);
                dto.setGroupChatType(GroupChatTypeEnum.IM);
                dto.setDefaultGroupFieldId(SystemFieldEnum.name.getFieldId().toString());
                dto.setDefaultGroupFieldName(SystemFieldEnum.name.getI18ShowName());
                String issueGroupChatData = JSONObject.toJSONString(dto);
                buttonAction.setUrl(issueGroupChatData);
            }
            actionList.add(buttonAction);
        }

        // Buttons are inserted before their actions; the object's list-button cache is then
        // evicted so the next read sees the new buttons.
        buttonDao.addList(missButtonList);
        buttonActionDao.addList(actionList);
        ebCache.del(CacheKeyPrefixEnum.NlistButton.getKey(objId));



    }

    /**
     * Returns string ids of rows that either belong to a flow (flow_id above 0) or grant READ to
     * the user. Example: ids "5" and "6", where 5 has flow_id 9 and 6 has READ, give ["5","6"].
     * Flow rows come first; a READ id already listed is not added again.
     */
    public List<String> checkBatchButtonDataRight(Long objId, List<String> dataIds, SimpleEmployee user) {
        List<String> ids = new ArrayList<>();
        if (Util.isEmpty(dataIds)){
            return ids;
        }
        // Request ids are converted to longs once and used for both the row query and the rights
        // query.
        List<Long> idList = dataIds.stream().map(Util::getLongValue).collect(Collectors.toList());
        List<Map<String, Object>> datasByDataIds = dataDao.getDatasByDataIds(idList,user.getTenantKey());
        for (Map<String, Object> datasByDataId : datasByDataIds) {
            if (Util.getLongValue(Util.null2String(datasByDataId.get("flow_id")))>0){
                ids.add(Util.null2String(datasByDataId.get("id")));
            }
        }
        Map<Long, List<DataRightEnum>> dataRights = dataRightUtil.batchDataRights(objId, idList, user);


        for (Long id : dataRights.keySet()) {
            List<DataRightEnum> dataRightEnums = dataRights.get(id);
            if (Util.isNotEmpty(dataRightEnums)){
                if (dataRightEnums.contains(DataRightEnum.READ)){
                    if (!ids.contains(Util.null2String(id))){
                        ids.add(Util.null2String(id));
                    }
                }
            }
        }
        return ids;
    }


    /**
     * 判断是否需要展示工作流卡片按钮
     *
     * @param buttons 按钮列表
     * @param user    用户
     * @param obj     对象
     * @return 处理后的按钮列表
     */
    public List<ButtonWithAction> filterViewWorkflowButton(List<ButtonWithAction> buttons, SimpleEmployee user, Obj obj) {
        // Keeps every button except viewWorkflow, which stays only when the form has an associated
        // approval and the user sees flow cards. If anything throws, the error is logged and the
        // list is returned unfiltered.
        try {
            buttons = buttons.stream().filter(buttonWithAction -> {
                String buttonKey = Util.null2String(buttonWithAction.getButtonKey());
                // 过滤工作流卡片按钮，判断是否需要展示
                if (Util.equalsIgnoreCase(buttonKey, "viewWorkflow")) {
                    return ebCommonlistUtil.getAssociatedApproval(user, Util.getLongValue(obj.getFormId()), false)
                            && ebuilderFlowForFormService.checkIsFlowCard(user);
                }
                return true;
            }).collect(Collectors.toList());
        } catch (Exception e) {
            logger.error("filterViewWorkflowButton:异常{}", e);
        }
        return buttons;
    }

    /**
     * 处理创建按钮
     *
     * @param buttons 按钮列表
     * @param user    用户
     * @param obj     对象
     * @return 处理后的按钮列表
     */
    public List<ButtonWithAction> resolveCreateButton(List<ButtonWithAction> buttons, SimpleEmployee user, Obj obj) {
        // 判断是否有关联审批
        boolean associatedApproval = ebCommonlistUtil.getAssociatedApproval(user, Util.getLongValue(obj.getFormId()), false);
        if (associatedApproval && ebuilderFlowForFormService.checkIsFlowCard(user)) {
            Map<Long, String> ebFlowTriggerMode = ebuilderFlowForFormService.getEbFlowTriggerModeByObjId(obj, user);
            List<String> triggerTypes = new ArrayList<>(ebFlowTriggerMode.values());
            // 判断是否有新增权限
            boolean hasCreatePermission = buttons.stream().anyMatch(e -> Util.equalsIgnoreCase(e.getButtonKey(), "tableAdd"));
            // 判断触发模式
            boolean hasCreateTrigger = triggerTypes.contains("createTrigger");
            boolean hasCreateSaveTrigger = triggerTypes.contains("createSaveTrigger");

            return buttons.stream().filter(button -> {
                // A button without a key (a custom one) is kept.
                String buttonKey = Util.null2String(button.getButtonKey());
                // The switch compares keys exactly, while the check above ignores case.
                switch (buttonKey) {
                    case "tableAdd":
                        return hasCreatePermission;
                    case "createWorkflow":
                        if (hasCreatePermission) {
                            return hasCreateTrigger;
                        }
                        return hasCreateTrigger;
                    default:
                        return true;
                }
            }).collect(Collectors.toList());
        }
        return filterViewWorkflowButton(buttons, user, obj);
    }

    /**
     * 获取需要展示的新增按钮类型
     *
     * @param hasFormCreationPermission 是否有表单创建权限
     * @param obj                       对象
     * @param user                      用户
     * @return 按钮类型字符串
     */
    public String getAddBtnTypes(boolean hasFormCreationPermission, Obj obj, SimpleEmployee user) {
        // Builds a comma-joined list. With form creation permission: createTrigger gives
        // "ebform,workflow", only createSaveTrigger gives "ebform", neither gives "". Without it:
        // createTrigger gives "workflow", otherwise "". Example: permission, only
        // createSaveTrigger, form data creation off gives "".
        Map<Long, String> ebFlowTriggerMode = ebuilderFlowForFormService.getEbFlowTriggerModeByObjId(obj, user);
        List<String> triggerTypes = new ArrayList<>(ebFlowTriggerMode.values());
        List<String> result = new ArrayList<>();

        // 判断触发模式
        boolean hasCreateTrigger = triggerTypes.contains("createTrigger");
        boolean hasCreateSaveTrigger = triggerTypes.contains("createSaveTrigger");

        if (hasFormCreationPermission) {
            if (hasCreateTrigger && hasCreateSaveTrigger) {
                result.add("ebform");
                result.add("workflow");
            } else if (hasCreateTrigger) {
                result.add("ebform");
                result.add("workflow");
            } else if (hasCreateSaveTrigger) {
                result.add("ebform");
            }
        } else {
            if (hasCreateTrigger && !hasCreateSaveTrigger) {
                result.add("workflow");
            } else if (hasCreateTrigger && hasCreateSaveTrigger) {
                result.add("workflow");
            }
        }

        // 未开启表单数据新建时，移除表单新建入口
        if (Util.isEmpty(obj.getFormDataCreate()) || !obj.getFormDataCreate()) {
            result.remove("ebform");
        }

        return String.join(",", result);
    }

    /**
     * 为新增按钮添加按钮类型
     *
     * @param buttons    按钮列表
     * @param addBtnType 按钮类型
     */
    public void addButtonTypeToCreateButton(List<ButtonWithAction> buttons, String addBtnType) {
        // Changes the list in place: each tableAdd button, compared without case, gets the given
        // type string.
        for (ButtonWithAction button : buttons) {
            if (Util.equalsIgnoreCase(button.getButtonKey(), "tableAdd")) {
                button.setAddBtnType(addBtnType);
            }
        }
    }

    /**
     * 如果数据是编辑时触发流程，则隐藏自定义编辑按钮
     *
     * @param buttons    按钮列表
     * @param type       按钮类型
     * @param formDataId 表单数据ID
     * @return 处理后的按钮列表
     */
    public List<ButtonWithAction> hideEditBtnForTrigger(List<ButtonWithAction> buttons, String type, String formDataId) {
        // Hides the edit button of type "0" when the cache flag for this data row reads "true", in
        // any case. Example: key "EDIT_TRIGGER_WORKFLOW:" followed by the row's long id, value
        // "TRUE", type "0": edit is removed and all other buttons are kept.
        boolean isEditTrigger = false;
        try {
            String cacheKey = "EDIT_TRIGGER_WORKFLOW:" + Util.getLongValue(formDataId);
            // A missing cache value becomes an empty string, which parses as false, so the edit
            // button stays.
            isEditTrigger = Boolean.parseBoolean(Util.null2String(ebCache.get(cacheKey)));
        } catch (Exception e) {
            // 获取缓存数据失败，忽略错误，保持默认值 false
            logger.error("hideEditBtnForTrigger: 获取缓存数据失败，formDataId={}, 错误={}", formDataId, e);
        }
        try {
            // 判断数据是否在编辑时触发模式下
            final boolean finalIsEditTrigger = isEditTrigger;
            buttons = buttons.stream().filter(buttonWithAction -> {
                String buttonKey = Util.null2String(buttonWithAction.getButtonKey());
                // 如果是自定义编辑按钮，且数据在编辑时触发模式下，则隐藏编辑按钮
                if (Util.equals(type, "0") && Util.equalsIgnoreCase(buttonKey, "edit")) {
                    return !finalIsEditTrigger;
                }
                return true;
            }).collect(Collectors.toList());
        } catch (Exception e) {
            logger.error("hideEditBtnForTrigger:异常{}", e);
        }
        return buttons;
    }


}
