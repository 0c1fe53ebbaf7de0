package com.zalmevel.ebuilder.form.sdk.service.impl.button;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonWithAction;
import com.zalmevel.ebuilder.form.base.entity.permission.SimpleBaseRight;
import com.zalmevel.ebuilder.form.base.request.esb.RunEsbRequest;
import com.zalmevel.ebuilder.form.base.request.javaaction.JavaActionRequest;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.utils.right.BaseRightUtil;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonPermission;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.OpenEnum;
import com.zalmevel.ebuilder.form.common.utils.LanguageUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;
import com.zalmevel.ebuilder.form.data.service.esb.EsbActionService;
import com.zalmevel.ebuilder.form.data.service.javaaction.JavaActionService;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonActionDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.sdk.dto.GetButtonDto;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonUtils;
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
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@AopClass
public class ButtonServiceImpl implements ButtonService, MultilangSetService {

    
    @Autowired
    private ButtonDao buttonDao;

    @Autowired
    private ButtonActionDao buttonActionDao;

    @Autowired
    private BaseRightUtil baseRightUtil;
    
    @Autowired
    @Qualifier("ebuilderform_EbCommonEsbActionServiceImpl")
    private EsbActionService esbActionService;

    @Qualifier("ebuilderform_EbCommonJavaActionServiceImpl")
    @Autowired
    private JavaActionService javaActionService;

    @Qualifier("permissSpecificService")
    @Autowired
    private PermissSpecificService permissSpecificService;
    
    private static final Logger log = LoggerFactory.getLogger(ButtonServiceImpl.class);

    @Override
    public Map<String, Object> doBatchSaveAction1(Long objId, String actionType, List<String> ids, List<String> formDataIds, SimpleEmployee employee) {
        Map<String, Object> actionResult = new HashMap<String, Object>();
        String[] buttonKey = null;
        // Any actionType other than "batchEditSave" (case-insensitive), including null, is treated
        // as batch add.
        if ("batchEditSave".equalsIgnoreCase(actionType)) { //批量编辑保存
            buttonKey = new String[] {"batchEditSave"};
        }
        else { //批量添加保存
            buttonKey = new String[] {"batchAddSave"};
        }
        // 通过按钮标识找到按钮
        Button button = null;
        // Only the first button with the matching key is used. If none exists, an empty map is
        // returned and no action is run.
        List<Button> buttonList = buttonDao.getButtonsByButtonKey(objId, buttonKey, employee.getTenantKey());
        if (Util.isNotEmpty(buttonList)) {
            button = buttonList.get(0);
        }
        if (Util.isEmpty(button)) {
            return actionResult;
        }

        // 根据按钮id找到按钮对应的按钮动作
        List<ButtonAction> buttonActionList = buttonActionDao.getList(button.getId(), employee.getTenantKey());

        // Both id lists are joined with commas, so ["3","7"] becomes "3,7". The esb request only
        // receives the ids; the custom interface also receives formDataIds.
        String idsStr = org.apache.commons.lang.StringUtils.join(ids, ",");
        String formDataIdsStr = org.apache.commons.lang.StringUtils.join(formDataIds, ",");
            // 执行按钮动作，即按钮绑定的esb，client等
        for (ButtonAction buttonAction : buttonActionList) {
            Long id = buttonAction.getId();
            // An action without a name falls back to the localized default label; the name is not
            // used afterwards in this loop.
            String name = Util.isNotEmpty(buttonAction.getName()) ? buttonAction.getName() : SystemEnv.getHtmlLabelName(190507L, "按钮动作");
            String type = Util.null2String(buttonAction.getActionType());
            String interfacePath = Util.null2String(buttonAction.getInterfacePath());
            String interfaceType = Util.null2String(buttonAction.getInterfaceType());
            JSONObject jsonObject = null;
            if ("esb".equals(type)) {// 按钮为esb类型
                RunEsbRequest esbRequest = new RunEsbRequest();
                esbRequest.setDataIds(idsStr);// esb请求参数
                esbRequest.setEsbActionIds(id + "");// esb动作id
                jsonObject = esbActionService.runEsb(esbRequest, employee);
            }
            else if ("customInterface".equals(type)) {// 按钮为自定义接口类型
                JavaActionRequest javaActionRequest = new JavaActionRequest(idsStr, interfacePath, Util.null2String(objId), formDataIdsStr);
                javaActionRequest.setInterfaceType(interfaceType);
                jsonObject = javaActionService.doCustomAction(javaActionRequest, employee);
            }
            
                // A null result, or an action type other than "esb" or "customInterface", adds
                // nothing to the messages; the loop then moves on to the next action.
                if (Util.isNotEmpty(jsonObject)) {
                    // A failNum above zero stops the loop. Later actions are not run and add no
                    // success text, but success text from earlier actions is kept.
                    if (jsonObject.containsKey("failNum") && jsonObject.getInteger("failNum") > 0) {// java方式批量操作返回数据
                        // Messages accumulate with a leading space, so one action appends " msgA"
                        // and a second appends " msgA msgB".
                        actionResult.put("failMsg", Util.null2String(actionResult.get("failMsg")) + " " + Util.null2String(jsonObject.get("failMsg")));
                    // 一条动作失败，则直接返回提示，不管后面动作是否成功
                    break;
                }
                if (jsonObject.containsKey("successNum") && jsonObject.getInteger("successNum") > 0) {// java方式批量操作返回数据
                        actionResult.put("successMsg", Util.null2String(actionResult.get("successMsg")) + " " + Util.null2String(jsonObject.get("successMsg")));
                    }
                }
            }
        StringBuilder msg = new StringBuilder();
        boolean needSp = false;
        if (Util.isNotEmpty(actionResult.get("successMsg"))) {
            msg.append(actionResult.get("successMsg"));
            needSp = true;
        }
        if (Util.isNotEmpty(actionResult.get("failMsg"))) {
            if (needSp) {
                msg.append(" , ");
            }
            msg.append(actionResult.get("failMsg"));
        }
        // The returned "msg" is built directly from the stored texts and joined by a single space.
        // The " , " separator built in the local StringBuilder does not reach it.
        actionResult.put("msg", Util.null2String(actionResult.get("successMsg")) + " " + Util.null2String(actionResult.get("failMsg")));
        return actionResult;
    }

    @Override
    public List<Map<String, Object>> doBatchSaveAction(Long objId, String actionType, List<String> ids, List<String> formDataIds, SimpleEmployee employee) {
        return null;
    }

    /**
     * Adds a synthetic comment button when an enabled non-system button shown in "LineEndDropDown"
     * carries an enabled "reply" action. Its display data goes into commentMap for
     * dealCommentButtonAction.
     */
    private void addCommentBtn(Map<String,Object> commentMap, List<Button> buttonList, Long objId, SimpleEmployee user) {
        // 添加评论按钮
        List<Long> btnIds = buttonList.stream().filter(button -> Util.null2String(button.getSystem()).equals("0") && Util.null2String(button.getEnable()).equals("1") &&
                Util.isNotEmpty(Util.null2String(button.getShowPosition())) &&  Util.null2String(button.getShowPosition()).indexOf("LineEndDropDown") > -1)
                .map(r -> Util.getLongValue(Util.null2String(r.getId()))).collect(Collectors.toList());
        List<ButtonAction> buttonActions = new ArrayList<ButtonAction>();
        if (CollectionUtils.isNotEmpty(btnIds)) {
             // A null DAO result is replaced by an empty list so the reply filter below does not
             // need a null check.
             buttonActions = Optional.ofNullable( buttonActionDao.getByButtonIds(btnIds, user.getTenantKey())).orElse(new ArrayList<ButtonAction>());
        }
        List<ButtonAction> replyButtonActions = buttonActions.stream().filter(buttonAction -> Util.null2String(buttonAction.getActionType()).equalsIgnoreCase("reply") && Util.null2String(buttonAction.getEnable()).equals("1")).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(replyButtonActions)) {
            // Only the first matching reply action is used, even if several buttons qualify.
            ButtonAction buttonAction = replyButtonActions.get(0);
            List<Button> bu = buttonList.stream().filter(button -> Util.equals(Util.null2String(button.getId()), Util.null2String(buttonAction.getButtonId()))).collect(Collectors.toList());
            Long buttonId = -100000L;
            Long buttonShowStatus = 1000001L;
            Button b = new Button(SystemEnv.getHtmlLabelName(190102L, "评论"), "commentBtn", objId, 1, "COMMENTBTN", "", "", 0, -1);
            b.setId(buttonId);
            b.setDeleteType(0);
            b.setEnable(0);
            b.setShowOrder(-1);
            b.setIconPath("");
            b.setIconSelectedPath("");
            // The button is added to the caller's list, so the list must be mutable. The id of
            // -100000 set above is only a fallback for the next line.
            buttonList.add(b);
            // The id is replaced by the reply action's buttonId when it parses as a long, so the
            // comment button shares the source button's id.
            b.setId(Util.getLongValue(buttonAction.getButtonId(), buttonId));
            if (Util.isNotEmptyList(bu) && Objects.nonNull(bu.get(0))) {
                try {
                    b.setIconPath(bu.get(0).getIconPath());//评论使用"评论按钮来源的回复按钮"中的图标url
                    b.setIconSelectedPath(bu.get(0).getIconSelectedPath());
                    b.setOperateType(bu.get(0).getOperateType());
                    // showPosition is parsed as a JSON object. Every key overwrites the same
                    // "showPosition" entry, so the value of the last key iterated is kept.
                    Map map = JSONUtil.parse(bu.get(0).getShowPosition(), Map.class);
                    if (MapUtils.isNotEmpty(map)) {
                        Iterator<String> iter = map.keySet().iterator();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            commentMap.put("showPosition", map.get(key));
                        }
                    }
                }catch(Exception e){
                    log.error("setShowPosition异常!!!!",e);
                }
            }
            List<ButtonAction> actionsList = new ArrayList<ButtonAction>();
            actionsList.add(buttonAction);
            commentMap.put("actions", actionsList);
        }
    }

    /**
     * Unless ignoreOpen is set, likeBtn and disLikeBtn are kept only when enable equals 1; all
     * other buttons pass through unchanged. A new list is returned.
     */
    private List<Button>  dealLikeBtn(List<Button> buttonList, GetButtonDto getButtonDto) {
        if (!getButtonDto.isIgnoreOpen()) {
            buttonList = buttonList.stream().filter(button -> (!(Util.equals(button.getButtonKey(),"likeBtn") || Util.equals(button.getButtonKey(),"disLikeBtn")) || (Util.equals(button.getEnable(),1) && (Util.equals(button.getButtonKey(),"likeBtn") || Util.equals(button.getButtonKey(),"disLikeBtn"))))).collect(Collectors.toList());
        }
        return buttonList;
    }

    /**
     * Merges commentMap into every result whose buttonKey is "commentBtn", overwriting keys of the
     * same name.
     */
    private void dealCommentButtonAction(List<Map<String, Object>> results,Map<String,Object> commentMap) {
            results.forEach(r -> {
                if (Util.equals(Util.null2String(r.get("buttonKey")), "commentBtn")) {

                    r.putAll(commentMap);

                }
            });
    }
    @Override
    public Map<String,Object> getButtonInfoByButtonId(Long buttonId, User user) {
        Map<String,Object> result = new HashMap<>();
        // A missing button yields an empty map instead of null.
        Button button = buttonDao.selectButtonById(Util.null2String(buttonId), user.getTenantKey());
        if(Objects.isNull(button)){
            return result;
        }
        String buttonName = this.replaceMultilangsetData(button.getName(),"",user.getEmployeeId(),user.getTenantKey(),button.getNameLabelId());
        // System buttons get a name translated from their key in the user's language, applied
        // after the multilanguage replacement.
        if(Util.equals(1,button.getSystem())){
            int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());
            buttonName = LanguageUtil.transLanguageBtnName(button.getButtonKey(),buttonName,user.getTenantKey(),languageId);
        }
        button.setName(buttonName);
        result.putAll(JSONUtil.convertBeanToMap(button));
        // Action and permission entries are merged last, so they overwrite bean properties with
        // the same key.
        result.putAll(this.getActionAndPermission(buttonId,user));
        return result;
    }

    @Override
    public List<ButtonWithAction> getVformButtons(Long objId, String dataId, SimpleEmployee user) {
        // Passes a null GetButtonDto, so the lookup must accept null.
        return this.getVformButtons(objId, dataId, null, user);
    }

    @Override
    public List<ButtonWithAction> getVformButtons(Long objId, String dataId, GetButtonDto getButtonDto, SimpleEmployee user) {
        List<ButtonWithAction> result = new ArrayList<>();
        ButtonType[] buttonTypes = new ButtonType[]{ButtonType.CUSTOM};
        // Only CUSTOM buttons in the "show_form" context are checked.
        List<ButtonWithAction> buttonWithActions = this.getButtonWithActions(buttonTypes, objId, dataId, "show_form", user, getButtonDto);
        if(Util.isEmpty(buttonWithActions)){
            return result;
        }
        for(ButtonWithAction buttonWithAction:buttonWithActions){
            Long buttonId = Util.getLongValue(buttonWithAction.getId());
            List<String> conditionDatas = new ArrayList<>();
            List<ButtonPermission> buttonPermissionList = this.getButtonPermissionList(buttonId,user, new TPSearchDto(OpenEnum.OPEN));
            // Permissions that fail the base-right check are skipped. Conditions from the ones
            // that pass are collected for a single check per button.
            for(ButtonPermission buttonPermission:buttonPermissionList){
                // dataId is converted to a long for each permission; the same value is passed to
                // the condition check below.
                SimpleBaseRight simpleBaseRight = this.getSimpleBaseRight(buttonPermission,user,Util.getLongValue(dataId));
                boolean hasBaseRight = baseRightUtil.checkSimpleBaseRight(simpleBaseRight);
                if(!hasBaseRight){
                    continue;
                }
                if(Util.isNotEmpty(buttonPermission.getCondition())){
                    conditionDatas.add(buttonPermission.getCondition().getRootdata());
                }
            }
            // The button is shown only when this check passes. With an empty list, the result
            // depends solely on this service.
            boolean hasConditionPermission = permissSpecificService.checkVFormSignalDataConditionPermission(conditionDatas,objId,Util.getLongValue(dataId),user);
            if(hasConditionPermission){
                result.add(buttonWithAction);
            }
        }
        return result;
    }

    public SimpleBaseRight getSimpleBaseRight(ButtonPermission permission,SimpleEmployee user,Long dataId){
        SimpleBaseRight simpleBaseRight = new SimpleBaseRight(permission.getRelation(), ButtonUtils.getOrgTypeByPermissionType(permission.getPermissionType()),
                Long.valueOf(Util.getLongValue(permission.getContent(),-1L)),user,permission.getContainExtra(),dataId,
                permission.getMaxShowlevel(), permission.getMinShowlevel(), permission.getJobLevel(),permission.getJobLevelText(),
                permission.getOrgVirtualType(), permission.getOrgVirtualTypeSpan(), permission.getRoleLevel());
        return simpleBaseRight;
    }

}
