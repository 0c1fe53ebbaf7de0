package com.zalmevel.ebuilder.form.sdk.service.impl.button;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonWithAction;
import com.zalmevel.ebuilder.form.base.groupchat.dto.GroupChatFieldDTO;
import com.zalmevel.ebuilder.form.base.groupchat.dto.IssueGroupChatDTO;
import com.zalmevel.ebuilder.form.base.groupchat.util.GroupChatUtil;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.request.button.FileAddressRequestMul;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.tips.CustomTips;
import com.zalmevel.ebuilder.form.common.enums.ModuleEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.LanguageUtil;
import com.zalmevel.ebuilder.form.common.utils.ModuleUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonFilterShowType;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonKey;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonKeyEnum;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonActionDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.sdk.dto.GetButtonDto;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.form.sdk.tips.service.CustomTipsService;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonActionUtil;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonFsUtil;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonUtils;
import com.zalmevel.ebuilder.form.sdk.utils.button.TodoEntityUtil;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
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
    private ObjDao objDao;

    @Autowired
    private DataDao dataDao;

    @Autowired
    private CustomTipsService customTipsService;

    @Autowired
    private ButtonActionUtil buttonActionUtil;



    @Autowired
    private TodoEntityUtil todoEntityUtil;

    @Autowired
    private ButtonFsUtil buttonFsUtil;

    @Autowired
    private MutilangSetHelper mutilangSetHelper;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    private void refreshButtonAction(User user, Button button, List<ButtonAction> actionList) {
        Long objId = button.getObjId();
        if (ButtonKeyEnum.issueGroupChat.toString().equals(button.getButtonKey())) {
            // The first "system" action carries the group-chat settings as JSON in its url. When
            // the button has none, a default action is built for this object and its url is
            // rewritten below. That default action is not added to actionList.
            Optional<ButtonAction> actionOptional = actionList.stream().filter(s -> "system".equals(s.getActionType())).findFirst();
            ButtonAction buttonAction;
            if (actionOptional.isPresent()) {
                buttonAction = actionOptional.get();
            } else {
                buttonAction = GroupChatUtil.getDefaultButtonAction(user.getTenantKey(), button.getId(), objDao.selectByPrimaryKey(objId, user.getTenantKey()));
            }

            String issueGroupChatData = buttonAction.getUrl();
            IssueGroupChatDTO actionData;
            if (Util.isEmpty(issueGroupChatData)) {
                //默认的数据
                actionData = GroupChatUtil.getDefaultIssueGroupChatData();
            } else {
                actionData = JSONObject.parseObject(issueGroupChatData, IssueGroupChatDTO.class);
            }
            List<GroupChatFieldDTO> groupChatMemberRange = Optional.ofNullable(actionData.getGroupChatMemberRange()).orElse(new ArrayList<>());
            // Members are keyed by fieldId and subFormId joined with "_", each side null turned to
            // "". An example key is "123_" for a main-form field and "123_456" for a sub-form
            // field. On a duplicate key the first entry wins, so toMap never throws.
            Map<String, GroupChatFieldDTO> memberDTOMap = groupChatMemberRange.stream().collect(Collectors.toMap(k -> Util.null2String(k.getFieldId()) + "_" + Util.null2String(k.getSubFormId()), Function.identity(), (pre, cur) -> pre));
            SimpleEmployee simpleEmployee;
            // fieldPublicDao needs a SimpleEmployee. A plain User is turned into a minimal one
            // that holds only the tenant key and employee id.
            if (user instanceof SimpleEmployee) {
                simpleEmployee = (SimpleEmployee) user;
            } else {
                simpleEmployee = new SimpleEmployee();
                simpleEmployee.setTenantKey(user.getTenantKey());
                simpleEmployee.setId(user.getEmployeeId());
            }
            //所有的员工字段和创建人和跟新人
            List<Field> fieldList = fieldPublicDao.getAllFieldsByObjId(objId, simpleEmployee);
            // The candidate members are the employee-type components plus the system creator and
            // updater fields.
            List<Field> employeeFieldList = fieldList.stream().filter(s -> ComponentKeyAndDesc.Employee.getComponentKey().equals(s.getComponentKey())
                    || SystemFieldEnum.creator.getFieldId().equals(s.getId())
                    || SystemFieldEnum.updater.getFieldId().equals(s.getId())
            ).collect(Collectors.toList());
            List<GroupChatFieldDTO> newGroupMembers = new ArrayList<>();
            for (Field employeeField : employeeFieldList) {
                String subFormIdStr = Util.null2String(employeeField.getSubFormId());
                String fieldIdStr = Util.null2String(employeeField.getId());
                // An existing member entry is reused, so its saved settings survive. Entries for
                // fields that are no longer employee fields are dropped, because the range is
                // rebuilt only from the current fields.
                GroupChatFieldDTO memberDTO = memberDTOMap.get(fieldIdStr + "_" + subFormIdStr);
                if (Util.isEmpty(memberDTO)) {
                    memberDTO = new GroupChatFieldDTO();
                    memberDTO.setFieldId(fieldIdStr);
                    if (Util.isNotEmpty(subFormIdStr)) {
                        memberDTO.setSubFormId(subFormIdStr);
                    }
                }
                // The display name is always refreshed from the current field, even for a reused
                // entry, so field renames show up here.
                memberDTO.setFieldName(employeeField.getShowName());
                newGroupMembers.add(memberDTO);
            }
            actionData.setGroupChatMemberRange(newGroupMembers);
            String newUrlStr = JSONObject.toJSONString(actionData);
            buttonAction.setUrl(newUrlStr);
        }
    }


    @Override
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).getButtons.getKey(#objId)",
            index = "{'getButtonsDropDown',#emp?.employeeId?:''," +
                    "T(java.util.Arrays).hashCode(#buttonTypes)," +
                    "#showKey,#objId,#targetId,#position,"
                    + "T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}",
            expireTime = 30 * 60,
            tableNames = "ebdf_button,ebdf_button_permission",
            cacheModule = "EBUILDER_FORM",
            depict = "根据按钮类型获取按钮数据")
    public List<ButtonWithAction> getButtonsDropDown(ButtonType[] buttonTypes, @ElogPrimaryKey Long objId, String targetId,
                                                     String showKey, SimpleEmployee emp, String position) {
        // An empty or null type list returns an empty list before any DAO call. Note that emp is
        // dereferenced right after, so it must not be null.
        if (buttonTypes == null || buttonTypes.length == 0) {
            return new ArrayList<>();
        }
        List<Button> buttons = buttonDao.getButtonsDropDown(objId, buttonTypes, emp.getTenantKey(), showKey, position);
        if (Util.isNotEmpty(buttons)) {
            buttons = buttonFsUtil.filterTpaButton(buttons);
        }
        List<ButtonWithAction> buttonWithActions = new ArrayList<>();
        // A dropdown passes "" as dataId, so the per-data condition filter is skipped and
        // permission is checked without a record.
        buttonWithActions = getButtonWithPremission(objId, showKey, emp, buttons, position, "", GetButtonDto.noIgnore);
        return buttonWithActions;
    }
    @Override
    public List<ButtonWithAction> getButtonWithActions(ButtonType[] buttonTypes, @ElogPrimaryKey Long objId, String targetId,
                                                       String showKey, SimpleEmployee emp) {
        return getButtonWithActions(buttonTypes, objId, targetId, showKey, emp, GetButtonDto.noIgnore);
    }

    @Override
    public List<ButtonWithAction> getButtonWithActions(ButtonType[] buttonTypes, @ElogPrimaryKey Long objId,
                                                       String targetId, String showKey, SimpleEmployee emp, GetButtonDto getButtonDto) {
        if (buttonTypes == null || buttonTypes.length == 0) {
            return new ArrayList<>();
        }
        //根据表单id获取按钮数据
        List<Button> buttons = buttonDao.getAllButtonsByType(objId, buttonTypes, emp.getTenantKey());
        Obj obj = objDao.selectByPrimaryKey(objId, emp.getTenantKey()); //对象信息
        if (Util.isNotEmpty(buttons)) {
            buttons = buttonFsUtil.filterTpaButton(buttons);
        }

        //查询本地组件是否安装
        boolean isServerRegistered = ModuleUtil.checkDisplayModuleLocal("tag", emp.getTenantKey());
        boolean enableIMMoudle = ModuleUtil.checkDisplayModuleLocal(ModuleEnum.im, emp.getTenantKey());
        boolean enableTodoModule = ModuleUtil.checkDisplayModuleLocal(ModuleEnum.wait, emp.getTenantKey());
        //根据模块启禁用情况对按钮进行二次过滤
        buttons = buttons.stream().filter(button -> {
            if ((!isServerRegistered && ("batchMyTags".equalsIgnoreCase(button.getButtonKey()) || "batchPubTags".equalsIgnoreCase(button.getButtonKey())))
                    || (!enableIMMoudle && "mattersForward".equalsIgnoreCase(button.getButtonKey()))
                    || (!enableTodoModule && ("todoBtn".equalsIgnoreCase(button.getButtonKey()) || "todoListBtn".equalsIgnoreCase(button.getButtonKey())))) {
                return false;
            }

            // A system button (system == 1) is kept only when its key is in ButtonKey.BUTTON_KEY.
            // Non-system buttons always pass. getSystem() must be non-null or this throws.
            if ("1".equals(button.getSystem().toString()) && ButtonKey.BUTTON_KEY.contains(button.getButtonKey()) ||
                    !"1".equals(button.getSystem().toString())) {
                return true;
            } else {
                return false;
            }
        }).collect(Collectors.toList());

        List<ButtonWithAction> buttonWithActions = new ArrayList<>();

        // Here targetId is passed as dataId and position is "", so position matching is skipped in
        // the loop below.
        buttonWithActions = getButtonWithPremission(objId, showKey, emp, buttons, "", targetId, getButtonDto);
        return buttonWithActions;
    }

    @Override
    public List<ButtonWithAction> getButtonsForOperateColumn(Long objId, String targetId, Long listId, SimpleEmployee emp) {
        ButtonType[] buttonTypes = ButtonType.getLineEndButtonKey();
        String position = "lineEnd";//行末
        List<ButtonWithAction> buttons = this.getButtonsDropDown(buttonTypes, objId, targetId,
                Util.null2String(listId) + "_table", emp, position);
        return buttons;
    }
    /**
     * 根据权限控制按钮
     */
    private List<ButtonWithAction> getButtonWithPremission(Long objId, String showKey, SimpleEmployee emp,
                                                           List<Button> buttons, String position, String dataId, GetButtonDto getButtonDto) {
        //初始化工具工具类
        ButtonUtils buttonUtils = new ButtonUtils();
        List<ButtonWithAction> buttonWithActions = new ArrayList<>();
        Obj obj = objDao.selectByPrimaryKey(objId, emp.getTenantKey()); //对象信息
        if (Util.isEmpty(obj)) {
            return buttonWithActions;
        }
        Long formId = Util.getLongValue(obj.getFormId());//表单id

        Long employeeId = emp.getEmployeeId();
        int languageId = I18nLanguageUtil.getLangId(employeeId);
        // 数据权限检查
        if (Util.getLongValue(dataId) > 0) {
            //根据条件对按钮进行了过滤
            buttons = buttonUtils.filterButtonByCondition(buttons, emp, dataId, obj);

        }

        // A null getButtonDto reads as ignorePermission=false here. Note, though, that
        // isIgnorePosition is later called on getButtonDto directly.
        boolean ignorePermission = Util.emptyOr(getButtonDto, new GetButtonDto()).isIgnorePermission();
        //行末操作列不的按钮不验证权限
        if (!"lineEnd".equals(position) && !"LineEndDropDown".equals(position)) {
            buttons = ignorePermission ? buttons : buttonUtils.filterButtonByPermission(buttons, emp, showKey, dataId, obj, false, getButtonDto);
        }
        List<Long> buttonIds = new ArrayList<>();

        Map<Long, ButtonWithAction> buttonWithActionMap = new HashMap<>();
        // When there is no valid data id, an empty EbdfData is used so later getName() calls do
        // not hit null.
        EbdfData ebdfData = Optional.ofNullable(
                        Util.validId(Util.getLongValue(dataId)) ? dataDao.getSystemFieldValueById(Util.getLongValue(dataId), emp.getTenantKey()) : null)
                .orElse(new EbdfData());
        TPSearchDto tpSearchDto = new TPSearchDto(obj.getThirdPartyFlag());
        for (Button button : buttons) {
            dealWithBtn(button, emp.getTenantKey(), tpSearchDto);

            // A blank showPosition is read as an empty object, so the button has no positions and
            // is skipped unless position checks are ignored.
            JSONObject jsonObj = JSONObject.parseObject(StringUtils.isEmpty(button.getShowPosition()) ? "{}" : button.getShowPosition());

            // ignorePosition 为真时不校验显示位置
            if (!getButtonDto.isIgnorePosition()) {
                if (!jsonObj.containsKey(showKey)) { // 没有显示位置
                    continue;
                }
                JSONArray posArr = jsonObj.getJSONArray(showKey);
                // An empty position only requires that the showKey entry exists. A non-empty one
                // must be listed in that entry's array.
                if (!Util.isEmpty(position) && !posArr.contains(position)) { // 按钮设置的显示位置不包含该条件
                    continue;
                }
                if (jsonObj.get(showKey) instanceof List) {
                    List tempObj = (List) jsonObj.get(showKey);
                    // An explicitly empty position array for this showKey hides the button.
                    if (tempObj.size() == 0) {
                        continue;
                    }
                }
            }
            //导入按钮：移除表单字段类参数，解析其余参数中的系统变量
            if ("tableAdd".equalsIgnoreCase(button.getButtonKey())) {
                String sysParams = button.getSysParams();
                if (Util.isNotEmpty(sysParams)) {
                    Object sysParamsJson = JSONArray.parse(sysParams);
                    if (sysParamsJson instanceof List) {
                        Iterator iterator = ((List) sysParamsJson).iterator();
                        while (iterator.hasNext()) {
                            Object next = iterator.next();
                            if (next != null && next instanceof Map) {
                                Map<String, Object> tempMap = (Map<String, Object>) next;

                                String nameType = Util.null2String(tempMap.get("nameType"));
                                if ("FORMFIELDS".equalsIgnoreCase(nameType)) {
                                    // Form-field parameters are removed through the iterator so
                                    // the list can be changed safely while it is walked. The other
                                    // values have their system variables replaced before the JSON
                                    // is written back onto the button.
                                    iterator.remove();
                                    continue;
                                }

                                String value = Util.null2String(tempMap.get("value"));
                                value = SystemVariableParser.parse(value);
                                tempMap.put("value", value);
                            }
                        }
                    }
                    String newSysParams = JSONUtil.stringify(sysParamsJson);
                    button.setSysParams(newSysParams);
                }
            }
            ButtonWithAction buttonWithAction = new ButtonWithAction();
            buttonWithAction.setButton(button);
            // 条件过滤的按钮 未配置 按钮点击后显示方式 按点击弹框显示
            if (Util.isNotEmpty(button.getConditionEnable()) && button.getConditionEnable() == 1 && Util.isEmpty(button.getListDataFilterType())) {
                buttonWithAction.setListDataFilterType(ButtonFilterShowType.DIALOG.name());
            }
            buttonWithAction.setShowPosition(jsonObj.getJSONArray(showKey));
            String buttonName = replaceMultilangsetData(button.getName(), "", employeeId, emp.getTenantKey(), button.getNameLabelId());
            // When the multilang lookup returns the stored name unchanged, the button is treated
            // as built in and named by key and language. getName() must not be null.
            if (button.getName().equalsIgnoreCase(buttonName)) {
                buttonWithAction.setName(LanguageUtil.transLanguageBtnName(button.getButtonKey(), button.getName(), emp.getTenantKey(), languageId));  //内置按钮取多语言上的名字
            } else {
                buttonWithAction.setName(buttonName);
            }
            CustomTips customTips = customTipsService.getSimpleTipsBytargetId(button.getId(), emp.getTenantKey());
            if (customTips != null && customTips.isTipsEnable()) {
                buttonWithAction.setCustomTips(customTips);
            }
            String tipsMessage = this.replaceMultilangsetData(button.getTipsMessage(), "", employeeId, emp.getTenantKey(), button.getTipsMessageLabelId());
            buttonWithAction.setTipsMessage(tipsMessage);
            Map<String, Object> buttonCustomParm = new HashMap<>();
            if ("todoListBtn".equalsIgnoreCase(button.getButtonKey()) || "todoBtn".equalsIgnoreCase(button.getButtonKey())) {
                Map<String, Object> todoInfo = todoEntityUtil.getTodoEntityInfo(Util.getLongValue(dataId), obj, emp);
                todoInfo.put("content", Util.null2String(ebdfData.getName())); //用于页面控制未添加表单名称的高度
                buttonCustomParm.put("todoInfo", todoInfo);
            } else if ("likeBtn".equalsIgnoreCase(button.getButtonKey())) {
                int showLikeUser = obj.getShowLikeUser();
                // A non-empty third-party setting overrides the object's showLikeUser. Like users
                // are loaded only when the result is 1.
                Integer tpaShowLikeUser = buttonDao.getTpaShowLikeUser(objId, emp.getTenantKey());
                if (Util.isNotEmpty(tpaShowLikeUser)) {
                    showLikeUser = tpaShowLikeUser;
                }
                if (showLikeUser == 1) {
                    Map<String, Object> likeUsers = buttonActionUtil.getLikeUsersById(Util.getLongValue(dataId), emp);
                    buttonCustomParm.put("likeUsers", likeUsers.get("likeUserDatas"));
                    buttonCustomParm.put("hasMoreLikeUsers", likeUsers.get("hasMoreLikeUsers"));
                }

            }
            if (Objects.equals(button.getEnableLog(), 1)) {
                buttonCustomParm.put("enableLog", 1);
            }

            buttonWithAction.setButtonCustomParm(buttonCustomParm);
            buttonIds.add(button.getId());
            buttonWithActionMap.put(button.getId(), buttonWithAction);
            buttonWithActions.add(buttonWithAction);

        }

        // All actions are fetched in one query for the kept buttons. The four confirm-text maps
        // are resolved in bulk before the loop.
        if (buttonIds.size() > 0) {
            List<ButtonAction> actions = buttonActionDao.getByButtonIds(buttonIds, emp.getTenantKey());
            Map<Long, String> i18nConfirmTitle = mutilangSetHelper.getI18nConfirmTitle(actions, emp);
            Map<Long, String> i18nConfirmContent = mutilangSetHelper.getI18nConfirmContent(actions, emp);
            Map<Long, String> i18nConfirmTrue = mutilangSetHelper.getI18nConfirmTrue(actions, emp);
            Map<Long, String> i18nConfirmFalse = mutilangSetHelper.getI18nConfirmFalse(actions, emp);

            //多语言id设置值
            for (ButtonAction buttonAction : actions) {
                Long confirmTitleLabelId = buttonAction.getConfirmTitleLabelId();
                // A confirm text is replaced only when its label id counts as internationalized. A
                // missing translation leaves the text null.
                if (this.hasBeenInternationalized(confirmTitleLabelId)) {
                    buttonAction.setConfirmTitle(i18nConfirmTitle.get(confirmTitleLabelId));
                }
                Long confirmContentLabelId = buttonAction.getConfirmContentLabelId();
                if (this.hasBeenInternationalized(confirmContentLabelId)) {
                    buttonAction.setConfirmContent(i18nConfirmContent.get(confirmContentLabelId));
                }
                Long confirmTrueLabelId = buttonAction.getConfirmTrueLabelId();
                if (this.hasBeenInternationalized(confirmTrueLabelId)) {
                    buttonAction.setConfirmTrue(i18nConfirmTrue.get(confirmTrueLabelId));
                }
                Long confirmFalseLabelId = buttonAction.getConfirmFalseLabelId();
                if (this.hasBeenInternationalized(confirmFalseLabelId)) {
                    buttonAction.setConfirmFalse(i18nConfirmFalse.get(confirmFalseLabelId));
                }

                // Only actions whose button passed every filter are attached. The map holds just
                // the buttons emitted by the loop, so each action's buttonId is looked up there.
                // An import button (tableAdd) keeps only its "system" action and drops the rest.
                // Every other button keeps all of its actions.
                if ("system".equals(buttonAction.getActionType()) && "tableAdd".equals(buttonWithActionMap.get(buttonAction.getButtonId()).getButtonKey())) {  // 导入功能特殊处理
                    buttonWithActionMap.get(buttonAction.getButtonId()).getActions().add(buttonAction);
                } else if (!"tableAdd".equals(buttonWithActionMap.get(buttonAction.getButtonId()).getButtonKey())) {
                    buttonWithActionMap.get(buttonAction.getButtonId()).getActions().add(buttonAction);
                }
            }
        }

        return buttonWithActions;
    }

    @Override
    public List<FileAddressRequestMul> checkfileAddress(List<FileAddressRequestMul> fileAddress, SimpleEmployee emp) {
        List<FileAddressRequestMul> result = new ArrayList<>();
        // The returned list holds the entries whose interface path cannot be loaded as a class.
        // Empty paths are never reported.
        for (int i = 0; i < fileAddress.size(); i++) {
            FileAddressRequestMul fileAddressRequest = fileAddress.get(i);
            String javafileaddress = Util.null2String(fileAddressRequest.getInterfacePath());
            if (!javafileaddress.equals("")) {
                try {
                    // A ".java" or ".class" suffix is stripped so a file name can be given. For
                    // example "a.b.C.java" becomes "a.b.C". Any exception from loading, and not
                    // only ClassNotFound, marks the entry.
                    if (javafileaddress.endsWith(".java")) {
                        javafileaddress = javafileaddress.substring(0, javafileaddress.length() - 5);
                    }
                    if (javafileaddress.endsWith(".class")) {
                        javafileaddress = javafileaddress.substring(0, javafileaddress.length() - 6);
                    }
                    if (!shouldSkipCheck(javafileaddress)) {
                        Class.forName(javafileaddress);
                    }
                } catch (Exception e) {
                    result.add(fileAddressRequest);
                }
            }
        }
        return result;
    }
}
