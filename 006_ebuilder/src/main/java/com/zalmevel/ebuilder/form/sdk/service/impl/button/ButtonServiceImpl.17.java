package com.zalmevel.ebuilder.form.sdk.service.impl.button;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalmevel.common.elog.annotation.Elog;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.common.util.SystemVariableUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonActionMul;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonBatchSetting;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonCheckFilterVo;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonListDto;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonMul;
import com.zalmevel.ebuilder.form.base.entity.button.EbuilderButtonListVoMul;
import com.zalmevel.ebuilder.form.base.entity.button.SaveOrUpdateParamMul;
import com.zalmevel.ebuilder.form.base.request.button.ButtonBaseRequest;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.batchsetting.BatchSettingUtils;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonPermission;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.tips.CustomTips;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.LanguageUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.button.ButtonBaseDao;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.esb.dto.ButtonEsbListDto;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.po.ButtonPO;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonUtil;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonUtils;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@AopClass
public class ButtonServiceImpl implements ButtonService, MultilangSetService {

    @Autowired
    private ButtonDao buttonDao;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private EbCache baseCache;

    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;
    @Autowired
    private VformUtil vformUtil;
    @Autowired
    private DataService dataService;
    @Autowired
    private ButtonUtil buttonUtil;

    @Autowired
    private EbCommonListDao ebCommonEbCommonListDao;

    @Autowired
    private ButtonBaseDao buttonBaseDao;

    // 明细表数据id转换为主表数据id
    private List<String> conversionDetailId2MainId(List<String> detailIdList, String listId, User user) {
        // An empty or null input returns an empty list without any database call.
        if (Util.isEmpty(detailIdList)) {
            return Collections.emptyList();
        }
        List<Long> mainDataIdsByDetailTableDataIds = physicalTableDataDao.getMainDataIdsByDetailTableDataIds(detailIdList, user.getTenantKey());
        // The main ids come back as Long values and are turned into strings to match the id-list
        // format used elsewhere.
        return mainDataIdsByDetailTableDataIds.stream().map(s -> s + "").collect(Collectors.toList());
    }

    @Override
    public ButtonCheckFilterVo checkButtonFilter(ButtonBaseRequest buttonCheckFilterRequest, SimpleEmployee currentUser){
        ButtonUtils buttonUtils = new ButtonUtils();
        // Parsing the id to a long and back to a string normalises the text before the lookup.
        String buttonId = Util.null2String(Util.getLongValue(buttonCheckFilterRequest.getButtonId()));
        String dataId = buttonCheckFilterRequest.getDataId();
        String listId = buttonCheckFilterRequest.getListId();
        Button button = buttonDao.selectButtonById(buttonId, currentUser.getTenantKey());
        // An empty dataId means the call comes from the list's top-right area and has no row. In
        // that case the row condition is skipped and the list-level "_table" permission is checked
        // instead.
        boolean isFromListRightTop = Util.isEmpty(dataId);
        Boolean meetCondition = true;
        ButtonCheckFilterVo result = new ButtonCheckFilterVo();
        // A button that is missing or is a system button (system "1") always passes the check.
        if(Util.isEmpty(button)){
            result.setMeetCondition(meetCondition);
            return  result;
        }
        if(Util.null2String(button.getSystem()).equals("1")){
            result.setMeetCondition(meetCondition);
            return  result;
        }
        Long objId = button.getObjId();
        Obj obj = objDao.getObjById(objId);
        List<Button> buttons = new ArrayList<>();
        buttons.add(button);
        // The condition filter only applies when the condition is enabled and a data row is
        // present.
        if(Util.null2String(button.getConditionEnable()).equals("1") && !isFromListRightTop){
            buttons = buttonUtils.filterButtonByCondition(buttons, currentUser, dataId, obj);
        }
        // 判断按钮权限
        if(!isFromListRightTop) {
            // 判断数据按钮权限
            buttons = buttonUtils.filterButtonByPermission(buttons, currentUser, "show_form", dataId, obj);
        }else{
            // 判断头部按钮权限
            buttons = buttonUtils.filterButtonByPermission(buttons, currentUser, listId + "_table", "", obj);
        }
        // If either the condition filter or the permission filter removed the button, the check
        // fails.
        if(Util.isEmpty(buttons)){
            meetCondition = false;
        }
        result.setMeetCondition(meetCondition);
        return result;
    }

    @Override
    public ButtonCheckFilterVo checkBatchButtonFilter(ButtonBaseRequest buttonCheckFilterRequest, SimpleEmployee currentUser){
        String buttonId = buttonCheckFilterRequest.getButtonId();
        String objId = buttonCheckFilterRequest.getObjId();
        List<String> dataIdList = buttonCheckFilterRequest.getDataIdList();
        String listId = buttonCheckFilterRequest.getListId();
        Map<String, Object> params = buttonCheckFilterRequest.getParams();
        // When the request has no listId, it falls back to params. In that case params must not be
        // null.
        if(Util.isEmpty(listId)){
            listId = Util.null2String(params.get("listId"));
        }
        Button button = buttonDao.selectButtonById(buttonId, currentUser.getTenantKey());
        Obj obj = objDao.selectByPrimaryKey(Util.getLongValue(objId), currentUser.getTenantKey());
        com.zalmevel.ebuilder.form.common.entity.list.List listInfo = ebCommonEbCommonListDao.selectByPrimaryKey(Util.getLongValue(listId));
        ButtonUtils buttonUtils = new ButtonUtils();
        ButtonCheckFilterVo buttonCheckFilterVo = new ButtonCheckFilterVo();
        // For a vform object, only the button condition is checked against the list, and no data
        // permission check is made. Ids that are not returned by the condition query are reported
        // as not meeting the condition.
        if ("vform".equalsIgnoreCase(obj.getTableType())) {
            List<Map<String, Object>> list = buttonUtils.selectVformByButtonAndListCondition(button, listInfo, obj, StringUtils.strip(dataIdList, ","), currentUser, buttonCheckFilterRequest.getParams());
            List<String> meetCondIds = list.stream().map(condToId -> Util.null2String(condToId.get("id"))).collect(Collectors.toList());
            if(Util.isNotEmpty(meetCondIds)){
                buttonCheckFilterVo.setSuccessIdList(meetCondIds);
                buttonCheckFilterVo.setSuccessIdCount(meetCondIds.size());
            }
            List<String> noMeetCondIds = dataIdList.stream().filter(e -> !meetCondIds.contains(e)).collect(Collectors.toList());;
            if(Util.isNotEmpty(noMeetCondIds)){
                buttonCheckFilterVo.setNotMeetConditionIdList(noMeetCondIds);
                buttonCheckFilterVo.setNotMeetConditionIdCount(noMeetCondIds.size());
            }
        } else {
            // 判断拿到的id列表中，是否有当前用户的查看权限的数据
            List<String> canReadIdList = buttonUtil.checkBatchButtonDataRight(Util.getLongValue(objId), dataIdList, currentUser);
            // Rows the user cannot read are reported as having no right and are left out of the
            // condition check. Because of this, a row is never counted both as no right and as
            // failing the condition.
            List<String> canNotReadIdList = dataIdList.stream().filter(e -> !canReadIdList.contains(e)).collect(Collectors.toList());
            if(Util.isNotEmpty(canNotReadIdList)) {
                buttonCheckFilterVo.setNoRightIdList(canNotReadIdList);
                buttonCheckFilterVo.setNoRightIdCount(canNotReadIdList.size());
            }
            // 在按照条件筛选一次
            List<String> meetCondIds = buttonUtils.checkBatchButtonCondition(button, listInfo, obj, canReadIdList, currentUser);
            if(Util.isNotEmpty(meetCondIds)) {
                buttonCheckFilterVo.setSuccessIdList(meetCondIds);
                buttonCheckFilterVo.setSuccessIdCount(meetCondIds.size());
            }
            // Ids without rights were already filtered out before this step, so failing the
            // condition is worked out from the readable ids only.
            List<String> noMeetCondIds = canReadIdList.stream().filter(e -> !meetCondIds.contains(e)).collect(Collectors.toList());;
            if(Util.isNotEmpty(noMeetCondIds)) {
                buttonCheckFilterVo.setNotMeetConditionIdList(noMeetCondIds);
                buttonCheckFilterVo.setNotMeetConditionIdCount(noMeetCondIds.size());
            }
        }
        return buttonCheckFilterVo;
    }

    @Override
    public String analysisWeComAction(String dataId, String actionConfig, Long objId, SimpleEmployee currentUser) {
        // In the short form, the data id is also used as the form data id.
        String configStr = analysisWeComAction(dataId,dataId, actionConfig, objId, currentUser);
        return configStr;
    }

    @Override
    public String analysisWeComAction(String dataId, String formDataId, String actionConfig, Long objId, SimpleEmployee currentUser) {
        Obj obj = objDao.selectByPrimaryKey(objId, currentUser.getTenantKey());
        // A vform record is read through vformUtil, and each value is serialised to JSON text.
        // Other records are loaded by id and need dataId and formDataId to be numeric, or
        // parseLong throws.
        boolean isVform = Util.isNotEmpty(objId) && VformUtil.checkVformByObj(obj);
        Map<String, String> dataInfo = new HashMap<>();
        if(isVform){
            Map<String, Object> vformData = vformUtil.getDataById(obj, dataId);
            if (vformData != null) {
                Gson gson = new GsonBuilder().create();
                for (Map.Entry<String, Object> entry : vformData.entrySet()) {
                    dataInfo.put(entry.getKey(), gson.toJson(entry.getValue()));
                }
            }
        }else {
            dataInfo = dataService.getDataInfoByFormDataId(Long.valueOf(Long.parseLong(dataId)),Long.valueOf(Long.parseLong(formDataId)),currentUser);
        }
        String configStr = replaceEvenGroupVariable(actionConfig, StringUtils.toString(objId) ,dataInfo,currentUser);
        return configStr;
    }

    @Override
    @Elog(module = "form", function = "button", operateType = "2", operateTypeName = "221206", infoMethod = "getButtonForUpdate", groupid = "Button", groupName = "219613")
    public ButtonMul copyButton(Long buttonId, Object buttonName, SimpleEmployee currentUser) {
        Button button = buttonDao.selectButtonById(Util.null2String(buttonId), currentUser.getTenantKey());
        Map<String, Object> actionAndPermission = getActionAndPermission(buttonId, currentUser);
        List<ButtonActionMul> actions = (List<ButtonActionMul>) actionAndPermission.get("actions");
        List<ButtonPermission> permissions = (List<ButtonPermission>) actionAndPermission.get("permissions");
        CustomTips customTips = (CustomTips) actionAndPermission.get("customTips");
        Map<String, Object> logMessage = (Map<String, Object>) actionAndPermission.get("logMessage");
        Boolean canSetButtonPermission = (Boolean) actionAndPermission.get("canSetButtonPermission");
        if (Util.isNotEmpty(actions)) {
            actions.forEach(action -> {
                // Ids are set to null on the actions, ESB entries, permissions and tips so that
                // saveOrUpdate inserts new rows for the copy and does not overwrite the source
                // button's rows.
                action.setId(null);
                List<ButtonEsbListDto> buttonEsbList = action.getButtonEsbList();
                if (Util.isNotEmpty(buttonEsbList)) {
                    buttonEsbList.forEach(e -> {
                        e.setId(null);
                    });
                }
            });
        }
        if (Util.isNotEmpty(permissions)) {
            permissions.forEach(permission -> {
                permission.setId(null);
            });
        }
        if (Util.isNotEmpty(customTips)) {
            customTips.setId(null);
        }

        // 日志处理
        Map<String, Object> nameMap = new HashMap<>();
        String newName = "";
        // buttonName is either a map that holds a "nameAlias" entry or a plain value. Only the
        // resolved text is used to rename the button in the log message.
        if (buttonName instanceof Map) {
            nameMap = (Map<String, Object>) buttonName;
            newName = Util.null2String(nameMap.get("nameAlias"));
        } else {
            newName = Util.null2String(buttonName);
        }
        Object message = logMessage.get("message");
        if (message instanceof Map) {
            Map<String, Object> messageMap = (Map<String, Object>) message;
            String nameAlias = Util.null2String(messageMap.get("nameAlias"));
            // The old button name is swapped for the new one inside the log text. If the log text
            // does not contain the old name, it stays unchanged.
            nameAlias = nameAlias.replace(button.getName(), newName);
            button.setLogMessage(nameAlias);
            button.setLogLabelId(Util.getLongValue(Util.null2String(messageMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(messageMap);
        } else {
            button.setLogMessage(Util.null2String(message).replace(button.getName(), newName));
        }
        button.setEnableLog(Util.getIntValue(logMessage.get("enableLog")));

        ButtonMul buttonMul = new ButtonMul();
        BeanUtils.copyProperties(button, buttonMul);
        // A null id makes saveOrUpdate create a new button. The name is set from buttonName as
        // given, either a plain string or a multilingual map.
        buttonMul.setId(null);
        buttonMul.setName(buttonName);
        buttonMul.setCustomEnable(button.getEnable());

        SaveOrUpdateParamMul saveOrUpdateParam = new SaveOrUpdateParamMul();
        saveOrUpdateParam.setButton(buttonMul);
        saveOrUpdateParam.setActionDatas(actions);
        saveOrUpdateParam.setPermissionDatas(permissions);
        saveOrUpdateParam.setCustomTips(customTips);
        ButtonMul copyButtonMul = saveOrUpdate(saveOrUpdateParam, currentUser);
        return copyButtonMul;
    }

    @Override
    public boolean handleMissButton(Long objId, SimpleEmployee currentUser) {
        buttonUtil.handleMissButton(objId, currentUser);
        return true;
    }

    @Override
    public EbuilderButtonListVoMul getSystemButtonList(ButtonListDto buttonListDto) {
        SimpleEmployee currentUser = (SimpleEmployee) UserContext.getCurrentUser();
        EbuilderButtonListVoMul ebuilderButtonListVoMul = new EbuilderButtonListVoMul();
        // objId 0 with "all_teams" loads the shared system button templates. The buttons listed
        // below are removed from that list.
        List<com.zalmevel.ebuilder.form.core.dao.button.po.ButtonPO> systemButtons = buttonBaseDao.getButtonListByObjId(0L, "all_teams");
        List<String> filerButton = Arrays.asList("batchEdit", "batchAddSave", "batchEditSave", "recycleData", "batchFollow","batchUnfollow" , "follow", "unfollow", "myFollows", "likeBtn", "disLikeBtn", "initializeColumnWidth","viewWorkflow", "createWorkflow");
        systemButtons = systemButtons.stream().filter(e-> !filerButton.contains(e.getButtonKey())).collect(Collectors.toList());
        List<ButtonMul> buttonMulList = new ArrayList<>();
        int languageId = I18nLanguageUtil.getLangId(currentUser.getEmployeeId());
        for (com.zalmevel.ebuilder.form.core.dao.button.po.ButtonPO systemButton : systemButtons) {
            ButtonMul buttonMul = new ButtonMul();
            BeanUtils.copyProperties(systemButton, buttonMul);
            buttonMul.setShowPosition(null);
            // A null enable flag becomes 0, and the show position is cleared for each template.
            buttonMul.setEnable(Util.emptyOr(systemButton.getEnable(),0));
            buttonMul.setButtonTypeSpan(LanguageUtil.transLanguageButtonTypeSpan(buttonMul.getSystem(), currentUser.getTenantKey(), languageId));
            buttonMulList.add(buttonMul);
        }
        ebuilderButtonListVoMul.setDatas(buttonMulList);
        ebuilderButtonListVoMul.setTotal(buttonMulList.size());
        return ebuilderButtonListVoMul;
    }

    @Override
    public void batchUpdateButtons(List<ButtonBatchSetting> batchButton, List<Long> objIds, SimpleEmployee currentUser) {
        if (Util.isEmpty(batchButton) || Util.isEmpty(objIds)) {
            return;
        }
        List<Button> buttonList = buttonDao.getButtonByObjIdsAndKey(objIds, null, currentUser.getTenantKey());
        Map<Long, List<Button>> objIdButtonMap = buttonList.stream().collect(Collectors.groupingBy(Button::getObjId));

        // Collectors.toMap throws IllegalStateException when two settings share a buttonKey, so
        // each key may appear only once in batchButton.
        Map<String, ButtonBatchSetting> buttonBatchSettingMap = batchButton.stream().collect(Collectors.toMap(ButtonBatchSetting::getButtonKey, e -> e));
        for (int i = 0; i < objIds.size(); i++) {
            Long objId = objIds.get(i);
            List<Button> buttons = objIdButtonMap.get(objId);
            // Objects with no buttons skip the update and the cache clear, but they still count
            // towards progress.
            if(Util.isNotEmpty(buttons)) {
                List<Button> updateButtons = new ArrayList<>();
                for (Button button : buttons) {
                    String buttonKey = button.getButtonKey();
                    ButtonBatchSetting buttonBatchSetting = buttonBatchSettingMap.get(buttonKey);
                    if (Util.isNotEmpty(buttonBatchSetting)) {
                        button.setEnable(buttonBatchSetting.getEnable());
                        button.setUpdateTime(DateUtils.getCurrentTimestamp());
                        updateButtons.add(button);
                    }
                }
                buttonDao.batchUpdateButtons(updateButtons);
                // The caches for this object are cleared only after the update is written, so the
                // next read reloads the new enable flags. The clear runs even when no button
                // matched and updateButtons is empty.
                baseCache.del(CacheKeyPrefixEnum.getMainFieldsByObjId.getKey(objId));
                baseCache.del(CacheKeyPrefixEnum.getButtons.getKey(objId));
                baseCache.del(CacheKeyPrefixEnum.NlistButton.getKey(objId));
            }
            // Progress is the share of objIds done, rounded to a percentage. For example, with 3
            // objIds the steps are 33, 67 and 100. It advances even for objects that have no
            // buttons.
            BatchSettingUtils.setProgress(Util.getIntValue(Math.round(((i + 1) / (double) objIds.size()) * 100)));
        }
    }

    /**
     * 替换配置中的变量占位符
     */
    private String replaceEvenGroupVariable(String actionConfig, String objId, Map<String, String> dataInfo, SimpleEmployee currentUser) {
        // Strips every "objId." prefix so qualified references such as "{123.field}" match the
        // unqualified keys in dataInfo. objId is used as a regex, so it is assumed to contain only
        // digits.
        actionConfig = actionConfig.replaceAll(objId + "\\.", "");
        // Each system field is registered a second time under its field id, so a placeholder can
        // name the field either by id or by name. A field absent from dataInfo maps to null under
        // its id.
        dataInfo.put(Util.null2String(SystemFieldEnum.id.getFieldId()), dataInfo.get(SystemFieldEnum.id.getFieldName()));
        dataInfo.put(Util.null2String(SystemFieldEnum.name.getFieldId()), dataInfo.get(SystemFieldEnum.name.getFieldName()));
        dataInfo.put(Util.null2String(SystemFieldEnum.creator.getFieldId()), dataInfo.get(SystemFieldEnum.creator.getFieldName()));
        dataInfo.put(Util.null2String(SystemFieldEnum.create_time.getFieldId()), dataInfo.get(SystemFieldEnum.create_time.getFieldName()));
        dataInfo.put(Util.null2String(SystemFieldEnum.updater.getFieldId()), dataInfo.get(SystemFieldEnum.updater.getFieldName()));
        dataInfo.put(Util.null2String(SystemFieldEnum.update_time.getFieldId()), dataInfo.get(SystemFieldEnum.update_time.getFieldName()));
        dataInfo.put(Util.null2String(SystemFieldEnum.data_status.getFieldId()), dataInfo.get(SystemFieldEnum.data_status.getFieldName()));
        dataInfo.put(Util.null2String(SystemFieldEnum.classification.getFieldId()), dataInfo.get(SystemFieldEnum.classification.getFieldName()));
        dataInfo.put(Util.null2String(SystemFieldEnum.flow_id.getFieldId()), dataInfo.get(SystemFieldEnum.flow_id.getFieldName()));
        dataInfo.put(Util.null2String(SystemFieldEnum.flow_status.getFieldId()), dataInfo.get(SystemFieldEnum.flow_status.getFieldName()));
        dataInfo.put(Util.null2String(SystemFieldEnum.batchmytags.getFieldId()), dataInfo.get(SystemFieldEnum.batchmytags.getFieldName()));
        dataInfo.put(Util.null2String(SystemFieldEnum.batchpubtags.getFieldId()), dataInfo.get(SystemFieldEnum.batchpubtags.getFieldName()));

        // 匹配 {xxx} 或 {"xxx"} 形式的变量
        String regex = "\\{\"?([^\"{}]+)\"?\\}";
        Pattern parttern = Pattern.compile(regex);
        Matcher matcher = parttern.matcher(actionConfig);
        List<String> exist = new ArrayList<>();
        while (matcher.find()) {
            String group = matcher.group();
            String value = SystemVariableUtil.replace(group, dataInfo, currentUser.getEmployeeId(), currentUser.getTenantKey());
            // A placeholder that SystemVariableUtil leaves unchanged has no value, and it is
            // blanked instead of left in the config. As a result, the check that follows is always
            // true.
            if(group.equals(value)){
                value = "";
            }
            if (!group.equals(value)) {
                // Because String.replace swaps every copy of the text at once, each distinct
                // placeholder is replaced only once. The matcher still runs over the original
                // string, so later matches come from text that has already been replaced.
                if (!exist.contains(group)) {
                    exist.add(group);
                    actionConfig = actionConfig.replace(group, value);
                }
            }
        }
        return actionConfig;
    }
}
