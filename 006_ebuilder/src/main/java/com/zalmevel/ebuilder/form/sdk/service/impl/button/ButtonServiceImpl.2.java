package com.zalmevel.ebuilder.form.sdk.service.impl.button;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.google.common.collect.Lists;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.elog.annotation.Elog;
import com.zalmevel.common.elog.annotation.ElogPrimaryBean;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.plugin.condition.ConditionEditorDao;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonMul;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.ReadStateHelper;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.base.utils.obj.ObjUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.enums.ButtonListShowType;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditor;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditorBsRequest;
import com.zalmevel.ebuilder.form.common.enums.ModuleEnum;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.LanguageUtil;
import com.zalmevel.ebuilder.form.common.utils.ModuleUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonFilterShowType;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonFsTpaDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.EbdfListDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.po.ButtonPO;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonLogUtil;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonUtil;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.thirdparty.ThirdPartyLog;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@AopClass
public class ButtonServiceImpl implements ButtonService, MultilangSetService {

    @Autowired
    private ButtonDao buttonDao;
    @Autowired
    private ConditionEditorDao conditionEditorDao;
    @Autowired
    private ButtonLogUtil logUtil;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private EbdfListDao ebdfListDao;
    @Autowired
    private ReadStateHelper readStateHelper;
    @Autowired
    private ButtonFsTpaDao buttonFsTpaDao;

    @Autowired
    private MutilangSetHelper mutilangSetHelper;
    @Autowired
    private EbuilderFlowForFormRPCService formRPCService;
    @Autowired
    private EbCommonListUtil ebCommonlistUtil;

    @Autowired
    private ButtonUtil buttonUtil;

    private static final Logger log = LoggerFactory.getLogger(ButtonServiceImpl.class);

    /**
     * Results are cached per object id for 30 minutes. The index separates entries by tenant,
     * search name, page, page size, show type, onlySystem flag and current language, so changing
     * any of these reads a different entry. The cache is tied to the ebdf_button table.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).getButtons.getKey(#obj.id)",
            index = "{'getButtonListForConfig',#obj.id,#user?.tenantKey?:'',#name," +
                    "#current,#pageSize,#buttonListShowType.name," +
                    "#onlySystem," +
                    "T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}",
            tableNames = "ebdf_button", expireTime = 30 * 60, cacheModule = "EBUILDER_FORM", depict = "获取按钮列表")
    private List<Button> getButtonListForConfig(Page<Map<String, Object>> page, Obj obj, String name, User user, Integer current, Integer pageSize,
                                                ButtonListShowType buttonListShowType,
                                                Boolean onlySystem) {
        // Collects the button keys passed to the DAO queries as the keys to grey out. Each check
        // below only adds to this list and never removes from it.
        List<String> buttonKeyList = new ArrayList<>();
        String tenantKey = user.getTenantKey();

        QueryWrapper<ButtonPO> qw = new QueryWrapper<>();
        qw.lambda()
                .select(ButtonPO::getId, ButtonPO::getShowOrder)
                .eq(ButtonPO::getObjId, obj.getId())
                .eq(BaseEntity::getDeleteType, 0)
                .eq(BaseEntity::getTenantKey, tenantKey)
                .orderByAsc(ButtonPO::getShowOrder);
        List<ButtonPO> buttons = buttonDao.selectList(qw);
        // Looks for a repeated show order among this object's live buttons. Buttons with an empty
        // show order are skipped, and the scan stops at the first repeat.
        Set<Integer> showOrderSet = new HashSet<>();
        boolean hasDuplicateShowOrder = false;
        for (ButtonPO button : buttons) {
            if (!Util.isNotEmpty(button.getShowOrder()))
                continue;
            Integer showOrder = button.getShowOrder();
            if (showOrderSet.contains(showOrder)) {
                hasDuplicateShowOrder = true;
                break;
            }
            showOrderSet.add(showOrder);
        }
        if (hasDuplicateShowOrder) {
            // 展示顺序存在重复时，按当前顺序从1000开始重新编号
            for (int i = 0; i < buttons.size(); i++) {
                ButtonPO button = buttons.get(i);
                button.setShowOrder(i + 1000);
            }
            // Only id and show order were selected, so the copied Button beans carry just those
            // two fields into the batch update.
            List<Button> buttonList = BaseEntityUtil.copyBean(buttons, Button.class);
            buttonDao.batchUpdateButtons(buttonList);
        }

        /**
         * 判断标签模块是否可用，不可用的情况下，把标签按钮置灰
         */
        boolean isServerRegistered = ModuleUtil.checkDisplayModuleLocal("tag", user.getTenantKey());
        if (!isServerRegistered) {
            buttonKeyList.add("batchMyTags");
            buttonKeyList.add("batchPubTags");
        }

        /**
         * 判断即时沟通模块是否可用，不可用的情况下，把转发按钮置灰
         */
        boolean enableIMMoudle = ModuleUtil.checkDisplayModuleLocal(ModuleEnum.im, user.getTenantKey());
        if (!enableIMMoudle) {
            buttonKeyList.add("mattersForward");
        }


        /**
         * 判断待办模块是否可用，不可用的情况下，把“待办”，“批量转待办”按钮置灰
         */
        boolean enableTodoModule = ModuleUtil.checkDisplayModuleLocal(ModuleEnum.wait, tenantKey);
        if (!enableTodoModule) {
            buttonKeyList.add("todoBtn");
            buttonKeyList.add("todoListBtn");
        }

        /**
         * 判断批量模块是否可用，不可用的情况下，把“导入”，“导出”按钮置灰
         */
        boolean enableEbatchModule = ModuleUtil.checkDisplayModuleLocal(ModuleEnum.ebatch, user.getTenantKey());
        if (!enableEbatchModule) {
            buttonKeyList.add("tableExp");
            buttonKeyList.add("tableImp");
        }

        /**
         * 判断列表视图是否包含条件视图，不包含的话，把“置顶”，“取消置顶”按钮置灰
         */
        List<com.zalmevel.ebuilder.form.common.entity.list.List> lists = ebdfListDao.findListByCondition(obj.getId());
        // With no list view for this object, the pin and unpin buttons are greyed out.
        if (CollectionUtils.isEmpty(lists)) {
            //不存在条件视图 置灰置顶相关按钮
            List<String> buttonKeys = Lists.newArrayList("setTop", "cancelSetTop");
            buttonKeyList.add("setTop");
            buttonKeyList.add("cancelSetTop");
        }

        /**
         * 判断已阅已办模块是否开启条件视图，未开启的话，把“阅办状态”，“批量转阅办状态”按钮置灰
         */
        boolean existOpenReadStateList = readStateHelper.existOpenReadStateList(obj.getId(), tenantKey);
        if (!existOpenReadStateList) {
            List<String> readStateButtonKeys = Lists.newArrayList("markReadState", "batchMarkReadState");
            buttonKeyList.add("markReadState");
            buttonKeyList.add("batchMarkReadState");
        }

        // True when following is turned off for this object. Following counts as off when
        // enable_follow is empty or 0, or when the third-party setting has enable_follow 0.
        boolean flag = false;
        boolean enableMyModule = ModuleUtil.checkDisplayModuleLocal(ModuleEnum.watch, tenantKey);

        if (enableMyModule) {
            //  是否支持关注 0：不支持; 其他：支持
            Integer enableFollow = obj.getEnableFollow();
            // 逻辑反过来，当enable_follow为0的时候，关注按钮状态才为disable
            if (Util.isEmpty(enableFollow) || enableFollow == 0)
                flag = true;

            // 获取是否支持关注项目/流程的开启关闭
            if (!buttonListShowType.getDesc().equalsIgnoreCase("normal")) {
                Map<String, Object> tpaFollowInfo = buttonFsTpaDao.getTpaFollowInfo(obj.getId(), user.getTenantKey());

                if (Util.isNotEmpty(tpaFollowInfo)) {
                    int tpaEnableFollow = Util.getIntValue(Util.null2String(tpaFollowInfo.get("enable_follow")));

                    if (tpaEnableFollow == 0)
                        flag = true;
                }
            }
        }

        // The follow buttons are also greyed out whenever the watch module is unavailable,
        // whatever the object setting is.
        if (flag || !enableMyModule) {
            ArrayList<String> followButtons = Lists.newArrayList("follow", "unfollow", "batchFollow", "batchUnfollow", "myFollows");
            buttonKeyList.addAll(followButtons);
        }

        int enableLike = objDao.getEnableLike(obj.getId(), tenantKey);
        boolean likeFlag = false;
        // A like setting of 0 greys out both like buttons. In non-normal show types, a third-party
        // enable_like of 0 does the same.
        if (enableLike == 0) {
            // 不支持点赞;
            likeFlag = true;
        }

        if (!buttonListShowType.getDesc().equalsIgnoreCase("normal")) {

            // 获取是否支持点赞的开启关闭
            Map<String, Object> tpaLikeInfo = buttonFsTpaDao.getTpaLikeInfo(obj.getId(), user.getTenantKey());

            if (Util.isNotEmpty(tpaLikeInfo)) {
                int tpaEnableLike = Util.getIntValue(Util.null2String(tpaLikeInfo.get("enable_like")));

                if (tpaEnableLike == 0)
                    likeFlag = true;
            }
        }

        if (likeFlag) {
            buttonKeyList.add("likeBtn");
            buttonKeyList.add("disLikeBtn");
        }

        // 已关联的流程运维卡片
        if (!ebCommonlistUtil.getAssociatedApproval((SimpleEmployee) user, Util.getLongValue(obj.getFormId()), false) || !formRPCService.checkIsFlowCard((SimpleEmployee) user)) {
            buttonKeyList.add("viewWorkflow");
        }

        // 批量编辑
        buttonKeyList.add("batchEdit");
        buttonKeyList.add("initializeColumnWidth");

        List<Button> buttonList = new ArrayList<>();
        ButtonListShowType dataFilterType = ButtonListShowType.Normal;
        Integer allowSet = null;

        // ThirdBack sets allowSet to 1 and goes straight to the fallback query. ThirdBefore on an
        // object with thirdPartyFlag 1 filters by ThirdBefore with allowSet left null. Any other
        // ThirdBefore object runs the configuration query with allowSet 1. All remaining types use
        // the Normal filter.
        switch (buttonListShowType) {
            case ThirdBack: // 查询第三方负责数据
                allowSet = 1;
                break;
            case ThirdBefore: // 查询本系统负责数据
                if (Util.equals(obj.getThirdPartyFlag(), 1)) {
                    dataFilterType = ButtonListShowType.ThirdBefore;
                    break;
                }
                allowSet = 1;
                // The name becomes a LIKE pattern, and an empty name means no name filter. The
                // offset is (current - 1) * pageSize, so page 3 with a size of 20 starts at row
                // 40; current is expected to be at least 1.
                buttonList = buttonDao.getButtonListForConfig(page, obj.getId(), StringUtils.isEmpty(name) ? null : "%" + name + "%", tenantKey, buttonKeyList, (current - 1) * pageSize, pageSize, allowSet);
                break;
            default:
                break;
        }

        // An empty result from the switch, including the ThirdBefore query returning nothing,
        // falls back to the query without third-party data.
        if (Util.isEmpty(buttonList)) {
            buttonList = buttonDao.getButtonListNoThirdParty(page, obj.getId(), StringUtils.isEmpty(name) ? null : "%" + name + "%", tenantKey, buttonKeyList, (current - 1) * pageSize, pageSize, allowSet, dataFilterType.name(), onlySystem);
        }
        return buttonList;

    }

    /**
     * Appends one ButtonMul per button to the caller's list. A name or tip is replaced only when
     * its label id counts as internationalized; otherwise the copied values are kept.
     */
    @Override
    public void setButtonNameMul(List<Button> buttonList, List<ButtonMul> buttonMulList, User user) {
        Map<Long, String> i18nButtonName = mutilangSetHelper.getI18nButtonName(buttonList, (SimpleEmployee) user);
        buttonList.forEach(button -> {
            ButtonMul buttonMul = new ButtonMul();
            BeanUtils.copyProperties(button, buttonMul);
            if (hasBeenInternationalized(button.getNameLabelId())) {
                buttonMul.setName(packingMultilangsetMap(i18nButtonName.get(button.getNameLabelId()), button.getNameLabelId()));
            }
            if (hasBeenInternationalized(button.getTipsMessageLabelId())) {
                String tips = replaceMultilangsetData(button.getTipsMessage(), "", user.getEmployeeId(),
                        user.getTenantKey(), button.getTipsMessageLabelId());
                buttonMul.setTipsMessage(tips);
            }
            buttonMulList.add(buttonMul);
        });
    }

    /**
     * Modifies the given buttons in place and returns the same list.
     */
    @Override
    public List<Button> setOtherProperties(Obj obj, User user, List<Button> buttonList) {
        String tenantKey = user.getTenantKey();
        Long userId = user.getEmployeeId();
        int languageId = I18nLanguageUtil.getLangId(userId);
        //标识码
        Long objCode = obj.getId();
        TPSearchDto tpSearchDto = new TPSearchDto(obj.getThirdPartyFlag());
        for (Button btn : buttonList) {
            //按钮类型国际化
            btn.setButtonTypeSpan(LanguageUtil.transLanguageButtonTypeSpan(btn.getSystem(), tenantKey, languageId));

            // 处理按钮的名称、禁用/启用、显示/隐藏
            //按钮逻辑处理，关注动态处理显示/隐藏，启用/禁用
            dealWithBtn(btn, user.getTenantKey(), tpSearchDto);

            //系统按钮名称国际化
            if (btn.getSystem() == 1) {
                btn.setName(LanguageUtil.transLanguageBtnName(btn.getButtonKey(), btn.getName(), tenantKey, languageId));
            }

            //前端列表不能null
            if (Util.isEmpty(btn.getName())) {
                btn.setName("");
            }

            //条件数据处理
            if (Util.getLongValue(btn.getConditionId(), -1L) > 0) {
                ConditionEditor conditionEditor = conditionEditorDao.selectByPrimaryKey(new BigDecimal(btn.getConditionId()));
                if (Objects.nonNull(conditionEditor)) {
                    ConditionEditorBsRequest conditionEditorBsRequest = new ConditionEditorBsRequest();
                    conditionEditorBsRequest.setRootdata(conditionEditor.getRootdata());
                    conditionEditorBsRequest.setId(conditionEditor.getId());
                    btn.setCondition(conditionEditorBsRequest);
                }
            } else if (!Util.isEmpty(btn.getConditionData())) {
                ConditionEditorBsRequest conditionEditorBsRequest = new ConditionEditorBsRequest();
                conditionEditorBsRequest.setRootdata(btn.getConditionData());
                btn.setCondition(conditionEditorBsRequest);
            }

            // Dialog display is the default only for buttons with conditions enabled (1) that have
            // no filter display type yet.
            if (Util.isNotEmpty(btn.getConditionEnable()) && btn.getConditionEnable() == 1) {
                if (Util.isEmpty(btn.getListDataFilterType())) {
                    // 默认弹框展示
                    btn.setListDataFilterType(ButtonFilterShowType.DIALOG.name());
                }
            }

        }
        return buttonList;
    }

    /**
     * Counts buttons matching the same name pattern the list query uses. An empty name counts all
     * buttons.
     */
    @Override
    public Integer getTotal(@ElogPrimaryKey Long objId, String name, User user) {
        return buttonDao.getTotal(objId, StringUtils.isEmpty(name) ? null : "%" + name + "%", user.getTenantKey());
    }

    /**
     * Only a non-empty enable value makes this load the stored button. If that button is missing,
     * the method returns before any update, log or cache flush. Without an enable value, objId
     * stays null for the log target and the cache flush.
     */
    @Override
    @Elog(module = "form", function = "button", operateType = "2", operateTypeName = "219612", infoMethod = "getButton", groupid = "Button", groupName = "219613")
    public void updateById(@ElogPrimaryBean Button button) {
        User user = UserContext.getCurrentUser();
        String tenantKey = user.getTenantKey();
        Long buttonId = button.getId();
        Long objId = null;
        if (Util.isNotEmpty(button.getEnable())) {
            Button oldButton = buttonDao.selectButtonById(StringUtils.toString(button.getId()), tenantKey);
            if (Util.isEmpty(oldButton)) {
                return;
            }
            // 更新启用、禁用状态
            objId = oldButton.getObjId();
            handlerButtonEnable(oldButton, button, user);
        }

        // 执行正常按钮更新
        buttonUtil.updateById(button);

        LoggerContext loggerContext = ElogUtils.currentElogContext();
        if (loggerContext != null) {
            loggerContext.setTargetId(Util.null2String(objId));
            String lableId = Util.null2String(button.getNameLabelId());
            // With no name label id, the log target name is looked up by button id.
            if (Util.isEmpty(lableId)) {
                lableId = logUtil.getNames(buttonId + "", "Button", user);
            }
            loggerContext.setTargetName(lableId);
            ThirdPartyLog thirdPartyLog = new ThirdPartyLog(buttonId);
            loggerContext.setCustomInfo(thirdPartyLog);
        }
        // 清除缓存，重新加载
        flushButtonCache(objId, tenantKey);
    }

    /**
     * Buttons in a linked group share one enabled state. Turning one on or off applies the same
     * value to the other buttons of its group for the same object.
     */
    private void handlerButtonEnable(Button oldButton, Button button, User user) {
        String tenantKey = user.getTenantKey();

        // 更新附属关注按钮
        String[][] followKeys = {
                {"follow", "unfollow"},
                {"batchFollow", "batchUnfollow"},
                {"myFollows"},
                {"prevData", "nextData"}
        };
        // Each key belongs to exactly one group. Only buttons of that group other than the edited
        // one are updated here.
        if (Arrays.asList(followKeys[0]).contains(oldButton.getButtonKey()) || Arrays.asList(followKeys[1]).contains(oldButton.getButtonKey())
                || Arrays.asList(followKeys[2]).contains(oldButton.getButtonKey())
                || Arrays.asList(followKeys[3]).contains(oldButton.getButtonKey())) {
            List<Button> buttons = Collections.emptyList();

            if (Arrays.asList(followKeys[0]).contains(oldButton.getButtonKey()))
                buttons = buttonDao.getButtonsByButtonKey(oldButton.getObjId(), followKeys[0], oldButton.getTenantKey()).stream().filter(e -> !e.getId().equals(oldButton.getId())).collect(Collectors.toList());
            else if (Arrays.asList(followKeys[1]).contains(oldButton.getButtonKey()))
                buttons = buttonDao.getButtonsByButtonKey(oldButton.getObjId(), followKeys[1], oldButton.getTenantKey()).stream().filter(e -> !e.getId().equals(oldButton.getId())).collect(Collectors.toList());
            else if (Arrays.asList(followKeys[2]).contains(oldButton.getButtonKey()))
                buttons = buttonDao.getButtonsByButtonKey(oldButton.getObjId(), followKeys[2], oldButton.getTenantKey()).stream().filter(e -> !e.getId().equals(oldButton.getId())).collect(Collectors.toList());
            else if (Arrays.asList(followKeys[3]).contains(oldButton.getButtonKey()))
                buttons = buttonDao.getButtonsByButtonKey(oldButton.getObjId(), followKeys[3], oldButton.getTenantKey()).stream().filter(e -> !e.getId().equals(oldButton.getId())).collect(Collectors.toList());
            // When the edited button is the only one in its group, ids is empty and no group
            // update runs.
            Long[] ids = buttons.stream().map(Button::getId).toArray(Long[]::new);
            if (Util.isNotEmpty(ids)) {
                buttonDao.updateEnableByIds(ids, button.getEnable(), DateUtils.getCurrentTimestamp());
            }
            // 过滤掉自身的数据
            List<Long> excludeIds = new ArrayList<>(Arrays.asList(ids));
            excludeIds.add(oldButton.getId());
            // 查询启用的数据量
            int count = buttonDao.getFollowButtonEnableCount(oldButton.getObjId(), tenantKey, excludeIds);
            log.info("获取关注有效数量lht:" + count);

            // 处理支持关注，决定表是否有关注按钮
            boolean followEnable = count > 0 || button.getEnable() == 1;
            // A failure here is only logged, so the button update still goes ahead even if the
            // object's follow flag or its update event fails.
            try {
                // 更新Obj的数据
                objDao.updateFollowEnable(oldButton.getObjId(), followEnable ? 1 : 0, tenantKey);

                Obj obj = new Obj();
                obj.setId(oldButton.getObjId());
                ObjUtil.publish(obj, user, EventBusMessageType.update);
            } catch (Exception e) {
                log.error("updateFollowEnable in updateById ex：", e);
            }
        }

        // 更新待办按钮的状态
        List<String> todoButtonKey = Arrays.asList("todoBtn", "todoListBtn");
        if (todoButtonKey.contains(oldButton.getButtonKey())) {
            // Selected by button type rather than key, so every to-do button of the object gets
            // the new value, the edited one included.
            List<Button> todoButtons = buttonDao.getButtonsByButtonType(oldButton.getObjId(), ButtonType.TODOBTN.getName(), user.getTenantKey());
            if (Util.isNotEmpty(todoButtons)) {
                Long[] ids = todoButtons.stream().map(Button::getId).toArray(Long[]::new);
                buttonDao.updateEnableByIds(ids, button.getEnable(), DateUtils.getCurrentTimestamp());
            }
        }

        // 更新置顶按钮的状态
        List<String> topButtonKey = Arrays.asList("setTop", "cancelSetTop");
        // Pin and unpin buttons are kept in the same enabled state. Only the other button of the
        // pair is updated here.
        if (topButtonKey.contains(oldButton.getButtonKey())) {
            List<Button> buttons = Collections.emptyList();
            buttons = buttonDao.getButtonsByButtonKey(oldButton.getObjId(), topButtonKey.toArray(new String[0]), oldButton.getTenantKey()).stream().filter(e -> !e.getId().equals(oldButton.getId())).collect(Collectors.toList());
            Long[] ids = buttons.stream().map(Button::getId).toArray(Long[]::new);
            if (Util.isNotEmpty(ids)) {
                buttonDao.updateEnableByIds(ids, button.getEnable(), DateUtils.getCurrentTimestamp());
            }
        }

    }

}
