package com.zalmevel.ebuilder.form.sdk.service.impl.button;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.elog.annotation.Elog;
import com.zalmevel.common.elog.annotation.ElogPrimaryBean;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonMul;
import com.zalmevel.ebuilder.form.base.entity.button.EbuilderButtonListVoMul;
import com.zalmevel.ebuilder.form.base.entity.button.SaveOrUpdateParam;
import com.zalmevel.ebuilder.form.base.entity.button.SaveOrUpdateParamMul;
import com.zalmevel.ebuilder.form.base.nList.util.NListUtil;
import com.zalmevel.ebuilder.form.base.request.condition.ConditionEditorDelBsRequest;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.plugin.condition.ConditionEditorService;
import com.zalmevel.ebuilder.form.base.utils.obj.MoveObjUtil;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditor;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditorBsRequest;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;
import com.zalmevel.ebuilder.form.esb.dao.EsbScenePositionDao;
import com.zalmevel.ebuilder.form.esb.dao.po.ButtonEsbListPO;
import com.zalmevel.ebuilder.form.esb.service.EsbListService;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonActionDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonPermissionDao;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonLogUtil;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonUtil;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonUtils;
import com.zalmevel.ebuilder.form.thirdparty.ThirdPartyLog;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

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
    private ConditionEditorService conditionEditorService;
    @Autowired
    private ButtonLogUtil logUtil;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private EbCache baseCache;
    @Autowired
    private EsbScenePositionDao esbScenePositionDao;
    @Autowired
    private EsbListService esbListService;
    @Autowired
    private MoveObjUtil moveObjUtil;
    @Autowired
    private NListUtil nListUtil;
    @Autowired
    private ButtonUtil buttonUtil;

    /**
     * Builds the log snapshot of a button's enabled state for the audit log; only the value "1"
     * counts as enabled, anything else, including null, shows as "no".
     */
    public Map<String, Object> getButton(Button button) {
        Map<String, Object> apidatas = new HashMap<>();
        Map<String, Object> button4log = new HashMap<>();
        User user = UserContext.getCurrentUser();
        String tenantKey = user.getTenantKey();
        int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());
        Long id = button.getId();

        button4log = buttonDao.getButtonById(id + "", tenantKey);

        // 填充日志内容
        LoggerContext loggerContext = ElogUtils.currentElogContext();
        if (loggerContext != null) {
            // The log target is the owning object id, not the button id, so entries group under
            // the object.
            loggerContext.setTargetId(button4log.get("obj_id") + "");
            loggerContext.setTargetName(logUtil.getNames(id + "", "Button"));
        }

        String enable = Util.null2String(button4log.get("enable"));

        apidatas.put("启用",
                "1".equals(enable) ? SystemEnv.getHtmlLabelName(62694L, languageId, tenantKey, "是"): SystemEnv.getHtmlLabelName(56273L, languageId, tenantKey, "否"));

        return apidatas;
    }

    @Override
    public EbuilderButtonListVoMul updateOrder(Long sourceId, Long targetId, User user, Long objId, String searchVal, Integer current, Integer pageSize, String module) {
        String tenantKey = user.getTenantKey();
        Long userId = user.getEmployeeId();
        int languageId = I18nLanguageUtil.getLangId(userId);

        // 如果拖拽前后的顺序没变，无需排序
        if (sourceId.equals(targetId)) {
            // Same source and target means no reorder; the current page is returned with page 1
            // and 20 rows as defaults, and an empty module.
            return getButtonList(objId, StringUtils.toString(searchVal), user, (Integer) Util.emptyOr(current, 1), (Integer) Util.emptyOr(pageSize, 20), "");
        }

        List<Long> idList = new ArrayList<Long>();
        idList.add(sourceId);
        idList.add(targetId);

        List<Button> buttons = buttonDao.getButtonsByIds(idList, tenantKey);
        // Both ids must resolve for this tenant; a missing or duplicate id gives a size other than
        // two and stops the reorder before any order is changed.
        if (buttons.size() != 2) {
            throw new AppException(SystemEnv.getHtmlLabelName(55836L, languageId, tenantKey, "排序失败，获取源按钮和目标按钮失败！"));
        }

        Button sourceBtn = new Button();
        Button targetBtn = new Button();
        for (Button btn : buttons) {
            if (btn.getId().equals(sourceId)) {
                sourceBtn = btn;
            } else if (btn.getId().equals(targetId)) {
                targetBtn = btn;
            }
        }

        // Drag reorder within the button's object: when the source sits below the target (larger
        // order), the rows between move one way; when above, the other. The equal-order branch
        // first pushes the target one step earlier (order minus one) so the source can take the
        // target's old number without a tie, e.g. both at 5: target becomes 4, source becomes 5.
        if (sourceBtn.getShowOrder() > targetBtn.getShowOrder()) {
            buttonDao.updateShowOrderUp(sourceBtn.getObjId(), tenantKey, sourceBtn.getShowOrder(), targetBtn.getShowOrder());
        } else if (sourceBtn.getShowOrder() < targetBtn.getShowOrder()) {
            buttonDao.updateShowOrderDown(sourceBtn.getObjId(), tenantKey, sourceBtn.getShowOrder(), targetBtn.getShowOrder());
        } else if (sourceBtn.getShowOrder().equals(targetBtn.getShowOrder())) {
            int newOrder = targetBtn.getShowOrder() - 1;
            buttonDao.updateBtnOrderById(newOrder, tenantKey, targetBtn.getId());
        }

        // The source always takes the target's order number, read before any of the DAO shifts
        // above, so this relies on targetBtn still holding the pre-move value.
        sourceBtn.setShowOrder(targetBtn.getShowOrder());

        buttonDao.updateById(sourceBtn);

        //“跟进”按钮与其他按钮互换时，所有“跟进”按钮同步为同一排序号
        if ((ButtonType.FOLLOW.toString().equalsIgnoreCase(sourceBtn.getButtonType()) || ButtonType.FOLLOW.toString()
                .equalsIgnoreCase(targetBtn.getButtonType())) && !(ButtonType.FOLLOW.toString()
                .equalsIgnoreCase(sourceBtn.getButtonType()) && ButtonType.FOLLOW.toString()
                .equalsIgnoreCase(targetBtn.getButtonType()))) {
            Button followButton;
            if (ButtonType.FOLLOW.toString().equalsIgnoreCase(sourceBtn.getButtonType())) {
                followButton = sourceBtn;
            } else {
                followButton = targetBtn;
            }
            List<Button> followButtons = buttonDao.getButtonsByButtonType(objId, ButtonType.FOLLOW.toString(), tenantKey);
            // With a single follow button there is nothing to align, so the bulk update is
            // skipped.
            if (followButtons.size() > 1) {
                Integer showOrder = followButton.getShowOrder();
                List<Long> ids = followButtons.stream().map(BaseEntity::getId).collect(Collectors.toList());
                buttonDao.updateShowOrderByIds(objId, ids, showOrder, tenantKey);
            }
        }

        //“置顶”按钮与其他按钮互换时，所有“置顶”按钮同步为同一排序号
        if ((ButtonType.SETTOP.toString().equalsIgnoreCase(sourceBtn.getButtonType()) || ButtonType.SETTOP.toString()
                .equalsIgnoreCase(targetBtn.getButtonType())) && !(ButtonType.SETTOP.toString()
                .equalsIgnoreCase(sourceBtn.getButtonType()) && ButtonType.SETTOP.toString()
                .equalsIgnoreCase(targetBtn.getButtonType()))) {
            Button followButton;
            if (ButtonType.SETTOP.toString().equalsIgnoreCase(sourceBtn.getButtonType())) {
                followButton = sourceBtn;
            } else {
                followButton = targetBtn;
            }
            List<Button> followButtons = buttonDao.getButtonsByButtonType(objId, ButtonType.SETTOP.toString(), tenantKey);
            if (followButtons.size() > 1) {
                Integer showOrder = followButton.getShowOrder();
                List<Long> ids = followButtons.stream().map(BaseEntity::getId).collect(Collectors.toList());
                buttonDao.updateShowOrderByIds(objId, ids, showOrder, tenantKey);
            }
        }
        if ((ButtonType.TODOBTN.getName().equalsIgnoreCase(Util.null2String(sourceBtn.getButtonType())) || ButtonType.TODOBTN
                .getName().equalsIgnoreCase(Util.null2String(targetBtn.getButtonType()))) && !(ButtonType.TODOBTN.toString()
                .equalsIgnoreCase(sourceBtn.getButtonType()) && ButtonType.TODOBTN.toString()
                .equalsIgnoreCase(targetBtn.getButtonType()))) {
            Button todoButton;
            if (ButtonType.TODOBTN.toString().equalsIgnoreCase(sourceBtn.getButtonType())) {
                todoButton = sourceBtn;
            } else {
                todoButton = targetBtn;
            }
            List<Button> todoButtons = buttonDao.getButtonsByButtonType(objId, ButtonType.TODOBTN.getName(), tenantKey);
            if (Util.isNotEmpty(todoButtons)) {
                Integer showOrder = todoButton.getShowOrder();
                List<Long> ids = todoButtons.stream().map(BaseEntity::getId).collect(Collectors.toList());
                buttonDao.updateShowOrderByIds(objId, ids, showOrder, tenantKey);
            }
        }

        // Per-list button permission caches are cleared for every list of the object before the
        // early return below, so they are dropped even when objId is empty.
        List<com.zalmevel.ebuilder.form.common.entity.list.List> lists = objDao.getAllListByObjId(objId, tenantKey, 0);
        for (com.zalmevel.ebuilder.form.common.entity.list.List list : lists) {
            baseCache.del("BUTTON_RIGHT_FOR_LIST" + StringUtils.toString(list.getId()));
        }

        // An empty objId skips the full cache flush and returns no list.
        if (Util.isEmpty(objId)) {
            return null;
        }

        flushButtonCache(objId, tenantKey);

        return getButtonList(objId, StringUtils.toString(searchVal), user, (Integer) Util.emptyOr(current, 1), (Integer) Util.emptyOr(pageSize, 20), module);
    }

    /**
     * Returns the raw source and target rows, in whatever order the DAO gives, for order logging.
     */
    public Map<String, Object> getOrder(Long sourceId, Long targetId) {
        Map<String, Object> apidatas = new HashMap<>();
        User user = UserContext.getCurrentUser();
        String tenantKey = user.getTenantKey();

        List<Long> idList = new ArrayList<Long>();
        idList.add(sourceId);
        idList.add(targetId);

        apidatas.put("orders", buttonDao.getButtonsByIds(idList, tenantKey));
        return apidatas;
    }

    /**
     * 保存或更新按钮
     *
     * @param saveOrUpdateParam
     */
    @Override
    @Elog(module = "form", function = "button", operateType = "2", operateTypeName = "219614", infoMethod = "getButtonForUpdate", groupid = "Button", groupName = "219613")
    public ButtonMul saveOrUpdate(@ElogPrimaryBean SaveOrUpdateParamMul saveOrUpdateParam, User user) {
        // The cache is flushed only after the save returns, so readers never see the cache
        // refilled from pre-save data by this call.
        ButtonMul buttonMul = buttonUtil.saveOrUpdateButton(saveOrUpdateParam, user);
        // 删除缓存
        flushButtonCache(buttonMul.getObjId(), user.getTenantKey());
        return buttonMul;
    }

    /**
     * Log settings may carry the message either as a plain string or as a multilanguage map with
     * an alias and label id; only the map form updates the label id and syncs translations.
     */
    private void handleLogMessageMul(Object logMessage, Button button, User user) {
        if (logMessage instanceof Map) {
            Map<String, Object> logMap = (Map<String, Object>) logMessage;

            // 校验message是多语言还是字符串
            Object message = logMap.get("message");
            if (message instanceof Map) {
                Map<String, Object> messageMap = (Map<String, Object>) message;
                button.setLogMessage(Util.null2String(messageMap.get("nameAlias")));
                button.setLogLabelId(Util.getLongValue(Util.null2String(messageMap.get("nameAliasLabelId"))));
                syncMultilangsetValue(messageMap);
            } else {
                button.setLogMessage(Util.null2String(message));
            }

            // enableLog is always overwritten when a map is given, even if the key is absent.
            button.setEnableLog(Util.getIntValue(logMap.get("enableLog")));
        }
    }

    @Override
    public Button saveOrUpdate(SaveOrUpdateParam saveOrUpdateParam, User user) {
        return null;
    }

    /**
     * 保存批量操作条件
     *
     * @param button 按钮实体
     * @return 返回条件ID
     */
    public Long saveBathOperateCondition(Button button, SimpleEmployee user) {
        ConditionEditorBsRequest condition = button.getCondition();
        Long buttonId = button.getId();
        if (Objects.nonNull(condition) && Objects.nonNull(condition.getRootdata())) {
            condition.setModuleId(buttonId);
            condition.setType("buttonBatchOperate");
            // Only positive ids are kept, so the service updates an existing condition rather than
            // inserting.
            if (Util.getLongValue(condition.getId(), -1L) > 0) {
                condition.setId(condition.getId());
            }
            ConditionEditor conditionEditor = conditionEditorService.saveOrUpdate(condition, user);
            return conditionEditor.getId();
        } else {
            // 条件为空时删除已有的条件
            Long oldConditionId = button.getConditionId();
            if (oldConditionId != null && oldConditionId > 0) {
                //删除旧的条件表达式
                ConditionEditorDelBsRequest conditionDelTemp = new ConditionEditorDelBsRequest();
                conditionDelTemp.setModuleId(buttonId);
                conditionDelTemp.setConditionId(oldConditionId);
                conditionEditorService.delete(conditionDelTemp, user);
            }
        }
        return 0L;
    }

    /**
     * Supplies the before-state for the save log; a new button (null or zero id) yields an empty
     * map, so only updates record old name, position and enabled flag.
     */
    public Map<String, Object> getButtonForUpdate(SaveOrUpdateParam saveOrUpdateParam) {
        Map<String, Object> apidatas = new HashMap<>();
        ButtonUtils buttonUtils = new ButtonUtils();
        Button button4log = new Button();

        User user = UserContext.getCurrentUser();
        int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());
        String tenantKey = user.getTenantKey();
        Button button = saveOrUpdateParam.getButton();

        Long id = button.getId();

        // 填充日志内容
        LoggerContext loggerContext = ElogUtils.currentElogContext();
        if (loggerContext != null) {
            loggerContext.setTargetId(button.getObjId() + "");
            loggerContext.setTargetName(logUtil.getNames(id + "", "Button"));
        }

        if (null != id && id != 0) {
            button4log = buttonDao.selectButtonById(id + "", tenantKey);

            apidatas.put("按钮名称", Util.null2String(button4log.getName()));

            apidatas.put(SystemEnv.getHtmlLabelName(190228L, "显示位置"),
                    getShowPosition(button4log, tenantKey));
            String enable = Util.null2String(button4log.getEnable());
            apidatas.put("启用",
                    "1".equals(enable) ? SystemEnv.getHtmlLabelName(62694L, languageId, tenantKey, "是"): SystemEnv.getHtmlLabelName(56273L, languageId, tenantKey, "否"));
        }
        return apidatas;
    }

    @Override
    public void delete(Long buttonId, User user) {
        delete(buttonId, user, false);
    }



    @Override
    @Transactional(rollbackFor = Exception.class)
    @Elog(module = "form", function = "button", operateType = "3", operateTypeName = "删除按钮数据", groupid = "Button", groupName = "按钮")
    public void delete(Long buttonId, User user, Boolean isThirdParty) {
        Button button = new Button();
        List<Long> ids = new ArrayList<>();
        ids.add(buttonId);
        List buttonList = buttonDao.getButtonsByIds(ids, user.getTenantKey());
        if (buttonList.size() > 0) {
            button = (Button) buttonDao.getButtonsByIds(ids, user.getTenantKey()).get(0);
        }

        // 填充日志内容
        LoggerContext loggerContext = ElogUtils.currentElogContext();
        if (loggerContext != null) {
            loggerContext.setTargetId(button.getObjId() + "");
            loggerContext.setTargetName(logUtil.getNames(buttonId + "", "Button", user));

            // Third-party deletions are logged under a separate group id so they can be told apart
            // from user deletions.
            if (isThirdParty) {
                loggerContext.setGroupId("Button_tpa");
            }

            ThirdPartyLog thirdPartyLog = new ThirdPartyLog(buttonId);
            loggerContext.setCustomInfo(thirdPartyLog);
        }

        // The button row goes first, then its actions; the ESB list update below finds its rows
        // through a subquery on the action table, so it depends on the action rows still matching
        // button_id and action_type 'esb' after deleteByButtonId.
        buttonDao.delete(buttonId);
        buttonActionDao.deleteByButtonId(user.getTenantKey(), buttonId);

        List<String> buttonIds = new ArrayList<>();
        buttonIds.add(Util.null2String(buttonId));
        moveObjUtil.removeRedundantData(buttonIds, (SimpleEmployee) user);

        //删除网关上报场景下按钮定位
        esbScenePositionDao.deleteByButtonId(button.getId(), user.getTenantKey());
        //删除网关场景了
        StringBuilder deleteAction = new StringBuilder("select id from ebdf_button_action where button_id =");
        deleteAction.append(buttonId);
        deleteAction.append(" and action_type='esb' ");
        deleteAction.append(" and tenant_key='").append(user.getTenantKey()).append("'");
        UpdateWrapper<ButtonEsbListPO> uw = new UpdateWrapper<>();
        // ESB list entries are soft-deleted: only live rows (delete type 0) of this tenant are
        // marked 1 and stamped with the update time.
        uw.lambda()
                .eq(BaseEntity::getTenantKey, user.getTenantKey())
                .eq(BaseEntity::getDeleteType, 0)
                .inSql(ButtonEsbListPO::getActionId, deleteAction.toString())
                .set(BaseEntity::getDeleteType, 1)
                .set(BaseEntity::getUpdateTime, DateUtils.getCurrentTimestamp());
        esbListService.update(uw);

        buttonPermissionDao.deleteByButtonId(user.getTenantKey(), buttonId);
        // The cache flush is last so no cache is rebuilt from rows this method is about to remove.
        flushButtonCache(button.getObjId(), user.getTenantKey());
    }

    @Override
    public void flushButtonCache(Long objId, String tenantKey) {
        // Passes null here where updateOrder passes 0 to the same lookup, so the two may return
        // different list sets.
        List<com.zalmevel.ebuilder.form.common.entity.list.List> lists = objDao.getAllListByObjId(objId, tenantKey, null);
        baseCache.del(CacheKeyPrefixEnum.listFilterSetDao.getKey(objId));
        baseCache.del(CacheKeyPrefixEnum.listFilterDaoForObj.getKey(objId));
        for (com.zalmevel.ebuilder.form.common.entity.list.List list : lists) {
            baseCache.del("BUTTON_RIGHT_FOR_LIST" + StringUtils.toString(list.getId()));
            baseCache.del(CacheKeyPrefixEnum.getListSearchCriteriasUs.getKey(list.getId()));
            baseCache.del(CacheKeyPrefixEnum.showFilters.getKey(list.getId()));
            baseCache.del(CacheKeyPrefixEnum.listFieldDao.getKey(list.getId()));
            baseCache.del(CacheKeyPrefixEnum.listFilterDao.getKey(list.getId()));
            baseCache.del(CacheKeyPrefixEnum.hasListPersonalTabs.getKey(list.getId()));
            baseCache.del(CacheKeyPrefixEnum.listDao.getKey(list.getId()));

        }
        baseCache.del(CacheKeyPrefixEnum.getMainFieldsByObjId.getKey(objId));
        baseCache.del(CacheKeyPrefixEnum.getButtons.getKey(objId));
        baseCache.del(CacheKeyPrefixEnum.NlistButton.getKey(objId));
        if (Util.isNotEmpty(lists)) {
            List<Long> listIds = lists.stream().map(e -> e.getId()).collect(Collectors.toList());
            // A bare employee carrying only the tenant key is built, since the flush helpers take
            // a user but need only the tenant here.
            SimpleEmployee user = new SimpleEmployee();
            user.setTenantKey(tenantKey);
            nListUtil.flushGeneralConfigCache(listIds, user);
            nListUtil.flushPageVersion(listIds, user);
        }
    }
}
