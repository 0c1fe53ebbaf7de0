package com.zalmevel.ebuilder.form.sdk.service.impl.button;

import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonActionMul;
import com.zalmevel.ebuilder.form.base.request.button.ButtonRequest;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.common.entity.advancedview.kanban.EbdfKanban;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonPermission;
import com.zalmevel.ebuilder.form.common.entity.eblist.enums.EBListType;
import com.zalmevel.ebuilder.form.common.entity.tips.CustomTips;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonKeyEnum;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;
import com.zalmevel.ebuilder.form.common.utils.button.GroupType;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonActionDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonPermissionDao;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.form.sdk.tips.service.CustomTipsService;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonActionUtil;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@AopClass
public class ButtonServiceImpl implements ButtonService, MultilangSetService {
    /**
     * 按钮数据访问对象
     */
    @Autowired
    private ButtonDao buttonDao;

    @Autowired
    private ButtonActionDao buttonActionDao;

    @Autowired
    private ButtonPermissionDao buttonPermissionDao;

    @Autowired
    private ObjDao objDao;
    @Autowired
    private ComInfoCache comInfoCache;

    @Autowired
    private VformUtil vformUtil;

    @Autowired()
    @Qualifier(value = "PermissionServiceImpl")
    private PermissionService permissionService;

    @Autowired
    private CustomTipsService customTipsService;
    @Autowired
    private ButtonActionUtil buttonActionUtil;
    @Autowired
    private MutilangSetHelper mutilangSetHelper;

    @Override
    public void deleteButtonPerm(ButtonRequest buttonRequest, User user) {
        List<ButtonPermission> deletePermissionList = new ArrayList<>();
        List<Long> deletePermissionIdList = new ArrayList<>();
        Long buttonid = buttonRequest.getButtonId();
        List<Long> deletePermission = buttonRequest.getPermissionDatas();
        // A null permission list throws here; an empty one still issues the batch delete with an
        // empty id list.
        for (Long deletePermissionId : deletePermission) {
            ButtonPermission buttonPermission = new ButtonPermission();
            buttonPermission.setId(deletePermissionId);
            buttonPermission.setButtonId(buttonid);
            // The built entities and their update time are never persisted; only the id list
            // reaches the delete, scoped to this button and tenant.
            buttonPermission.setUpdateTime(DateUtils.getCurrentTimestamp());
            deletePermissionList.add(buttonPermission);
            deletePermissionIdList.add(buttonPermission.getId());
        }
        buttonPermissionDao.batchDeleteIn(deletePermissionIdList, buttonid, user.getTenantKey());
    }

    @Override
    public Map<String, Object> getViewDatas(@ElogPrimaryKey Long objId, String buttonType, String buttonKey, User user) {
        // Delegates with thirdPartyFlag 0, which restricts the table lists to the system
        // (non-third-party) ones.
        return getViewDatas(objId,buttonType,buttonKey,user,0);
    }

    @Override
    public Map<String, Object> getViewDatas(@ElogPrimaryKey Long objId, String buttonType, String buttonKey, User user, int thirdPartyFlag) {
        String tenantKey = user.getTenantKey();
        Long userId = user.getEmployeeId();
        int languageId = I18nLanguageUtil.getLangId(userId);

        boolean isVform = vformUtil.checkVformByObjId(objId);
        Map<String, Object> res = new HashMap<>();
        List<Map<String, Object>> groupList = new ArrayList<>();

        //针对特定功能按钮，数据视图精简至1~3项，其他保持原样
        //用于跟随、取消跟随按钮
        if (buttonType.equals(ButtonType.FOLLOW.toString())) {
            if (!isVform) {
                groupList.add(MapUtil.constructMap("id", GroupType.Form.getCode(),
                        "content", SystemEnv.getHtmlLabelName(56706, languageId, tenantKey, "表单视图")));
            }
            groupList.add(MapUtil.constructMap("id", GroupType.Table.getCode(),
                    "content", SystemEnv.getHtmlLabelName(56224, languageId, tenantKey, "表格视图")));
        }
        //用于置顶按钮
        else if (buttonType.equals(ButtonType.SETTOP.toString())) {
            groupList.add(MapUtil.constructMap("id", GroupType.Table.getCode(),
                    "content", SystemEnv.getHtmlLabelName(56224, languageId, tenantKey, "表格视图")));
        }
        //用于复制功能按钮/导出PDF按钮/点赞按钮/群聊按钮/待办按钮/复制链接按钮
        else if (buttonType.equals(ButtonType.COPY.toString()) || buttonType.equals(ButtonType.EXPORTPDF.toString())
                || buttonType.equals(ButtonType.LIKEBTN.toString()) || buttonType.equals(ButtonType.GROUPCHAT.toString())
                || buttonType.equals(ButtonType.TODOBTN.toString())
                || buttonType.equals(ButtonType.COPYURL.toString())) {
            groupList.add(MapUtil.constructMap("id", GroupType.Form.getCode(),
                    "content", SystemEnv.getHtmlLabelName(56706, languageId, tenantKey, "表单视图")));
            groupList.add(MapUtil.constructMap("id", GroupType.Table.getCode(),
                    "content", SystemEnv.getHtmlLabelName(56224, languageId, tenantKey, "表格视图")));
        } else if (buttonType.equals(ButtonType.READ_STATE.toString())) {
            groupList.add(MapUtil.constructMap("id", GroupType.Table.getCode(),
                    "content", SystemEnv.getHtmlLabelName(56224, languageId, tenantKey, "表格视图")));
        } else if (buttonType.equals(ButtonType.MESSAGERECEIVERSET.toString()) || buttonType.equals(ButtonType.MATTERFORWARD.toString()) || buttonType.equals(ButtonType.PREVORNEXT.toString()) || buttonType.equals(ButtonType.EXTERNALSHARE.toString()) || buttonType.equals(ButtonType.VIEWWORKFLOW.toString())) {
            groupList.add(MapUtil.constructMap("id", GroupType.Form.getCode(),
                    "content", SystemEnv.getHtmlLabelName(56706, languageId, tenantKey, "表单视图")));
        } else if (buttonType.equals(ButtonType.QUICKORDER.toString())) {
            groupList.add(MapUtil.constructMap("id", GroupType.Table.getCode(),
                    "content", SystemEnv.getHtmlLabelName(56224, languageId, tenantKey, "表格视图")));
        } else {
            if (!buttonType.equals(ButtonType.TABLE.toString())) {
                groupList.add(MapUtil.constructMap("id", GroupType.Form.getCode(),
                        "content", SystemEnv.getHtmlLabelName(56706, languageId, tenantKey, "表单视图")));
            }
            // Types named with the "FORM_" prefix are form-only and get no table view group,
            // except FORM_SHOW, which gets the table group added back just below.
            if (!buttonType.startsWith("FORM_")) {
                groupList.add(MapUtil.constructMap("id", GroupType.Table.getCode(),
                        "content", SystemEnv.getHtmlLabelName(56224, languageId, tenantKey, "表格视图")));

            }
            // FORM_SHOW is excluded by the prefix check above, so this restores the table view
            // group for it alone; other FORM_ types keep only the form group.
            if (buttonType.equals(ButtonType.FORM_SHOW.toString())) {
                groupList.add(MapUtil.constructMap("id", GroupType.Table.getCode(),
                        "content", SystemEnv.getHtmlLabelName(56224, languageId, tenantKey, "表格视图")));
            }

        }


        //看板按钮只显示看板视图
        if (buttonType.equals(ButtonType.KANBAN.toString())) {
            // The kanban type discards whatever the fallback branch built, so a kanban button ends
            // up with exactly one group, the kanban view.
            groupList.clear();
            groupList.add(MapUtil.constructMap("id", GroupType.Kanban.getCode(),
                    "content", GroupType.Kanban.getTxt() + SystemEnv.getHtmlLabelName(190503, "视图")));
        }
        res.put("dataGroup", groupList);

        // Throws IllegalArgumentException when buttonType is not a ButtonType constant name; every
        // string comparison above assumes the same names, so a caller passing an unknown type
        // still gets past the view-group logic and fails only here.
        ButtonType type = ButtonType.valueOf(buttonType);
        List<Map<String, Object>> formList = new ArrayList<>();


        //表单视图下有显示权限的按钮类型
        List<ButtonType> showButtonTypes = Arrays.asList(ButtonType.FORM_SHOW, ButtonType.LIKEBTN, ButtonType.CUSTOM,
                ButtonType.FOLLOW, ButtonType.COPY, ButtonType.MESSAGERECEIVERSET, ButtonType.MATTERFORWARD, ButtonType.PREVORNEXT,
                ButtonType.EXPORTPDF, ButtonType.EXTERNALSHARE, ButtonType.TODOBTN, ButtonType.VIEWWORKFLOW, ButtonType.COPYURL,
                ButtonType.GROUPCHAT);

        //表单视图下可编辑权限的flag
        List<ButtonType> editButtonTypes = Arrays.asList(ButtonType.FORM_EDIT, ButtonType.CUSTOM, ButtonType.COPY, ButtonType.EXTERNALSHARE, ButtonType.MATTERFORWARD, ButtonType.MESSAGERECEIVERSET, ButtonType.COPYURL);

        //这些按钮在表单视图下只保留编辑和显示权限
        List<String> editButtons = Arrays.asList("follow", "unfollow", "delete", "print", "share", "exportPDF",
                "copy", "todoBtn", "todoListBtn", "issueGroupChat", "likeBtn", "disLikeBtn", "prevData", "nextData");
        // This check passes the tenant key, unlike the earlier isVform lookup, so the two results
        // can differ; the form permission list follows this one, while the final removal of "form"
        // follows isVform.
        if (!vformUtil.checkVformByObjId(objId, user.getTenantKey())) {
            //表单视图下新建权限，包含新建按钮/自定义按钮
            if (buttonType.equals(ButtonType.FORM_ADD.toString()) || buttonType.equals(ButtonType.CUSTOM.toString())) {
                formList.add(MapUtil.constructMap("id", "add",
                        "name", SystemEnv.getHtmlLabelName(54007, languageId, tenantKey, "新建")));
            }
            if (editButtonTypes.contains(type)) {
                formList.add(MapUtil.constructMap("id", "edit",
                        "name", SystemEnv.getHtmlLabelName(54009, languageId, tenantKey, "编辑")));

            }
            if (showButtonTypes.contains(type)) {
                formList.add(MapUtil.constructMap("id", "show",
                        "name", SystemEnv.getHtmlLabelName(54039, languageId, tenantKey, "显示")));
            }
            // Matching on buttonKey, not type, overrides everything added above: these system
            // buttons always end with exactly edit and show, in that order, even if their type
            // would have added "add".
            if (editButtons.contains(buttonKey)) {
                formList.clear();
                formList.add(MapUtil.constructMap("id", "edit",
                        "name", SystemEnv.getHtmlLabelName(54009, languageId, tenantKey, "编辑")));
                formList.add(MapUtil.constructMap("id", "show",
                        "name", SystemEnv.getHtmlLabelName(54039, languageId, tenantKey, "显示")));
            }

        } else {
            // In a virtual form, prev/next keeps no show permission, and only CUSTOM can carry
            // "add"; edit is never offered here.
            List<ButtonType> showExcludeButtonTypes = Arrays.asList(ButtonType.PREVORNEXT);
            if (showButtonTypes.contains(type) && !showExcludeButtonTypes.contains(type)) {
                formList.add(MapUtil.constructMap("id", "show",
                        "name", SystemEnv.getHtmlLabelName(54039, languageId, tenantKey, "显示")));
            }
            if (Util.equals(type, ButtonType.CUSTOM)) {
                formList.add(MapUtil.constructMap("id", "add",
                        "name", SystemEnv.getHtmlLabelName(54007, languageId, tenantKey, "新建")));
            }

        }
        res.put("form", formList);
        if (buttonType.equals(ButtonType.TABLE.toString()) || buttonType.equals(ButtonType.CUSTOM.toString()) ||
                buttonType.equals(ButtonType.FOLLOW.toString()) || buttonType.equals(ButtonType.SETTOP.toString()) ||
                buttonType.equals(ButtonType.LIKEBTN.toString()) || buttonType.equals(ButtonType.COPY.toString()) ||
                buttonType.equals(ButtonType.READ_STATE.toString()) || buttonType.equals(ButtonType.FORM_SHOW.toString()) ||
                buttonType.equals(ButtonType.EXPORTPDF.toString()) || buttonType.equals(ButtonType.TODOBTN.toString()) ||
                buttonType.equals(ButtonType.QUICKORDER.toString()) || buttonType.equals(ButtonType.GROUPCHAT.toString()) ||
                buttonType.equals(ButtonType.COPYURL.toString())) {
            // A thirdPartyFlag of 1 passes null as the filter, any other value passes 0, so the
            // flag selects which lists are fetched.
            List<com.zalmevel.ebuilder.form.common.entity.list.List> lists = objDao.getAllListByObjId(objId, user.getTenantKey(),thirdPartyFlag==1?null:0);
            // Lists whose view type is empty are kept; only hidden lists and browser lists are
            // dropped.
            if (lists!=null && lists.size()>0){
                lists = lists.stream().filter((e)-> Util.isEmpty(e.getViewType()) || (!EBListType.NListHide.equals(e.getViewType()))).collect(Collectors.toList());
                lists = lists.stream().filter((e)-> Util.isEmpty(e.getViewType()) || (!EBListType.ebBrowserList.equals(e.getViewType()))).collect(Collectors.toList());
            }
            if (Util.isNotEmpty(lists)) {

                // Names are replaced only for lists whose label id counts as internationalized;
                // the others keep their stored name.
                Map<Long, String> i18nListName = mutilangSetHelper.getI18nListName(lists, (SimpleEmployee) user);
                lists.forEach(list -> {
                    if (hasBeenInternationalized(list.getNameLabelId())) {
                        list.setName(i18nListName.get(list.getNameLabelId()));
                    }
                });
            }
            res.put("table", lists);
            // 置顶按钮只取已开启置顶且置顶类型为2的列表
            if (buttonType.equals(ButtonType.SETTOP.toString())) {
                lists = lists.stream()
                        .filter(list -> 1 == list.getSetTop() && "2".equals(list.getSetTopType()))
                        .collect(Collectors.toList());
                res.put("table", lists);
            }
        }

        if (buttonType.equals(ButtonType.KANBAN.toString())) {
            List<EbdfKanban> kanbans = buttonDao.getAllKanbanByObjId(objId, user.getTenantKey());
            res.put("kanban", kanbans);
        }
        // Drops the whole "form" entry rather than leaving an empty list, so callers must handle
        // the key being absent for a virtual-form follow button.
        if(isVform){
            //虚拟表单的跟随按钮不返回表单权限项
            if (buttonType.equals(ButtonType.FOLLOW.toString())){
                res.remove("form");
            }
        }
        return res;
    }

    private String getJobLevelTextSpan(String jobLevelText) {
        // Empty input and unknown department ids both yield an empty string, never null.
        if (Util.isEmpty(jobLevelText))
            return "";
        // The text is parsed as a department id and resolved through the HRM department cache.
        HrmDepartmentComInfo hrmDepartmentComInfo = comInfoCache.getCacheById(HrmDepartmentComInfo.class, Util.getLongValue(jobLevelText));
        if (Objects.nonNull(hrmDepartmentComInfo))
            return hrmDepartmentComInfo.getName();
        return "";
    }


    @Override
    public Map<String, Object> getActionAndPermission(@ElogPrimaryKey Long buttonId, User user) {
        Map<String, Object> res = new HashMap<>();
        Button button = buttonDao.selectButtonById(String.valueOf(buttonId), user.getTenantKey());
        // thirdPartyFlag is a boxed Integer compared with 1 below, so a null flag throws on
        // unboxing; button itself is assumed found for the id and tenant.
        Integer thirdPartyFlag = button.getThirdPartyFlag();
        //获取动作
        List<ButtonAction> actionList = buttonActionDao.getList(buttonId, user.getTenantKey());
        // The action list is refreshed against the button before it is post-processed, so
        // handleActionList works on the refreshed entries.
        refreshButtonAction(user,button,actionList);
        actionList = buttonActionUtil.handleActionList(actionList,user);

        //获取权限
        List<ButtonPermission> permissionList = new ArrayList<>();
        // A flag of 1 reads third-party permission config; every other value reads system config.
        if(thirdPartyFlag == 1){
            permissionList = getButtonPermissionList(buttonId, user, TPSearchDto.thirdPartyConfig);
        }else{
            permissionList = getButtonPermissionList(buttonId, user, TPSearchDto.systemConfig);
        }
        Map<String, Object> layoutMap = new HashMap<>();
        // The layout map is loaded only when at least one permission references a PC or mobile
        // layout id; otherwise an empty map is returned, which avoids the lookup.
        if(!CollectionUtils.isEmpty(permissionList) && !CollectionUtils.isEmpty(permissionList.stream().filter(p->Util.isNotEmpty(p.getPcLayoutId()) || Util.isNotEmpty(p.getMobileLayoutId())).collect(Collectors.toList()))){
            layoutMap = permissionService.getLayoutMap((SimpleEmployee) user, button.getObjId());
        }
        res.put("layoutMap",layoutMap);
        List<ButtonActionMul> buttonActionMuls = buttonActionUtil.handleActionMul(actionList,user);
        //获取自定义提示
        CustomTips customTips = customTipsService.getTipsBytargetId(buttonId, user.getTenantKey());
        // Multi-action results take precedence; the plain action list is returned only when no
        // multi-action entries were produced.
        if (Util.isNotEmpty(buttonActionMuls)) {
            res.put("actions", buttonActionMuls);
        } else {
            res.put("actions", actionList);
        }
        res.put("permissions", permissionList);
        res.put("customTips", customTips);
        Map<String, Object> logMessage = new HashMap<>();
        Integer enableLog = button.getEnableLog();
        Long labelid = button.getLogLabelId();
        logMessage.put("enableLog", enableLog);
        // Without a label id the raw log message string is returned; with one, a map holding the
        // translated alias and the label id as a string.
        if (Util.isEmpty(labelid)) {
            logMessage.put("message", button.getLogMessage());
        } else {
            HashMap<String, String> message = new HashMap<>();
            String logMessageName = mutilangSetHelper.replaceMultilangsetData(button.getLogMessage(), "", user.getEmployeeId(), user.getTenantKey(), labelid);
            message.put("nameAlias", logMessageName);
            message.put("nameAliasLabelId", labelid + "");
            logMessage.put("message", message);
        }
        res.put("logMessage", logMessage);

        String buttonKey = button.getButtonKey();
        ButtonKeyEnum buttonKeyEnum = ButtonKeyEnum.getValue(buttonKey);
        // Buttons whose key maps to no ButtonKeyEnum default to allowing permission setup.
        if (Util.isNotEmpty(buttonKeyEnum)) {
            res.put("canSetButtonPermission",buttonKeyEnum.getCanSetPermission());
        }else {
            res.put("canSetButtonPermission",true);
        }
        return res;
    }

}
