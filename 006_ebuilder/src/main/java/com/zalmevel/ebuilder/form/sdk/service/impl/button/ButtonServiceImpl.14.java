package com.zalmevel.ebuilder.form.sdk.service.impl.button;

import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonActionMul;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonMul;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.utils.Base64Util;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonPermission;
import com.zalmevel.ebuilder.form.common.entity.permission.CodeType;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.OpenEnum;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.LanguageUtil;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonActionDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonPermissionDao;
import com.zalmevel.ebuilder.form.sdk.dto.GetButtonDto;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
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
import java.util.Optional;
import java.util.stream.Collectors;
import org.springframework.beans.BeanUtils;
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
    private ButtonPermissionDao buttonPermissionDao;
    @Autowired
    private ObjDao objDao;
    @Autowired
    @Qualifier(value = "PermissionServiceImpl")
    private PermissionService permissionService;
    @Autowired
    private ButtonActionUtil buttonActionUtil;

    @Autowired
    private MutilangSetHelper mutilangSetHelper;

    @Autowired
    private MutilangSetUtil mutilangSetUtil;

    /**
     * 按钮和按钮多语言处理
     *
     * @param buttonMul
     * @param button
     * @param employId
     */
    private void handleParamMulAndButtonMul(ButtonMul buttonMul, Button button, Long employId, String tenantKey) {
        // copyProperties runs first, so the name handling below overwrites whatever name was
        // copied from buttonMul.
        BeanUtils.copyProperties(buttonMul, button);
        Map<String, Object> nameMap = new HashMap<>();
        // The name is either a multilingual map or a plain value. For a map, nameAlias becomes the
        // stored name and nameAliasLabelId becomes the label id.
        if (buttonMul.getName() instanceof Map) {
            nameMap = (Map<String, Object>) buttonMul.getName();
            String name = Util.null2String(nameMap.get("nameAlias"));
            button.setName(name);
            button.setNameLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        } else {
            button.setName(Util.null2String(buttonMul.getName()));
        }
    }

    /**
     * 动作和动作多语言处理
     *
     * @param buttonActionMul
     * @param buttonAction
     */
    private void handleButtonActionMul(ButtonActionMul buttonActionMul, ButtonAction buttonAction) {
        BeanUtils.copyProperties(buttonActionMul, buttonAction);
        String ecode = buttonAction.getEcode();
        // A value encoded with the "b64_" prefix is decoded after the prefix is removed. Other
        // values are stored unchanged.
        if (Util.isNotEmpty(ecode) && ecode.startsWith("b64_")) {
            // ecode存在base64转码
            ecode = Base64Util.decode(ecode.replace("b64_", ""));
        }
        buttonAction.setEcode(ecode);
        Map<String, Object> nameMap = new HashMap<>();
        // Each text field (name, desc, confirm title, content, true and false labels) follows the
        // same rule: a map supplies nameAlias and nameAliasLabelId and is synced, while any other
        // value is stored as a string with null turned into empty.
        if (buttonActionMul.getName() instanceof Map) {
            nameMap = (Map<String, Object>) buttonActionMul.getName();
            String name = Util.null2String(nameMap.get("nameAlias"));
            buttonAction.setName(name);
            buttonAction.setActionNameLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        } else {
            buttonAction.setName(Util.null2String(buttonActionMul.getName()));
        }
        if (buttonActionMul.getDesc() instanceof Map) {
            // nameMap is reused for each field, so every branch reassigns it before it is read.
            nameMap = (Map<String, Object>) buttonActionMul.getDesc();
            String name = Util.null2String(nameMap.get("nameAlias"));
            buttonAction.setDesc(name);
            buttonAction.setInterfaceDescLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        } else {
            buttonAction.setDesc(Util.null2String(buttonActionMul.getDesc()));
        }
        if (buttonActionMul.getConfirmTitle() instanceof Map) {
            nameMap = (Map<String, Object>) buttonActionMul.getConfirmTitle();
            String name = Util.null2String(nameMap.get("nameAlias"));
            buttonAction.setConfirmTitle(name);
            buttonAction.setConfirmTitleLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        } else {
            buttonAction.setConfirmTitle(Util.null2String(buttonActionMul.getConfirmTitle()));
        }
        if (buttonActionMul.getConfirmContent() instanceof Map) {
            nameMap = (Map<String, Object>) buttonActionMul.getConfirmContent();
            String name = Util.null2String(nameMap.get("nameAlias"));
            buttonAction.setConfirmContent(name);
            buttonAction.setConfirmContentLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        } else {
            buttonAction.setConfirmContent(Util.null2String(buttonActionMul.getConfirmContent()));
        }
        if (buttonActionMul.getConfirmTrue() instanceof Map) {
            nameMap = (Map<String, Object>) buttonActionMul.getConfirmTrue();
            String name = Util.null2String(nameMap.get("nameAlias"));
            buttonAction.setConfirmTrue(name);
            buttonAction.setConfirmTrueLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        } else {
            buttonAction.setConfirmTrue(Util.null2String(buttonActionMul.getConfirmTrue()));
        }
        if (buttonActionMul.getConfirmFalse() instanceof Map) {
            nameMap = (Map<String, Object>) buttonActionMul.getConfirmFalse();
            String name = Util.null2String(nameMap.get("nameAlias"));
            buttonAction.setConfirmFalse(name);
            buttonAction.setConfirmFalseLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        } else {
            buttonAction.setConfirmFalse(Util.null2String(buttonActionMul.getConfirmFalse()));
        }
    }

    /**
     * 保存多语言并同步默认值
     *
     * @param tableDataid
     * @param nameMap
     * @param tableField
     * @param employeeId
     * @param tenantKey
     */
    private void handleMutilingset(Long tableDataid, Map<String, Object> nameMap, String tableField, Long employeeId, String tenantKey) {
        // The multilingual values are saved before the default value is synced from the same map.
        mutilangSetUtil.saveEBFormMultilingual(tableDataid, nameMap, tableField, employeeId, tenantKey);
        mutilangSetUtil.syncMultilangsetDefaultValue(nameMap);
    }

    /**
     * 获取listId和listName的映射
     *
     * @param objId
     * @return
     */
    @Override
    public Map<String, Object> getListIdToNameMap(Long objId, User user) {
        // Each list name is resolved through its multilingual entry, and the stored name is used
        // when no entry exists. Keys are list ids as strings, and a later list with the same id
        // overwrites an earlier one.
        List<com.zalmevel.ebuilder.form.common.entity.list.List> lists = objDao.getAllListByObjId(objId, user.getTenantKey(), null);
        Map<String, Object> listIdToName = new HashMap<>();
        for (com.zalmevel.ebuilder.form.common.entity.list.List list : lists) {
            Map<String, Object> listNameMap = mutilangSetUtil.getMultilingualNameMap(list.getName(), list.getId(), "ebdf_list.name", user.getEmployeeId(), user.getTenantKey());
            if (Util.isNotEmpty(listNameMap)) {
                listIdToName.put(StringUtils.toString(list.getId()), Util.null2String(listNameMap.get("nameAlias")));
            } else {
                listIdToName.put(StringUtils.toString(list.getId()), Util.null2String(list.getName()));
            }
        }
        return listIdToName;
    }

    /**
     * Maps a system button key to the list position it is shown in. It also acts as the allow-list
     * of system buttons that getFormButtons returns.
     */
    private static Map<String, Object> formSystemButton = new HashMap<>();

    static {
        // 集中按钮 '新建', 'rightTop'
        // 集中按钮 '删除', 'rightTopBatch'
        formSystemButton.put("tableAdd", "rightTop");
        formSystemButton.put("tableDelete", "rightTopBatch");
        formSystemButton.put("tableImp", "rightTopDropDown");
        formSystemButton.put("tableExp", "rightTopDropDown");
        // 集中按钮 '打印', 'rightTopBatch'
        formSystemButton.put("batchPrint", "rightTopBatch");
        // 集中按钮 '共享', 'rightTopBatch'
        formSystemButton.put("batchShare", "rightTopBatch");
        // 集中按钮 '复制', 'rightTopBatch'
        formSystemButton.put("batchAdd", "rightTopBatch");
        // 集中按钮 '编辑', 'rightTopBatch'
        // 集中按钮 '修改值', 'rightTopBatch'
        formSystemButton.put("batchEdit", "rightTopBatch");
        formSystemButton.put("batchEditValue", "rightTopBatch");
        // 每行 '关注', 'LineEndDropDown'
        // 每行 '取消关注', 'LineEndDropDown'
        // 集中按钮 '批量关注', 'rightTopBatch'
        // 集中按钮 '批量取消关注', 'rightTopBatch'
        // '我关注的', 'rightTopDropDown'
        formSystemButton.put("follow", "LineEndDropDown");
        formSystemButton.put("unfollow", "LineEndDropDown");
        formSystemButton.put("batchFollow", "rightTopBatch");
        formSystemButton.put("batchUnfollow", "rightTopBatch");
        formSystemButton.put("myFollows", "rightTopDropDown");
        // 集中按钮 '批量公共标签设置', 'rightTopBatch'
        // 集中按钮 '批量我的标签设置', 'rightTopBatch'
        formSystemButton.put("batchPubTags", "rightTopBatch");
        formSystemButton.put("batchMyTags", "rightTopBatch");
        // 每行“点赞”，“LineEndDropDown”
        // 每行“取消点赞”，“LineEndDropDown”
        formSystemButton.put("likeBtn", "LineEndDropDown");
        formSystemButton.put("disLikeBtn", "LineEndDropDown");
        // 集中按钮 '个性化配置', 'rightTopDropDown'
        formSystemButton.put("personalization", "rightTopDropDown");
    }

    /**
     * Entries are keyed per employee, object, view flag and language id and expire after 1800
     * seconds; writes to ebdf_button or ebdf_button_permission are declared as the tables that
     * affect this cache.
     */
    @WeaverCacheComInfo(
            cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).getButtons.getKey(#objId)",
            index = "{'getFormButtons:',#user?.employeeId?:'',#objId,#isView,T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}",
            tableNames = "ebdf_button,ebdf_button_permission",
            cacheModule = "EBUILDER_FORM",
            expireTime = 1800,
            depict = "列表组件获取表单按钮"
    )
    @Override
    public List<Map<String, Object>> getFormButtons(Long objId, boolean isView, SimpleEmployee user) {
        // The shortest overload always ignores the enable state; its cache index omits
        // ignoreEnable because it is fixed to true here.
        return getFormButtons(objId, isView, user, true);
    }


    @WeaverCacheComInfo(
            cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).getButtons.getKey(#objId)",
            index = "{'getFormButtons:',#user?.employeeId?:'',#objId,#isView,#ignoreEnable,T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}",
            tableNames = "ebdf_button,ebdf_button_permission",
            cacheModule = "EBUILDER_FORM",
            expireTime = 1800,
            depict = "列表组件获取表单按钮"
    )
    @Override
    public List<Map<String, Object>> getFormButtons(Long objId, boolean isView, SimpleEmployee user, boolean ignoreEnable) {
        // Delegates with GetButtonDto.noIgnore; the cache index of the full overload adds
        // getButtonDto.hashCode(), so the DTO's hashCode decides which cached entries are shared.
        return getFormButtons(objId, isView, user, ignoreEnable, GetButtonDto.noIgnore);
    }

    /***
     * 获取表单按钮
     * @param objId 表单id
     */
    @WeaverCacheComInfo(
            cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).getButtons.getKey(#objId)",
            index = "{'getFormButtons:',#user?.employeeId?:'',#objId,#isView,#ignoreEnable,#getButtonDto.hashCode(),T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}",
            tableNames = "ebdf_button,ebdf_button_permission",
            cacheModule = "EBUILDER_FORM",
            expireTime = 1800,
            depict = "列表组件获取表单按钮"
    )
    @Override
    public List<Map<String, Object>> getFormButtons(Long objId, boolean isView, SimpleEmployee user, boolean ignoreEnable, GetButtonDto getButtonDto) {
        List<Map<String, Object>> results = new ArrayList<>();
        List<Button> buttonList = buttonDao.getButtonList(objId, null, user.getTenantKey());
        if (CollectionUtils.isEmpty(buttonList)) {
            return new ArrayList<>();
        }
        // 过滤带第三方标记的按钮
        buttonList = buttonList.stream()
                .filter(button -> !Util.null2String(button.getThirdPartyFlag()).equals("1"))
                .collect(Collectors.toList());
        // System buttons survive only if their key is in formSystemButton; non-system buttons
        // always pass. A new system button key must be added to the static map or it disappears
        // from the list.
        buttonList = buttonList.stream()
                .filter(button -> !Util.null2String(button.getSystem()).equals("1") || formSystemButton.containsKey(button.getButtonKey())).collect(Collectors.toList());
        // The like and dislike buttons are filtered according to getButtonDto before the
        // permission checks.
        buttonList = dealLikeBtn(buttonList, getButtonDto);
        if (isView) {
            // 预览时删除没权限的按钮，只校验新建、导入、导出
            CodeType[] codeTypes = new CodeType[]{CodeType.obj, CodeType.data_imp_exp};
            Map<String, Boolean> rightMap = permissionService.checkSystemRightForList(user, objId, codeTypes);
            // A right missing from the returned map counts as denied, so tableAdd, tableExp and
            // tableImp are hidden unless the permission service reports them explicitly.
            boolean canCreate = rightMap.getOrDefault("canCreate", false);
            boolean canExp = rightMap.getOrDefault("canExp", false);
            boolean canImp = rightMap.getOrDefault("canImp", false);
            buttonList = buttonList.stream().filter(button -> {
                // Buttons without an id are dropped in preview, because their actions and
                // permissions are later matched by id.
                return (button.getId() != null) &&
                        (!Util.null2String(button.getButtonKey()).equals("tableAdd") || canCreate) &&         // 无新建权限则过滤
                        (!Util.null2String(button.getButtonKey()).equals("tableExp") || canExp) &&      // 无导出权限则过滤
                        (!Util.null2String(button.getButtonKey()).equals("tableImp") || canImp);        // 无导入权限则过滤
            }).collect(Collectors.toList());
        }
        //根据nameLabelId获取多语言信息
        Map<Long, String> i18nButtonName = mutilangSetHelper.getI18nButtonName(buttonList, user);
        //处理按钮名称的多语言取值
        for (Button button : buttonList) {
            String buttonName = button.getName();
            Long nameLabelId = button.getNameLabelId();
            // Only an internationalized label id replaces the stored name; otherwise the name
            // saved on the button is kept.
            if (hasBeenInternationalized(nameLabelId)) {
                buttonName = i18nButtonName.get(nameLabelId);
            }
            // 跳过不在映射表中的系统按钮
            if (Util.null2String(button.getSystem()).equals("1") && !formSystemButton.containsKey(button.getButtonKey())) continue;
            // System buttons are then translated by their key for the employee's language, which
            // takes precedence over the label lookup above.
            if (Util.equals(1, button.getSystem())) {
                int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());
                buttonName = LanguageUtil.transLanguageBtnName(button.getButtonKey(), buttonName, user.getTenantKey(), languageId);
            }
            button.setName(buttonName);
            Map<String, Object> buttonInfo = JSONUtil.convertBeanToMap(button);
            if (Util.null2String(button.getSystem()).equals("1")) {
                if ("tableExp".equals(button.getButtonKey())) {
                    // The export button is limited to the PC scope.
                    buttonInfo.put("scope", "PC");
                }
                // 补充系统按钮需要的显示位置
                buttonInfo.put("showPosition", Arrays.asList(formSystemButton.get(button.getButtonKey())));
            } else {
                buttonInfo.put("showPosition", "");
            }
            // 忽略启用状态
            if (ignoreEnable) {
                // Ignoring the enable state forces every button's enable value to 0 in the result.
                buttonInfo.put("enable", 0);
            }
            // enableLog is moved into a nested buttonCustomParm map rather than returned as a
            // top-level field.
            if (Util.isNotEmpty(buttonInfo.get("enableLog"))) {
                buttonInfo.put("buttonCustomParm", MapUtil.constructMap("enableLog", buttonInfo.get("enableLog")));
                buttonInfo.remove("enableLog");
            }
            results.add(buttonInfo);
        }

        // Returning early avoids querying actions and permissions with an empty id list.
        if (CollectionUtils.isEmpty(results)) {
            return results;
        }

        // 填充按钮动作
        List<Long> btnIds = results.stream().map(r -> Util.getLongValue(Util.null2String(r.get("id")))).collect(Collectors.toList());
        // openType stays 0 on every path; the ignoreEnable branch below does not change it.
        int openType = 0;
        List<ButtonAction> buttonActions = Optional.ofNullable(buttonActionDao.getByButtonIds(btnIds, user.getTenantKey()))
                .orElse(new ArrayList<>());
        if (!ignoreEnable) {
            openType = 0;
        }
        buttonActions = buttonActionUtil.handleButtonAction(buttonActions, -1L, user.getTenantKey(), openType, null, null, false, null);
        buttonActions = buttonActionUtil.handleActionList(buttonActions, user);
        List<ButtonActionMul> buttonActionMuls = buttonActionUtil.handleActionMul(buttonActions, Boolean.valueOf(false), user);
        boolean actionMul = Util.isNotEmpty(buttonActionMuls);
        // When the multilingual list is non-empty it replaces the plain actions entirely; only one
        // of the two maps is filled, so the lookup below must branch on the same flag.
        Map<Long, List<ButtonAction>> buttonActionMaps = actionMul ?
                new HashMap<>() :
                buttonActions.stream().collect(Collectors.groupingBy(ButtonAction::getButtonId));
        Map<Long, List<ButtonActionMul>> buttonActionMulMaps = actionMul ?
                buttonActionMuls.stream().collect(Collectors.groupingBy(ButtonActionMul::getButtonId)) :
                new HashMap<>();

        // 填充按钮权限
        List<ButtonPermission> buttonPermissions = Optional.ofNullable(buttonPermissionDao.getListByButtonIds(btnIds, user.getTenantKey(), new TPSearchDto(OpenEnum.OPEN)))
                .orElse(new ArrayList<>());
        // Permissions are post-processed for the current user before they are grouped by button
        // id.
        buttonPermissions = handleButtonPermission(buttonPermissions, user);
        Map<Long, List<ButtonPermission>> btnPermissionMaps = buttonPermissions.stream().collect(Collectors.groupingBy(ButtonPermission::getButtonId));

        // 填充按钮动作、按钮权限
        for (Map<String, Object> result : results) {
            // Buttons with no actions still receive an empty "actions" list, because missing
            // groups fall back to an empty list before conversion.
            Long btnId = Util.getLongValue(Util.null2String(result.get("id")));
            Object actions = actionMul ?
                    BaseEntityUtil.batchConvertBeanToMap(Optional.ofNullable(buttonActionMulMaps.get(btnId)).orElse(new ArrayList<>())) :
                    BaseEntityUtil.batchConvertBeanToMap(Optional.ofNullable(buttonActionMaps.get(btnId)).orElse(new ArrayList<>()));
            if (Objects.nonNull(actions)) {
                result.put("actions", actions);
            }
            List<ButtonPermission> btnPermissions = btnPermissionMaps.get(btnId);
            // The "permissions" key is set only when the button has at least one permission row,
            // so callers must handle its absence.
            if (Objects.nonNull(btnPermissions)) {
                result.put("permissions", BaseEntityUtil.batchConvertBeanToMap(btnPermissions));
            }
        }

        return results;
    }

}
