package com.zalmevel.ebuilder.form.sdk.service.impl.button;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.common.i18n.tool.util.I18nMultilangsetUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.groupchat.dto.GroupChatFieldDTO;
import com.zalmevel.ebuilder.form.base.groupchat.dto.IssueGroupChatDTO;
import com.zalmevel.ebuilder.form.base.groupchat.enums.GroupChatTypeEnum;
import com.zalmevel.ebuilder.form.base.request.button.ButtonLogRequest;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.DataLogUtil;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonPermission;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.LanguageUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonKeyEnum;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonPermissionType;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;
import com.zalmevel.ebuilder.form.common.utils.button.DataSourceEnum;
import com.zalmevel.ebuilder.form.common.utils.button.GroupType;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonActionDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonPermissionService;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.framework.spring.annotation.AopClass;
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
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@AopClass
@Service
public class ButtonServiceImpl implements ButtonService, MultilangSetService {

    @Autowired
    private ButtonDao buttonDao;

    @Autowired
    private ButtonActionDao buttonActionDao;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private VformUtil vformUtil;

    @Autowired
    @Qualifier("ButtonPermissionServiceImpl")
    private ButtonPermissionService buttonPermissionService;

    @Autowired
    private EbCache cache;

    @Autowired
    private MutilangSetHelper mutilangSetHelper;

    @Autowired
    private DataLogUtil dataLogUtil;


    private static final Logger log = LoggerFactory.getLogger(ButtonServiceImpl.class);

    @Override
    public void addListButton(List<Button> buttonList, List<String> unableButtons, Long objId,
                              User user, TPSearchDto tpSearchDto) {
        List<ButtonAction> actionList = new ArrayList<>();
        // The list cache for the object is cleared first so getAllListByObjId reads the current
        // lists rather than a cached set.
        cache.del(CacheKeyPrefixEnum.listDao.getKey(objId));
        List<String> tableIds = objDao
                .getAllListByObjId(objId, user.getTenantKey(), tpSearchDto.getThirdPartyFlag())
                .stream().map(e -> StringUtils.toString(e.getId()))
                .collect(Collectors.toList());
        // One timestamp is shared by every button and action created in this call.
        Timestamp createTime = DateUtils.getCurrentTimestamp();
        boolean isVform = vformUtil.checkVformByObjId(objId);
        // Index i only sets the display order, so the order of buttonList decides how the buttons
        // are ranked; the first gets showOrder 1000, the fifth 1004.
        for (int i = 0; i < buttonList.size(); i++) {
            Button btn = buttonList.get(i);
            btn.setId(IdGenerator.generate());
            btn.setTenantKey(user.getTenantKey());
            btn.setObjId(objId);

            btn.setShowOrder(i + 1000);
            btn.setCreator(user.getEmployeeId());
            btn.setDeleteType(0);
            btn.setCreateTime(createTime);
            btn.setSystem(1);

            String buttonType = btn.getButtonType();
            btn.setButtonType(buttonType);
            // Form buttons: copy, delete, print and share go into the drop-down, the rest on the top right
            if (buttonType.startsWith("FORM_")) {
                JSONObject obj = new JSONObject();
                // Later branches may overwrite this position entirely, since each one builds a
                // fresh JSON object.
                obj.put(buttonType.split("_")[1].toLowerCase() + "_" + GroupType.Form.getCode(),
                        btn.getButtonKey().equals("copy")
                                || btn.getButtonKey().equals("delete") || btn
                                .getButtonKey().equals("print") || btn
                                .getButtonKey().equals("share") ? Arrays.asList("rightTopDropDown") : Arrays.asList("rightTop"));
                btn.setShowPosition(obj.toJSONString());
            }

            if (btn.getButtonType().equals(ButtonType.FOLLOW.toString())) {
                JSONObject showPosition = new JSONObject();
                // A vform object gets an empty show_form list, so the follow button is stored but
                // not placed on the form.
                if (isVform) {
                    showPosition.put("show_form", new ArrayList<String>());
                } else {
                    showPosition.put("show_form", Collections.singletonList("rightTop"));
                }
                if (Util.isNotEmpty(tableIds)) {
                    for (String tableId : tableIds) {
                        showPosition.put(tableId + "_table", Collections.singletonList("LineEndDropDown"));
                    }
                }
                btn.setShowPosition(showPosition.toJSONString());

            } else if (matchBatchOperation(btn.getButtonKey())) {
                JSONObject showPosition = new JSONObject();
                if (Util.isNotEmpty(tableIds)) {
                    for (String tableId : tableIds) {
                        showPosition.put(tableId + "_table", Collections.singletonList("rightTopBatch"));
                    }
                }
                btn.setShowPosition(showPosition.toJSONString());
            } else if (btn.getButtonKey().equals("myFollows")
                    || btn.getButtonKey().equals("personalization")
                    || btn.getButtonKey().equals("initializeColumnWidth")
                    || btn.getButtonKey().equals("quickOrder")) {
                JSONObject showPosition = new JSONObject();
                if (Util.isNotEmpty(tableIds)) {
                    for (String tableId : tableIds) {
                        showPosition.put(tableId + "_table", Collections.singletonList("rightTopDropDown"));
                    }
                }
                btn.setShowPosition(showPosition.toJSONString());

            } else if (!btn.getButtonKey().equals("copy") && !btn
                    .getButtonKey().equals("mattersForward") && !btn
                    .getButtonKey().equals("messageReceiveSet") && !btn
                    .getButtonKey().equals("externalShare")) {
                if (btn.getButtonKey().equals("saveAndCopy")) {
                    JSONObject showPosition = new JSONObject();
                    showPosition.put("add_form", Collections.singletonList("rightTopDropDown"));
                    btn.setShowPosition(showPosition.toJSONString());
                } else if (btn.getButtonKey().equals("prevData") || btn
                        .getButtonKey().equals("nextData")) {
                    JSONObject showPosition = new JSONObject();
                    showPosition.put("show_form", Collections.singletonList("rightTop"));
                    btn.setShowPosition(showPosition.toJSONString());
                } else if (buttonType.equalsIgnoreCase(ButtonType.TODOBTN.getName())) {
                    String todoIconPath = "{\"path\":\"#icon-approval\",\"style\":{\"color\":\"#999\",\"bgColor\":\"\"}}";
                    btn.setIconPath(todoIconPath);
                    JSONObject showPosition = new JSONObject();
                    showPosition.put("show_form", Collections.singletonList("rightTopDropDown"));
                    if (Util.isNotEmpty(tableIds)) {
                        for (String tableId : tableIds) {
                            showPosition.put(tableId + "_table", Collections.singletonList("LineEndDropDown"));
                        }
                    }
                    btn.setShowPosition(showPosition.toJSONString());
                }
            } else {
                JSONObject showPosition = new JSONObject();
                showPosition.put("show_form", Collections.singletonList("rightTopDropDown"));
                showPosition.put("edit_form", Collections.singletonList("rightTopDropDown"));
                btn.setShowPosition(showPosition.toJSONString());
            }
            // PDF export: shown in the form drop-down and open to everyone
            if (btn.getButtonKey().equals("exportPDF")) {
                // Merges into any position already built above instead of replacing it, so an
                // exportPDF button keeps its list-table or edit_form entries and only show_form is
                // overwritten.
                JSONObject showPosition = Util.isEmpty(btn.getShowPosition()) ? new JSONObject() : JSONObject.parseObject(btn.getShowPosition());
                showPosition.put("show_form", Collections.singletonList("rightTopDropDown"));
                btn.setShowPosition(showPosition.toJSONString());

                ButtonPermission permission = new ButtonPermission();
                buttonPermissionService.setBaseAttribute(permission, user);
                permission.setButtonId(btn.getId());
                permission.setPermissionType(ButtonPermissionType.ALL.name());
                permission.setMaxShowlevel(0);
                permission.setMaxShowlevel(100);
                permission.setContentSpan("");
                permission.setContent("");
                permission.setRelation(0);
                buttonPermissionService.save(permission);
            }
            // Buttons named in unableButtons are stored disabled (0), all others enabled (1);
            // likeBtn and disLikeBtn below are then forced to 0 whatever this line set.
            btn.setEnable(unableButtons.contains(btn.getButtonKey()) == true ? 0 : 1);


            if (btn.getButtonKey().equals("likeBtn")) {
                JSONObject showPosition = new JSONObject();
                showPosition.put("show_form", Collections.singletonList("rightTop"));
                if (Util.isNotEmpty(tableIds)) {
                    for (String tableId : tableIds) {
                        showPosition.put(tableId + "_table", Collections.singletonList("LineEndDropDown"));
                    }
                }
                btn.setIconPath(
                        "{\"path\":\"#icon-satisfied-o\",\"style\":{\"bgColor\":\"#ffffff\",\"color\":\"#111111\"}}");
                btn.setIconSelectedPath(
                        "{\"path\":\"#icon-satisfied\",\"style\":{\"bgColor\":\"\",\"color\":\"#999\"}}");
                btn.setShowPosition(showPosition.toJSONString());
                btn.setEnable(0);

            } else if (btn.getButtonKey().equals("disLikeBtn")) {
                JSONObject showPosition = new JSONObject();
                showPosition.put("show_form", Collections.singletonList("rightTop"));
                if (Util.isNotEmpty(tableIds)) {
                    for (String tableId : tableIds) {
                        showPosition.put(tableId + "_table", Collections.singletonList("LineEndDropDown"));
                    }
                }
                btn.setIconPath(
                        "{\"path\":\"#icon-step-on\",\"style\":{\"color\":\"#111111\",\"bgColor\":\"#ffffff\"}}");
                btn.setIconSelectedPath(
                        "{\"path\":\"#icon-step-on-o\",\"style\":{\"color\":\"#999\",\"bgColor\":\"\"}}");
                btn.setOnlyIcon(0);
                btn.setShowPosition(showPosition.toJSONString());
                btn.setEnable(0);
            }

            // Every button gets exactly one system action tied to it by the id generated above.
            ButtonAction buttonAction = new ButtonAction();
            buttonAction.setId(IdGenerator.generate());
            buttonAction.setCreateTime(createTime);
            buttonAction.setCreator(user.getEmployeeId());
            buttonAction.setName(btn.getName());
            buttonAction.setTenantKey(user.getTenantKey());
            buttonAction.setButtonId(btn.getId());
            buttonAction.setActionType("system");
            // tableAdd and edit open with type "1", every other key with "0"; the comparison
            // ignores case.
            if (btn.getButtonKey().equalsIgnoreCase("tableAdd")
                    || btn.getButtonKey().equalsIgnoreCase("edit")) {
                buttonAction.setOpenType("1");
            } else {
                buttonAction.setOpenType("0");
            }
            buttonAction.setEnable(1);
            buttonAction.setShowOrder(0);
            buttonAction.setWindowSize(60.0f);
            buttonAction.setDeleteType(0);
            actionList.add(buttonAction);

        }
        // Buttons are inserted before their actions; both lists are written in one call each,
        // after the loop, so nothing is saved if a button throws part way.
        buttonDao.addList(buttonList);
        buttonActionDao.addList(actionList);
    }

    @Override
    public List<Button> getButtonsByButtonKey(Long objId, String[] buttonKeys, String tenantKey) {

        List<Button> buttons = buttonDao.getButtonsByButtonKey(objId, buttonKeys, tenantKey);
        return buttons;
    }


    /**
     * Returns false when the button's object is a vform or virtual table, when logging is not
     * enabled on the button, or on any exception; returns true when there are no data ids to log.
     */
    @Override
    public boolean writeLog(ButtonLogRequest buttonLogRequest, User user) {
        try {
            String buttonId = buttonLogRequest.getButtonId();
            // A button id that matches nothing leads to a null button, and the exception is caught
            // below and reported as false.
            Button button = buttonDao.selectButtonById(buttonId, user.getTenantKey());
            Long objId = button.getObjId();
            Obj objById = objDao.getObjById(objId);
            String tableType = objById.getTableType();
            if ("vform".equals(tableType) || "virtual".equals(tableType)) {
                return false;
            }
            // Objects.equals treats a null enableLog as not enabled.
            if (!Objects.equals(button.getEnableLog(), Integer.valueOf(1))) {
                return false;
            }
            Long logLabelId = button.getLogLabelId();
            // "-1" is the operate type name written when the button has no log label id.
            String operateTypeName = "-1";
            if (Util.isNotEmpty(logLabelId)) {
                operateTypeName =
                        I18nMultilangsetUtil
                                .replaceMultilangsetData(button.getLogMessage(), "ebuilder_form", "",
                                        I18nLanguageUtil.getLangId(user.getEmployeeId()),
                                        user.getTenantKey(), logLabelId);
            }

            String dataIds = buttonLogRequest.getDataIds();
            if (Util.isEmpty(dataIds)) {
                return true;
            }
            // Duplicate ids in the comma-separated string are logged only once.
            List<String> dataIdList = Arrays.stream(dataIds.split(",")).distinct()
                    .collect(Collectors.toList());


            String listId = buttonLogRequest.getListId();
            if (Util.isNotEmpty(listId)) {
                // Detail rows are logged against their main record
                dataIdList = conversionDetailId2MainId(dataIdList, listId, user);
            }
            // One log entry is written per distinct id, so a failure part way leaves earlier
            // entries written and returns false.
            for (String dataId : dataIdList) {
                dataLogUtil.operateLog(user, "buttonClick", dataId, operateTypeName, buttonId, objId);
            }
        } catch (Exception e) {
            log.error("\u6309\u94ae\u8bb0\u5f55\u65e5\u5fd7\u5f02\u5e38\uff1a", e);
            return false;
        }
        return true;
    }

    @Override
    public Map<String, Object> getButtonAddMultiName(Long objId, SimpleEmployee user) {
        Map<String, Object> result = new HashMap<>();
        // The default label is returned when no tableAdd button exists or when the lookup throws.
        result.put("addBtnName", SystemEnv.getHtmlLabelName(54007L, "\u65b0\u5efa"));
        try {
            Button button =
                    buttonDao.getSysButtonById(objId, "tableAdd", user.getTenantKey());
            if (Util.isNotEmpty(button)) {
                List<Button> buttonList = new ArrayList<>();
                buttonList.add(button);
                Map<Long, String> i18nButtonName = mutilangSetHelper.getI18nButtonName(buttonList, user);
                // A translated name from the multilanguage set wins; otherwise the stored name is
                // translated by button key for the user's language.
                if (hasBeenInternationalized(button.getNameLabelId())) {
                    Map<String, Object> nameMap = packingMultilangsetMap(i18nButtonName.get(button.getNameLabelId()), button.getNameLabelId());
                    button.setName(Util.null2String(nameMap.get("nameAlias")));
                } else {
                    int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());
                    button.setName(LanguageUtil.transLanguageBtnName(button.getButtonKey(), button.getName(), user.getTenantKey(), languageId));
                }
                result.put("addBtnName", button.getName());
            }
        } catch (Exception e) {
            log.error("getButtonActionsForAdvanceView Error:{]", e);
        }
        return result;
    }

    /**
     * Copies the template buttons stored under object 0 and tenant "all_teams" onto the given
     * object, giving each new ids, permissions and an action.
     */
    @Override
    public void initButtonsBase(Long objId, User user, String tableType, TPSearchDto tpSearchDto) {
        List<ButtonAction> actionList = new ArrayList<>();
        // The template button cache is cleared so the template list is read fresh.
        cache.del(CacheKeyPrefixEnum.getButtons.getKey(0L));
        List<Button> baseButtonList = buttonDao.getButtonList(0L, null, "all_teams");
        // The template buttons are mutated in place and then inserted as the object's own buttons.
        baseButtonList.forEach(button -> button.setThirdPartyFlag(tpSearchDto.getThirdPartyFlag()));
        cache.del(CacheKeyPrefixEnum.listDao.getKey(objId));
        List<String> tableIds = objDao
                .getAllListByObjId(objId, user.getTenantKey(), tpSearchDto.getThirdPartyFlag())
                .stream().map(e -> StringUtils.toString(e.getId()))
                .collect(Collectors.toList());
        Timestamp createTime = DateUtils.getCurrentTimestamp();

        boolean isVform = vformUtil.checkVformByObjId(objId);
        // A vform object only receives templates whose supportVform is 1; a null flag counts as 0
        // and the button is skipped.
        if (isVform) {
            baseButtonList = baseButtonList.stream()
                    .filter(e -> ((Integer) Util.emptyOr(e.getSupportVform(), Integer.valueOf(0))).intValue() == 1)
                    .collect(Collectors.toList());
        }

        for (Button btn : baseButtonList) {
            btn.setId(IdGenerator.generate());
            btn.setTenantKey(user.getTenantKey());
            // Update and create time are read separately here, so they may differ slightly;
            // actions use the shared createTime.
            btn.setUpdateTime(DateUtils.getCurrentTimestamp());
            btn.setCreateTime(DateUtils.getCurrentTimestamp());
            btn.setObjId(objId);
            btn.setCreator(user.getEmployeeId());
            btn.setOpenPermissionControl(0);

            if (btn.getButtonType().equals(ButtonType.FOLLOW.toString())) {
                JSONObject showPosition = new JSONObject();
                if (isVform) {
                    showPosition.put("show_form", new ArrayList<String>());
                } else {
                    showPosition.put("show_form", Collections.singletonList("rightTop"));
                }
                if (Util.isNotEmpty(tableIds)) {
                    for (String tableId : tableIds) {
                        showPosition.put(tableId + "_table", Collections.singletonList("LineEndDropDown"));
                    }
                }
                btn.setShowPosition(showPosition.toJSONString());

            } else {
                // Expand the "listId_table" template position to every list of the object
                String showPosition = btn.getShowPosition();
                if (Util.isNotEmpty(showPosition)) {
                    JSONObject positionJson = JSONObject.parseObject(showPosition);
                    JSONArray listIdTable = positionJson.getJSONArray("listId_table");
                    if (Util.isNotEmpty(listIdTable)) {
                        if (Util.isNotEmpty(tableIds)) {
                            for (String tableId : tableIds) {
                                positionJson.put(tableId + "_table", listIdTable);
                            }
                        }
                        // The template key is dropped even when the object has no lists, so the
                        // button then keeps only its other positions.
                        positionJson.remove("listId_table");
                    }
                    btn.setShowPosition(positionJson.toJSONString());
                }
            }

            // Only keys known to ButtonKeyEnum and marked as permission-settable get a default
            // permission open to everyone.
            ButtonKeyEnum key = ButtonKeyEnum.getValue(btn.getButtonKey());
            if (Util.isNotEmpty(key) && key.getCanSetPermission()) {
                ButtonPermission permission = new ButtonPermission();
                buttonPermissionService.setBaseAttribute(permission, user);
                permission.setButtonId(btn.getId());
                permission.setPermissionType(ButtonPermissionType.ALL.name());
                permission.setMaxShowlevel(0);
                permission.setMaxShowlevel(100);
                permission.setContentSpan("");
                permission.setContent("");
                permission.setRelation(0);
                buttonPermissionService.save(permission);
            }

            ButtonAction buttonAction = new ButtonAction();
            buttonAction.setId(IdGenerator.generate());
            buttonAction.setCreateTime(createTime);
            buttonAction.setCreator(user.getEmployeeId());
            buttonAction.setName(btn.getName());
            buttonAction.setTenantKey(user.getTenantKey());
            buttonAction.setButtonId(btn.getId());
            buttonAction.setActionType("system");
            if (btn.getButtonKey().equalsIgnoreCase("tableAdd")
                    || btn.getButtonKey().equalsIgnoreCase("edit")) {
                buttonAction.setOpenType("1");
            } else {
                buttonAction.setOpenType("0");
            }
            // tableDelete acts on the checked rows of the list.
            if ("tableDelete".equals(btn.getButtonKey())) {
                buttonAction.setDataSource(DataSourceEnum.CheckData.getValue());
            }
            buttonAction.setEnable(1);
            buttonAction.setShowOrder(0);
            buttonAction.setWindowSize(60.0f);
            buttonAction.setDeleteType(0);

            // Group chat button: creator as default member, name field as default group name
            if (key == ButtonKeyEnum.issueGroupChat) {
                btn.setEnable(1);
                IssueGroupChatDTO dto = new IssueGroupChatDTO();
                List<GroupChatFieldDTO> memberDTOS = new ArrayList<>();
                GroupChatFieldDTO memberDTO = new GroupChatFieldDTO();
                memberDTO.setIsDisplay(1);
                memberDTO.setDefaultSelected(1);
                memberDTO.setFieldId(SystemFieldEnum.creator.getFieldId().toString());
                memberDTO.setFieldName(SystemFieldEnum.creator.getI18ShowName());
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
        buttonDao.addList(baseButtonList);
        // Actions are inserted in batches of 20; with 45 actions that is three inserts of 20, 20
        // and 5.
        List<List<ButtonAction>> partition = Lists.partition(actionList, 20);
        for (List<ButtonAction> p : partition) {
            buttonActionDao.addList(p);
        }
    }

}
