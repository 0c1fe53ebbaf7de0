/*
 * Builds the button configuration that a list view sends to its client. onQueryByListId takes the
 * list's saved config map, merges each stored Button entity and its enabled actions into the
 * per-button maps, and returns the result with a line-end drop-down flag, the table field list and
 * the add-button type. Buttons not yet in the config are first turned by handleNewButton into the
 * same map shape, with positions chosen from the button key and type, so the merge loop treats
 * them like stored ones. Each button's actions become a tree of events in which a confirm box
 * nests every later action under itself. The caller's buttonConfig map is changed in place.
 */
package com.zalmevel.ebuilder.form.base.nList.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.right.DataRightUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.button.enums.ButtonActionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.eblist.enums.EBListType;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonFilterShowType;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonKey;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonShowPositionType;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPO;
import com.zalmevel.ebuilder.form.core.service.button.ButtonActionBaseService;
import com.zalmevel.ebuilder.form.core.service.list.base.ListBaseService;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonActionDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.sdk.dto.ButtonListForEbListDto;
import com.zalmevel.ebuilder.form.sdk.service.button.NListButtonService;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonUtil;
import com.zalmevel.ebuilder.form.sdk.vo.NListButtonActionEventVo;
import com.zalmevel.ebuilder.form.sdk.vo.NListButtonActionLinkInfo;
import com.zalmevel.ebuilder.form.sdk.vo.NListButtonActionPageInfo;
import com.zalmevel.ebuilder.form.sdk.vo.NListButtonActionVo;
import com.zalmevel.ebuilder.form.sdk.vo.NListButtonConfirmConditionData;
import com.zalmevel.ebuilder.form.sdk.vo.NListButtonCustomParamsVo;
import com.zalmevel.ebuilder.form.sdk.vo.NListButtonListVo;
import com.zalmevel.ebuilder.form.view.eblist.util.EbNListUtil;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Spring component whose only fields are injected collaborators, so no call leaves state behind in
 * the instance.
 */
@Component
public class NListButtonUtil {
    @Autowired
    private ListBaseService listBaseService;
    @Autowired
    private ButtonActionBaseService buttonActionBaseService;
    @Autowired
    private ButtonActionDao buttonActionDao;
    @Autowired
    private ButtonDao buttonDao;
    @Autowired
    private NListButtonService nListButtonService;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private NListUtil nListUtil;
    @Autowired
    private DataRightUtil dataRightUtil;
    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;
    @Autowired
    private ButtonUtil buttonUtil;
    /**
     * The qualifier picks the bean registered under this name when more than one EbCommonListUtil
     * bean exists.
     */
    @Autowired
    @Qualifier("ebuilderform_EbCommonListUtil")
    private EbCommonListUtil ebCommonEbCommonListUtil;
    /**
     * Returns a new map whose keys depend on how far the method gets. An empty configMap gives an
     * empty map, and an unknown list gives only the untouched buttonConfig. A missing or non-list
     * btns entry, or a list that is still empty after seeding defaults, also gives an empty map.
     * On the full path the map holds buttonConfig, hasLineEndDropButton, addBtnType and, when
     * non-empty, tableField.
     */
    public @NotNull Map<String, Object> onQueryByListId(Long listId, SimpleEmployee user, Map<String, Object> configMap) {
        Map<String, Object> nlistButtonMap = new HashMap<>();
        if (Util.isEmpty(configMap)) {
            return nlistButtonMap;
        }
        // buttonConfig is read by reference, so writing btns back later also replaces the entry
        // inside the caller's configMap.
        Map<String, Object> listButtonMap = (Map<String, Object>) configMap.get("buttonConfig");
        ListPO listPO = listBaseService.getById(listId, user.getTenantKey());
        // When the list record cannot be found, the stored button config is passed through without
        // any merging.
        if (Util.isEmpty(listPO)) {
            nlistButtonMap.put("buttonConfig", listButtonMap);
            return nlistButtonMap;
        }
        // The object of the list's main table supplies the follow, like and form settings. A blank
        // Obj is used when the lookup yields nothing, so those settings then read as unset.
        Long ebObjId = nListUtil.getMainTableObjIdByConfig(configMap, user.getTenantKey());
        Obj obj = Util.emptyOr(objDao.selectByPrimaryKey(ebObjId, user.getTenantKey()), new Obj());
        boolean setTop = false;// false不启用
        // Pinning is offered only when setTop is 1 and setTopType is 2. A missing setTopType
        // counts as -1 and turns it off. The flag later decides the enable value of SETTOP
        // buttons.
        if (1 == Util.getIntValue(Util.null2String(listPO.getSetTop())) && 2 == Util.emptyOr(listPO.getSetTopType(),-1)) {
            setTop = true;
        }
        // viewType decides below whether a button's position and enable are recomputed, which
        // happens only for NList.
        EBListType viewType = listPO.getViewType();
        Map<String, Object> dataset = (Map<String, Object>) configMap.get("dataset");
        // appId stays empty when the config has no dataset. It is copied into the page info of
        // system edit actions.
        String appId = "";
        if (Util.isNotEmpty(dataset)) {
            appId = Util.null2String(dataset.get("appId"));
        }
        boolean followFlag = false;//false 不启用
        Integer enableFollow = obj.getEnableFollow();
        // followFlag is true when follow is off for the object (unset or 0), and the follow
        // buttons are then removed below. likeFlag works the same way for the like buttons.
        if (Util.isEmpty(enableFollow) || enableFollow == 0) {
            followFlag = true;
        }
        boolean likeFlag = false;//false 不启用
        int enableLike = obj.getEnableLike();
        if (Util.isEmpty(enableLike) || enableLike == 0) {
            likeFlag = true;
        }
        // Nothing is produced unless btns is a list. A missing entry or a value of another type
        // ends with the empty result map.
        if (Util.isNotEmpty(listButtonMap) && listButtonMap.get("btns") instanceof List) {
            List<Map<String, Object>> buttonList = (List<Map<String, Object>>) listButtonMap.get("btns");
            boolean isInit = false;
            // An empty btns list is seeded with the object's default buttons from
            // NListButtonService, converted to plain maps so they take the same path as stored
            // entries.
            if (Util.isEmpty(buttonList)) {
                ButtonListForEbListDto buttonListForEbListDto = new ButtonListForEbListDto();
                buttonListForEbListDto.setObjId(ebObjId);
                List<NListButtonListVo> nListButtonList = nListButtonService.getNListButtonList(buttonListForEbListDto, user);
                buttonList = nListButtonList.stream().map(JSONUtil::convertBeanToMap).collect(Collectors.toList());
                isInit = true;
            }
            // addBtnType stays empty unless the form is tied to an approval flow and the flow card
            // check passes. It then depends on whether the user may create records in the list's
            // object.
            String addBtnType ="";
            // 查询是否关联审批流
            boolean associatedApproval = ebCommonEbCommonListUtil.getAssociatedApproval(user, Util.getLongValue(obj.getFormId()));
            if (associatedApproval) {
                // 判断审批版本是不是服务端
                if (ebuilderFlowForFormService.checkIsFlowCard(user)) {
                    boolean canCreate = dataRightUtil.checkCreateRight(listPO.getObjId(), user);
                    addBtnType = buttonUtil.getAddBtnTypes(canCreate, obj, user);
                }
            }
            // If the list is still empty after seeding, the method returns without buttonConfig.
            if (Util.isNotEmpty(buttonList)) {
                // 处理之前的模式
                List<Long> buttonIds = buttonList.stream()
                        .filter(e -> "DATASET".equals(Util.null2String(e.get("buttonType"))))
                        .map(e -> Util.getLongValue(Util.null2String(e.get("id")))).collect(Collectors.toList());

                // 处理自定义按钮
                List<Button> buttons = Util.emptyOr(buttonDao.getButtonList(ebObjId, null, user.getTenantKey()), new ArrayList<>());
                // 过滤掉第三方按钮
                buttons = buttons.stream().filter(e->!Util.null2String(e.getThirdPartyFlag()).equals("1")).collect(Collectors.toList());
                // After third-party buttons are dropped, system buttons stay only when their key
                // appears in ButtonKey.formSystemButton. Non-system buttons all pass.
                buttons = buttons.stream().filter(e -> !Util.null2String(e.getSystem()).equals("1") || ButtonKey.formSystemButton.containsKey(e.getButtonKey())).collect(Collectors.toList());
                // Collectors.toMap throws IllegalStateException on a duplicate key, so the button
                // ids returned by the DAO must be unique.
                Map<Long, Button> buttonMap = Util.emptyOr(buttons.stream().collect(Collectors.toMap(BaseEntity::getId, e -> e)), new HashMap<>());
                for (Button button : buttons) {
                    // Only buttons whose id is not already a DATASET entry of the config are
                    // appended. buttonIds grows as they are added, so the action query below
                    // covers them too.
                    if (!buttonIds.contains(button.getId())) {
                        String showPosition = button.getShowPosition();
                        String buttonType = Util.null2String(button.getButtonType());
                        // A button with no showPosition at all is never appended here.
                        if (Util.isNotEmpty(showPosition)) {
                            JSONObject ebShowPosition = JSONUtil.parse(showPosition, JSONObject.class);
                            // The empty branch means the button is kept if either of two things is
                            // true: its position JSON has a key for this list's table (42_table
                            // for list 42), or its type is TABLE, FOLLOW or COPYURL. Any other
                            // button is skipped.
                            if (ebShowPosition.containsKey(listId + "_table")
                                    || buttonType.equals(ButtonType.TABLE.toString())
                                    || buttonType.equals(ButtonType.FOLLOW.toString())
                                    || buttonType.equals(ButtonType.COPYURL.toString())) {
                            } else {
                                continue;
                            }
                            buttonIds.add(button.getId());
                            // handleNewButton marks the new map as DATASET, so the loop below
                            // merges it with its entity and actions.
                            buttonList.add(handleNewButton(button,listId));
                        }
                    }
                }
                if (followFlag) {
                    List<String> followButtons = Lists.newArrayList("follow","unfollow","batchFollow","batchUnfollow","myFollows");
                    // Buttons are matched by buttonKey. A map without a key gets an empty string
                    // and is kept.
                    buttonList = buttonList.stream().filter(button -> !followButtons.contains(Util.null2String(button.get("buttonKey")))).collect(Collectors.toList());
                }
                if (likeFlag) {
                    List<String> likeButtons = Lists.newArrayList("likeBtn","disLikeBtn");
                    buttonList = buttonList.stream().filter(button -> !likeButtons.contains(Util.null2String(button.get("buttonKey")))).collect(Collectors.toList());
                }
                // Both flags are set in the merge loop from each button's final enable and
                // showPosition. hasLineEnd then decides whether an operate column goes into
                // tableField.
                boolean hasLineEndDropButton = false;
				boolean hasLineEnd = false;
                // Actions are loaded once for all DATASET ids, including the newly appended ones,
                // and grouped by button id.
                List<ButtonAction> actions = Util.emptyOr(buttonActionDao.getByButtonIds(buttonIds,user.getTenantKey()), new ArrayList<>());
                Map<Long, List<ButtonAction>> actionMap = Util.emptyOr(actions.stream().collect(Collectors.groupingBy(ButtonAction::getButtonId)), new HashMap<>());
                // tableField comes from the caller's config. A missing entry gives a fresh list,
                // which is returned only if it ends up non-empty.
                List<Map<String, Object>> tableField = Util.emptyOr((List)configMap.get("tableField"),new ArrayList<>());
                // 获取异步评论按钮
                Map<Long, Boolean> showReplyNumMap = new HashMap<>();
                // A button shows a reply count when at least one of its actions is an enabled
                // reply action with showReplyNum 1. Buttons with no actions get no entry, so their
                // customParams showReplyNum is null.
                for (Map.Entry<Long, List<ButtonAction>> entry : actionMap.entrySet()) {
                    Long buttonId = entry.getKey();
                    List<ButtonAction> buttonActions = entry.getValue();
                    boolean showReplyNum = false;
                    for (ButtonAction action : buttonActions) {
                        if (ButtonActionTypeEnum.reply.name().equals(Util.null2String(action.getActionType())) && action.getEnable() == 1 && Util.emptyOr(action.getShowReplyNum(),0) == 1) {
                            showReplyNum = true;
                        }
                    }
                    showReplyNumMap.put(buttonId,showReplyNum);
                }
                // Every entry has id and objId rewritten as strings. Only DATASET entries are
                // merged with their Button entity and given actions.
                for (Map<String, Object> button : buttonList) {
                    String id = Util.null2String(button.get("id"));
                    String buttonType = Util.null2String(button.get("buttonType"));
                    String buttonKey = Util.null2String(button.get("buttonKey"));
                    String objId = Util.null2String(button.get("objId"));
                    String sysParams = Util.null2String(button.get("sysParams"));
                    button.put("id", id);
                    button.put("objId", objId);

                    if ("DATASET".equals(buttonType)) {
                        // ebButton is null when the id is not among the loaded buttons, for
                        // example a third-party button. The stored map fields are then kept and
                        // only the actions are rebuilt.
                        Button ebButton = buttonMap.get(Util.getLongValue(id));
                        if (Util.isNotEmpty(ebButton)) {
                            button.put("name", ebButton.getName());
                            button.put("onlyIcon", ebButton.getOnlyIcon());
                            button.put("iconPath", ebButton.getIconPath());
                            button.put("iconSelectedPath", ebButton.getIconSelectedPath());
                            button.put("operateType", ebButton.getOperateType());
                            button.put("conditionEnable", ebButton.getConditionEnable());
                            button.put("conditionData", ebButton.getConditionData());
                            button.put("showOrder", ebButton.getShowOrder());

                            // When a condition is enabled but no filter type is set, DIALOG is
                            // written onto the entity. The button map and customParams below then
                            // both get DIALOG.
                            if (Util.isNotEmpty(ebButton.getConditionEnable()) && ebButton.getConditionEnable() == 1 && Util.isEmpty(ebButton.getListDataFilterType())) {
                                ebButton.setListDataFilterType(ButtonFilterShowType.DIALOG.name());
                            }
                            if (Util.isNotEmpty(ebButton.getConditionEnable()) && ebButton.getConditionEnable() == 1) {
                                button.put("listDataFilterType", ebButton.getListDataFilterType());
                            }
                            // An existing customParams map is reused, so its other keys survive
                            // and only these entity values overwrite theirs.
                            Map<String,Object> customParams = Util.emptyOr((Map<String, Object>) button.get("customParams"),new HashMap<>());
                            customParams.put("operateType", ebButton.getOperateType());
                            customParams.put("conditionEnable", ebButton.getConditionEnable());
                            customParams.put("conditionData", ebButton.getConditionData());
                            customParams.put("showReplyNum", showReplyNumMap.get(Util.getLongValue(id)));
                            if (Util.isNotEmpty(ebButton.getConditionEnable()) && ebButton.getConditionEnable() == 1) {
                                customParams.put("listDataFilterType", ebButton.getListDataFilterType());
                            }
                            button.put("customParams", customParams);

                            List<String> showPosition = new ArrayList<>();
                            if (Util.isNotEmpty(ebButton.getShowPosition())) {
                                JSONObject ebShowPosition = JSONUtil.parse(ebButton.getShowPosition(), JSONObject.class);
                                // Position and enable are recomputed only for NList views. For
                                // other view types, a button with a position JSON keeps whatever
                                // enable its map already had.
                                if (EBListType.NList.equals(viewType)) {
                                    // A list-specific key wins: an empty list there disables the
                                    // button, otherwise its positions are copied over. Without
                                    // that key, TABLE and COPYURL buttons default to
                                    // rightTopDropDown, and FOLLOW and SETTOP buttons default to
                                    // LineEndDropDown, in each case only when the map has no
                                    // showPosition yet. SETTOP buttons are enabled only when
                                    // setTop came out true.
                                    if (ebShowPosition.containsKey(listId + "_table")) {
                                        showPosition = (List<String>) ebShowPosition.get(listId + "_table");
                                        if (Util.isEmpty(showPosition)) {
                                            button.put("enable", 0);
                                        } else {
                                            button.put("enable", ebButton.getEnable());
                                            button.put("showPosition", showPosition);
                                        }
                                    } else if (ebButton.getButtonType().equals(ButtonType.TABLE.toString()) || ebButton.getButtonType().equals(ButtonType.COPYURL.toString())) {
                                        button.put("enable", ebButton.getEnable());
                                        button.put("showPosition", Util.emptyOr(button.get("showPosition"),Arrays.asList("rightTopDropDown")));
                                    } else if (ebButton.getButtonType().equals(ButtonType.FOLLOW.toString())) {
                                        button.put("enable", ebButton.getEnable());
                                        button.put("showPosition", Util.emptyOr(button.get("showPosition"),Arrays.asList("LineEndDropDown")));
                                    } else if (ebButton.getButtonType().equals(ButtonType.SETTOP.toString())) {
                                        // 只有NList才有置顶
                                        button.put("enable", setTop ? ebButton.getEnable().intValue() : 0);
                                        button.put("showPosition", Util.emptyOr(button.get("showPosition"),Arrays.asList("LineEndDropDown")));
                                    }
                                }
                            } else {
                                // A button without any showPosition takes its entity's enable
                                // value, whatever the view type.
                                button.put("enable", ebButton.getEnable());
                            }
                        }

                        // 处理动作
                        List<ButtonAction> buttonActions = Util.emptyOr(actionMap.get(Util.getLongValue(id)), new ArrayList<>());
                        // Only enabled actions become events. A button whose actions are all
                        // disabled still gets an actions entry, with an empty event list.
                        buttonActions = buttonActions.stream().filter(e -> e.getEnable() == 1).collect(Collectors.toList());
                        // The events are wrapped in a single CLICK action, whose id is a fresh
                        // UUID on every call.
                        NListButtonActionVo nListButtonActionVo = new NListButtonActionVo();
                        nListButtonActionVo.setId(Util.getUUID());
                        nListButtonActionVo.setType("CLICK");
                        nListButtonActionVo.setDisableDelete(true);
                        List<NListButtonActionEventVo> events = new ArrayList<>();
                        NListButtonActionEventVo root = new NListButtonActionEventVo();
                        // root is a holder that never appears in the output. current is where the
                        // next event is attached: it starts at root and moves down into each
                        // confirm box.
                        NListButtonActionEventVo current = root;
                        current.setEvents(new ArrayList<>());
                        for (ButtonAction buttonAction : buttonActions) {
                            // customParams is serialised and parsed again for every action, so
                            // each event gets its own NListButtonCustomParamsVo copy carrying its
                            // own ButtonAction.
                            Map<String, Object> customParams = Util.emptyOr((Map<String, Object>) button.get("customParams"), Collections.emptyMap());
                            // 使用fastjson解析customParams
                            NListButtonCustomParamsVo nListButtonCustomParamsVo = JSONObject.parseObject(JSON.toJSONString(customParams), NListButtonCustomParamsVo.class);
                            // 如果sysParams不为空，覆盖掉buttonAction的sysParams
                            if (Util.isNotEmpty(sysParams)) {
                                // The map's sysParams replaces the action params, then the
                                // entity's sysParams, when present, replaces them again, so the
                                // entity wins. Both changes are made on the loaded ButtonAction
                                // object.
                                buttonAction.setParams(sysParams);
                            }
                            if (Util.isNotEmpty(ebButton) && Util.isNotEmpty(ebButton.getSysParams())) {
                                buttonAction.setParams(ebButton.getSysParams());
                            }
                            nListButtonCustomParamsVo.setButtonAction(buttonAction);
                            NListButtonActionEventVo nListButtonActionEventVo = new NListButtonActionEventVo();
                            nListButtonActionEventVo.setId(Util.getUUID());
                            nListButtonActionEventVo.setType("DatasetEventAction");
                            // The final type is the one ButtonActionTypeEnum maps from the action
                            // type, replacing the DatasetEventAction value set just before.
                            nListButtonActionEventVo.setType(ButtonActionTypeEnum.getNListActionType(buttonAction.getActionType()));
                            nListButtonActionEventVo.setCustomParams(nListButtonCustomParamsVo);
                            // A system action on the edit button opens the form layout page of
                            // objId, with the record id as the single parameter from
                            // getEditParams. For objId 7 that gives pageId 2/7 and parentId
                            // Form_7.
                            if ("edit".equals(buttonKey) && ButtonActionTypeEnum.system.name().equals(buttonAction.getActionType())) {
                                // 处理一下系统动作编辑
                                NListButtonActionLinkInfo linkInfo = new NListButtonActionLinkInfo();
                                NListButtonActionPageInfo pageInfo = new NListButtonActionPageInfo();
                                pageInfo.setPageId("2/" + objId);
                                pageInfo.setPageType("LAYOUT");
                                pageInfo.setPageViewType("2");
                                pageInfo.setOpenMode(buttonAction.getOpenType());
                                pageInfo.setParentId("Form_" + objId);
                                pageInfo.setAppid(appId);
                                linkInfo.setPage(pageInfo);
                                linkInfo.setIsRelationCustomPage(false);
                                linkInfo.setIsNew(true);
                                linkInfo.setOpenMode(buttonAction.getOpenType());
                                linkInfo.setParams(getEditParams());
                                // A window size of 80 becomes 80%. The percent sign is appended
                                // whatever the stored value is.
                                linkInfo.setWinSizeNew(Util.null2String(buttonAction.getWindowSize())+"%");
                                linkInfo.setModalWidth(buttonAction.getModalWidth());
                                linkInfo.setModalHeight(buttonAction.getModalHeight());
                                linkInfo.setFlatToBottom(Util.getBooleanValue(buttonAction.getFlatToBottom()));
                                nListButtonActionEventVo.setLinkInfo(linkInfo);
                                current.getEvents().add(nListButtonActionEventVo);
                            } else if ("tableAdd".equals(buttonKey) && ButtonActionTypeEnum.system.name().equals(buttonAction.getActionType())) {
                                // 处理一下系统动作新增
                                NListButtonActionLinkInfo linkInfo = new NListButtonActionLinkInfo();
                                linkInfo.setIsRelationCustomPage(false);
                                linkInfo.setIsNew(true);
                                linkInfo.setOpenMode(buttonAction.getOpenType());
                                // For tableAdd, the link params are the entity's sysParams parsed
                                // as a JSON array. Without an entity they are null.
                                linkInfo.setParams(Util.isNotEmpty(ebButton) ? JSONArray.parseArray(ebButton.getSysParams()) : null);
                                linkInfo.setWinSizeNew(Util.null2String(buttonAction.getWindowSize())+"%");
                                nListButtonActionEventVo.setLinkInfo(linkInfo);
                                current.getEvents().add(nListButtonActionEventVo);
                            } else if (ButtonActionTypeEnum.openpage.name().equals(buttonAction.getActionType())) {
                                String url = buttonAction.getUrl();
                                // For openpage, and for the ScanUpload, WeCom and logic flow types
                                // below, the action's url field holds JSON that is parsed into the
                                // event's matching property.
                                NListButtonActionLinkInfo linkInfo = JSONObject.parseObject(url,NListButtonActionLinkInfo.class);
                                nListButtonActionEventVo.setLinkInfo(linkInfo);
                                current.getEvents().add(nListButtonActionEventVo);
                            } else if (ButtonActionTypeEnum.confirmBox.name().equals(buttonAction.getActionType())) {
                                // 处理一下确认框动作
                                NListButtonConfirmConditionData conditionData = new NListButtonConfirmConditionData();
                                // The confirm box texts come from the action, while conditionsText
                                // is left blank and the box is always shown as a Dialog.
                                conditionData.setConditionTitle(buttonAction.getConfirmTitle());
                                conditionData.setConditionContent(buttonAction.getConfirmContent());
                                conditionData.setConfirmBtnText(buttonAction.getConfirmTrue());
                                conditionData.setCancelBtnText(buttonAction.getConfirmFalse());
                                conditionData.setConditionsText("");
                                conditionData.setConditionType("Dialog");
                                nListButtonActionEventVo.setConditionData(conditionData);
                                nListButtonActionEventVo.setEvents(new ArrayList<>());
                                current.getEvents().add(nListButtonActionEventVo);
                                // Moving current into the confirm box nests every later action
                                // under it. For actions [confirmBox, openpage, system], the root
                                // list holds the confirm box and the box holds the other two. A
                                // second confirmBox would nest one level deeper.
                                current = nListButtonActionEventVo;
                            } else if (ButtonActionTypeEnum.ScanUpload.name().equals(buttonAction.getActionType())) {
                                String url = buttonAction.getUrl();
                                nListButtonActionEventVo.setScanUploadInfo(JSONObject.parseObject(url));
                                current.getEvents().add(nListButtonActionEventVo);
                            } else if (ButtonActionTypeEnum.OpenWeComSession.name().equals(buttonAction.getActionType())) {
                                String url = buttonAction.getUrl();
                                nListButtonActionEventVo.setOpenWeComSession(JSONObject.parseObject(url));
                                current.getEvents().add(nListButtonActionEventVo);
                            } else if (ButtonActionTypeEnum.ShareToWeComSession.name().equals(buttonAction.getActionType())) {
                                String url = buttonAction.getUrl();
                                nListButtonActionEventVo.setShareToWeComSession(JSONObject.parseObject(url));
                                current.getEvents().add(nListButtonActionEventVo);
                            }else if (ButtonActionTypeEnum.ExecLogicFlow.name().equals(buttonAction.getActionType())) {
                                String url = buttonAction.getUrl();
                                nListButtonActionEventVo.setExecLogicFlow(JSONObject.parseObject(url));
                                current.getEvents().add(nListButtonActionEventVo);
                            }else{
                                // Action types with no special handling are added without link or
                                // extra data.
                                current.getEvents().add(nListButtonActionEventVo);
                            }
                            // events points at root's list, which holds only top-level events.
                            // With no actions it stays the empty list created above.
                            events = root.getEvents();
                        }
                        nListButtonActionVo.setEvents(events);
                        // The actions value is a list of lists. Here it is always one group
                        // holding the one CLICK action.
                        List<List<NListButtonActionVo>> acions = Collections.singletonList(Collections.singletonList(nListButtonActionVo));
                        button.put("actions", acions);
                    }
                    // The checks run on the string form of the position value, such as
                    // [LineEndDropDown], and enable must read exactly 1. Because contains is
                    // case-sensitive, lineEnd does not match LineEndDropDown, so the two flags are
                    // set independently.
                    String showPosition = Util.null2String(button.get("showPosition"));
                    String enable = Util.null2String(button.get("enable"));
                    if (enable.equals("1") && showPosition.contains(ButtonShowPositionType.LineEndDropDown.name())) {
                        hasLineEndDropButton = true;
                    }
					if(showPosition.contains(ButtonShowPositionType.lineEnd.name()) && enable.equals("1")){
						hasLineEnd = true;
					}
                }
                // Buttons still lacking a showPosition are dropped after the flags are computed,
                // so a button never placed on this list is not returned.
                buttonList = (List)buttonList.stream().filter(e -> Util.isNotEmpty(e.get("showPosition"))).collect(Collectors.toList());
                // Buttons are sorted by showOrder read as a number, ascending. For example, orders
                // 2, 10 and 1.5 come out as 1.5, 2, 10, not in text order.
                buttonList.sort(Comparator.comparingDouble(a -> Util.getDoubleValue(Util.null2String(a.get("showOrder")))));
				// addOperateColumn receives hasLineEnd and the tableField list, and tableField is
				// read after the call.
				EbNListUtil.addOperateColumn(hasLineEnd, tableField);
                // Writes the merged list back into the buttonConfig map, which is the same object
                // the caller's configMap holds.
                listButtonMap.put("btns", buttonList);
                nlistButtonMap.put("buttonConfig", listButtonMap);
                nlistButtonMap.put("hasLineEndDropButton", hasLineEndDropButton);
                if (Util.isNotEmpty(tableField)) {
                    nlistButtonMap.put("tableField", tableField);
                }
                nlistButtonMap.put("addBtnType",addBtnType);
            }
        }
        return nlistButtonMap;
    }
    /**
     * Builds a one-entry JSON array that passes the record's id form field as the parameter named
     * id. The content text is read from SystemFieldEnum.id on each call, so the array is rebuilt
     * every time.
     */
    public JSONArray getEditParams() {
        String idParams = "[{\n" +
                "    \"name\": \"id\",\n" +
                "    \"type\": \"FORMFIELDS\",\n" +
                "    \"value\": {\n" +
                "        \"id\": \"5\",\n" +
                "        \"content\": \""+ SystemFieldEnum.id.getI18ShowName() +"\",\n" +
                "        \"type\": \"id\"\n" +
                "    }\n" +
                "}]";
        return JSONArray.parseArray(idParams);
    }
    /**
     * Wraps an icon path in a JSON object with a fixed grey colour and an empty background. The
     * path is inserted as is, so icon a.svg gives
     * {"path":"a.svg","style":{"color":"#999","bgColor":""}}.
     */
    public static String getIconPath(String icon) {
        return "{\"path\":\""+icon+"\",\"style\":{\"color\":\"#999\",\"bgColor\":\"\"}}";
    }
    /**
     * Turns a Button entity that is not yet in the list config into the map shape of a btns entry.
     * It copies the entity's fields, offers the button on PC and mobile, and fills customParams.
     * It then picks the allowed and default positions and marks the button as a DATASET button
     * handled by the EbListEventAction plugin.
     */
    public static Map<String, Object> handleNewButton(Button button,Long listId) {
        NListButtonListVo nListButtonListVo = BaseEntityUtil.copyBean(button, NListButtonListVo.class);
        nListButtonListVo.setScope("PC,MOBILE");
        NListButtonCustomParamsVo nListButtonCustomParamsVo = new NListButtonCustomParamsVo();
        nListButtonCustomParamsVo.setButtonKey(Util.null2String(button.getButtonKey()));
        nListButtonCustomParamsVo.setButtonType(button.getButtonType());
        nListButtonCustomParamsVo.setObjId(Util.null2String(button.getObjId()));
        nListButtonCustomParamsVo.setSystem(button.getSystem());
        nListButtonListVo.setCustomParams(nListButtonCustomParamsVo);
        // 根据系统按钮决定可选的位置是右上角还是行内
        Map<String, String> formSystemButton = ButtonKey.formSystemButton;
        List<String> rightTopKeys = ButtonShowPositionType.getRightTopKeys();
        List<String> lineKeys = ButtonShowPositionType.getLineKeys();
        // The allowed positions follow the system key that ButtonKey.formSystemButton maps the
        // button key to: only the right-top keys, only the line keys, or both groups when the key
        // is unmapped or in neither group.
        if (rightTopKeys.contains(formSystemButton.get(button.getButtonKey()))) {
            nListButtonListVo.setBtnPositionData(rightTopKeys);
        } else if (lineKeys.contains(formSystemButton.get(button.getButtonKey()))) {
            nListButtonListVo.setBtnPositionData(lineKeys);
        } else {
            List<String> btnPositionData = new ArrayList<>();
            btnPositionData.addAll(rightTopKeys);
            btnPositionData.addAll(lineKeys);
            nListButtonListVo.setBtnPositionData(btnPositionData);
        }
        // The position JSON is parsed before the emptiness check. In this class the method is
        // called only for buttons with a non-empty showPosition.
        JSONObject ebShowPosition = JSONUtil.parse(button.getShowPosition(), JSONObject.class);
        if (Util.isNotEmpty(button.getShowPosition())) {
            // 如果showPosition不为空，添加列表对应的showPosition
            Set<String> buttonKeys = new HashSet<>(Arrays.asList("batchFollow", "batchUnfollow", "batchShare","batchEditValue","tableDelete","batchMyTags","batchPubTags", "batchAdd","batchEdit", "batchPrint", "batchAggregationPrint"));
            // The list-specific entry, such as 42_table, takes precedence, and if it is present
            // but empty no default is applied either. Otherwise TABLE and COPYURL buttons go to
            // rightTop for tableAdd, rightTopBatch for the batch keys and rightTopDropDown for the
            // rest, while FOLLOW buttons go to LineEndDropDown.
            if (ebShowPosition.containsKey(listId + "_table")) {
                List<String> showPosition = (List<String>) ebShowPosition.get(listId + "_table");
                if (Util.isNotEmpty(showPosition)) {
                    nListButtonListVo.setShowPosition(showPosition);
                }
            } else if (button.getButtonType().equals(ButtonType.TABLE.toString()) || button.getButtonType().equals(ButtonType.COPYURL.toString())) {
                // 处理一下新增按钮，去掉批量
                if ("tableAdd".equals(button.getButtonKey())) {
                    nListButtonListVo.setShowPosition(Arrays.asList("rightTop"));
                }else if(buttonKeys.contains(button.getButtonKey())){
                    nListButtonListVo.setShowPosition(Arrays.asList("rightTopBatch"));
                }else{
                    // 添加到右上角的下拉
                    nListButtonListVo.setShowPosition(Arrays.asList("rightTopDropDown"));
                }
            } else if (button.getButtonType().equals(ButtonType.FOLLOW.toString())) {
                // 添加到列表的下拉
                nListButtonListVo.setShowPosition(Collections.singletonList("LineEndDropDown"));
            }
        }
        // 简略的信息修改到新的结构上
        nListButtonListVo.setButtonType("DATASET");
        // The DATASET type set just before makes onQueryByListId merge this map with its entity
        // and actions. The permission type and plugin fields route its click to onExcuEventAction.
        nListButtonListVo.setPermissionType("DATASET_PERMISSION");
        nListButtonListVo.setPluginName("EbListEventAction");
        nListButtonListVo.setPluginFunc("onExcuEventAction");
        // The VO becomes a plain map through a fastjson round trip, so only properties that
        // fastjson serialises end up in the map.
        Map<String, Object> buttonAct = JSONObject.parseObject(JSONObject.toJSONString(nListButtonListVo), Map.class);
        return buttonAct;
    }
}
