/*
 * Creates and repairs system button records and their actions for form objects across tenants.
 * syncButton and syncButtonAction fill in buttons or actions that queries report as absent for a
 * button key, and time each stage into the returned result map. removeRepeatSystemButton and
 * addAbsentSystemButtonAction walk each tenant in pages of 500 to delete duplicates or add missing
 * actions. refreshButtonWithObjOrAppId adds the group chat, previous and next buttons that one
 * object lacks. All writes go through the batch writers, which open their own batch-mode SQL
 * session, split the list into fixed pages and flush once; where both are written, buttons go
 * first and each action takes its button's generated id.
 */
package com.zalmevel.ebuilder.form.sdk.controller.bs.history;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.groupchat.util.GroupChatUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonKey;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonKeyEnum;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;
import com.zalmevel.ebuilder.form.core.dao.button.po.ButtonPO;
import com.zalmevel.ebuilder.form.sdk.controller.bs.init.InitButtonUtil;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonActionDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.sql.Timestamp;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.mybatis.spring.SqlSessionTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SyncHisButtonUtil {
    @Autowired
    private ButtonDao buttonDao;
    @Autowired
    private ButtonActionDao buttonActionDao;
    @Autowired
    private SqlSessionTemplate sqlSessionTemplate;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private InitButtonUtil initButtonUtil;

    private static final Logger logger = LoggerFactory.getLogger(SyncHisButtonUtil.class);

    /**
     * Gives every button returned by the absence query the fields of a system table button under
     * buttonKey, pairs each with a default system action and writes both. Throws AppException when
     * the key or name is empty, when the key is not in ButtonKey.BUTTON_KEY, or when nothing needs
     * syncing. The result map holds elapsed milliseconds per stage under oldData, packData,
     * syncButton and syncAction.
     */
    public WeaResult syncButton(String buttonKey, String buttonName, String enable) {

        //result
        HashMap<String, Object> result = new HashMap();

        //param check
        if (StringUtils.isEmpty(buttonKey) || StringUtils.isEmpty(buttonName) ||
                !ButtonKey.BUTTON_KEY.contains(buttonKey)) {
            throw new AppException("需要正确传入buttonKey buttonName");
        }


        //query old data
        LocalDateTime t0 = LocalDateTime.now();

        List<Button> notExsitButtons = buttonDao.getNotExsitSysButtonInfoByKey(buttonKey);
        result.put("oldData", Duration.between(t0, LocalDateTime.now()).toMillis());

        //check data exist
        t0 = LocalDateTime.now();
        if (Util.isEmptyList(notExsitButtons)) {
            throw new AppException("不存在需要同步的数据");
        }

        //enable
        enable = Util.null2String(enable);
        // Blank or null enable means enabled, and only the exact string "1" also gives 1, so "0",
        // "true" or "yes" all give 0.
        int isEnable = StringUtils.isEmpty(enable) ? 1 : ("1".equals(enable) ? 1 : 0);
        List<ButtonAction> actionList = new ArrayList<>();

        // Each returned Button is overwritten in place rather than copied, so fields this loop
        // does not set keep whatever values the query filled in.
        for (Iterator<Button> iterator = notExsitButtons.iterator(); iterator.hasNext(); ) {
            Button button = iterator.next();
            button.setName(buttonName);
            button.setSystem(1);
            button.setButtonType(ButtonType.TABLE.toString());
            button.setEnable(isEnable);
            button.setShowOrder(10086);
            button.setButtonKey(buttonKey);
            // A fresh id is assigned before the action is built below, because the action copies
            // this id as its buttonId; building the action first would link it to the id the query
            // returned.
            button.setId(IdGenerator.generate());
            button.setDeleteType(0);

            ButtonAction buttonAction = getSystemNormalDefaultAction(button);
            actionList.add(buttonAction);
        }

        result.put("packData", Duration.between(t0, LocalDateTime.now()).toMillis());

        //write data
        t0 = LocalDateTime.now();
        // Buttons are written before their actions. Both writers log and rethrow failures, so
        // actions are not written when the button write failed.
        batchWriteOldButton(notExsitButtons);
        result.put("syncButton", Duration.between(t0, LocalDateTime.now()).toMillis());

        //write action
        t0 = LocalDateTime.now();
        // actionList is a separate list, so the leading pages that the button writer cleared from
        // notExsitButtons do not affect the actions written here.
        batchWriteOldButtonAction(actionList);
        result.put("syncAction", Duration.between(t0, LocalDateTime.now()).toMillis());

        return WeaResult.success(result);
    }

    /**
     * Creates one default system action for every button of this key and name that the query
     * reports as lacking an action, then writes them in pages of 500. Unlike syncButton, an empty
     * query result is not an error: the writer is called with an empty list and the oldData and
     * syncAction timings are still returned.
     */
    public WeaResult syncButtonAction(String buttonKey, String buttonName) {

        //result
        HashMap<String, Object> result = new HashMap();

        //param check
        if (StringUtils.isEmpty(buttonKey) || StringUtils.isEmpty(buttonName) ||
                !ButtonKey.BUTTON_KEY.contains(buttonKey)) {
            throw new AppException("需要正确传入buttonKey buttonName");
        }

        //query old data
        LocalDateTime t0 = LocalDateTime.now();

        List<Button> notExsitActionButtons = buttonDao.getNotExsitActionSysButtonByKeyAndName(buttonKey, buttonName);
        result.put("oldData", Duration.between(t0, LocalDateTime.now()).toMillis());

        //pack action
        List<ButtonAction> actionList = new ArrayList<>();
        for (Button button : notExsitActionButtons) {
            ButtonAction buttonAction = new ButtonAction();
            buttonAction.setId(IdGenerator.generate());
            buttonAction.setCreator(button.getCreator());
            buttonAction.setName(buttonName);
            buttonAction.setTenantKey(button.getTenantKey());
            // The action reuses the button's creator, tenant and creation time, while its name
            // comes from the buttonName argument rather than from the button.
            buttonAction.setCreateTime(button.getCreateTime());
            buttonAction.setButtonId(button.getId());
            buttonAction.setActionType("system");
            buttonAction.setEnable(1);
            buttonAction.setShowOrder(0);
            buttonAction.setOpenType("0");
            buttonAction.setWindowSize(60f);

            actionList.add(buttonAction);
        }

        //write action
        t0 = LocalDateTime.now();
        batchWriteOldButtonAction(actionList);
        result.put("syncAction", Duration.between(t0, LocalDateTime.now()).toMillis());

        return WeaResult.success(result);
    }

    /**
     * Inserts buttons through a mapper bound to a fresh batch session, in pages of 500, then
     * flushes the queued statements once and closes the session in finally. The argument list is
     * consumed: with more than 500 items each written page is cleared from its front, so callers
     * must not rely on its contents afterwards. Any failure is logged and rethrown as
     * AppException.
     */
    public void batchWriteOldButton(List<Button> buttons) {
        SqlSession sqlSession = null;
        try {
            int pageSize = 500;
            int pageNum = buttons.size() / pageSize;
            sqlSession = sqlSessionTemplate.getSqlSessionFactory().openSession(ExecutorType.BATCH);
            // This local mapper shadows the injected field, so inserts go through the batch
            // session opened above and stay queued until the flush.
            ButtonDao buttonDao = sqlSession.getMapper(ButtonDao.class);
            if (buttons.size() <= pageSize) {
                buttonDao.addList(buttons);
            } else {
                List<Button> subList = null;
                for (int i = 0; i < pageNum; i++) {
                    // Example with 1234 buttons: pageNum is 2, so two rounds each insert the first
                    // 500 and clear them, leaving 234 for the final call; with exactly 1000 the
                    // remainder is empty and the final call is skipped. Each round starts at index
                    // 0 because the previous page was already cleared.
                    subList = buttons.subList(0, pageSize);
                    buttonDao.addList(subList);
                    buttons.subList(0, pageSize).clear();
                }
                if (buttons.size() > 0) {
                    buttonDao.addList(buttons);
                }
            }
            // In batch mode the inserts are held until here, so an error raised while flushing is
            // caught by the same handler.
            sqlSession.flushStatements();
        } catch (Exception e) {
            // Failures are logged and rethrown, so syncButton does not report success when the
            // buttons were not written.
            logger.error("batchWriteOldButton==writeDataErr:{} detailMsg:{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
            throw new AppException("写入按钮数据失败");
        } finally {
            if (Objects.nonNull(sqlSession)) {
                sqlSession.close();
            }
        }
    }

    /**
     * Same paging, flush and failure handling as batchWriteOldButton, applied to actions with a
     * page size of 500; it likewise removes the leading pages from the passed list.
     */
    public void batchWriteOldButtonAction(List<ButtonAction> buttonActions) {
        SqlSession sqlSession = null;
        try {
            int pageSize = 500;
            int pageNum = buttonActions.size() / pageSize;
            sqlSession = sqlSessionTemplate.getSqlSessionFactory().openSession(ExecutorType.BATCH);
            ButtonActionDao buttonActionDao = sqlSession.getMapper(ButtonActionDao.class);
            if (buttonActions.size() <= pageSize) {
                buttonActionDao.addList(buttonActions);
            } else {
                List<ButtonAction> subList = null;
                for (int i = 0; i < pageNum; i++) {
                    subList = buttonActions.subList(0, pageSize);
                    buttonActionDao.addList(subList);
                    buttonActions.subList(0, pageSize).clear();
                }
                if (buttonActions.size() > 0) {
                    buttonActionDao.addList(buttonActions);
                }
            }
            sqlSession.flushStatements();
        } catch (Exception e) {
            logger.error("batchWriteOldButtonAction==writeDataErr:{} detailMsg:{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
            throw new AppException("写入按钮动作数据失败");
        } finally {
            if (Objects.nonNull(sqlSession)) {
                sqlSession.close();
            }
        }
    }


    /**
     * Discards the boolean, so callers of this form cannot tell whether the write succeeded;
     * failures show up only in the log.
     */
    public void batchWriteSaveAndCopyOldButton(List<Button> buttons) {
        batchWriteSaveAndCopyOldButton2(buttons);
    }

    /**
     * Same paging as batchWriteOldButton but 100 per insert, and failures are logged and reported
     * by returning false instead of being thrown. Example: 250 buttons give inserts of 100, 100
     * and 50.
     */
    public boolean batchWriteSaveAndCopyOldButton2(List<Button> buttons) {
        SqlSession sqlSession = null;
        try {
            int pageSize = 100;
            int pageNum = buttons.size() / pageSize;
            sqlSession = sqlSessionTemplate.getSqlSessionFactory().openSession(ExecutorType.BATCH);
            ButtonDao buttonDao = sqlSession.getMapper(ButtonDao.class);
            if (buttons.size() <= pageSize) {
                buttonDao.addList(buttons);
            } else {
                List<Button> subList = null;
                for (int i = 0; i < pageNum; i++) {
                    subList = buttons.subList(0, pageSize);
                    buttonDao.addList(subList);
                    buttons.subList(0, pageSize).clear();
                }
                if (buttons.size() > 0) {
                    buttonDao.addList(buttons);
                }
            }
            sqlSession.flushStatements();
            return true;
        } catch (Exception e) {
            logger.error("batchWriteSaveAndCopyOldButton==writeDataErr:{} detailMsg:{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
            return false;
        } finally {
            if (Objects.nonNull(sqlSession)) {
                sqlSession.close();
            }
        }
    }

    /**
     * Like the button wrapper above, this drops the result, so a failed action write is silent for
     * callers such as addAbsentSystemButtonAction.
     */
    public void batchWriteSaveAndCopyOldButtonAction(List<ButtonAction> buttonActions) {
        batchWriteSaveAndCopyOldButtonAction2(buttonActions);
    }

    /**
     * Writes actions 50 per insert in one batch session, returning true after the flush and false
     * after logging any failure. When the list holds more than 50, written pages are removed from
     * its front.
     */
    public boolean batchWriteSaveAndCopyOldButtonAction2(List<ButtonAction> buttonActions) {
        SqlSession sqlSession = null;
        try {
            int pageSize = 50;
            int pageNum = buttonActions.size() / pageSize;
            sqlSession = sqlSessionTemplate.getSqlSessionFactory().openSession(ExecutorType.BATCH);
            ButtonActionDao buttonActionDao = sqlSession.getMapper(ButtonActionDao.class);
            if (buttonActions.size() <= pageSize) {
                buttonActionDao.addList(buttonActions);
            } else {
                List<ButtonAction> subList = null;
                for (int i = 0; i < pageNum; i++) {
                    subList = buttonActions.subList(0, pageSize);
                    buttonActionDao.addList(subList);
                    buttonActions.subList(0, pageSize).clear();
                }
                if (buttonActions.size() > 0) {
                    buttonActionDao.addList(buttonActions);
                }
            }
            sqlSession.flushStatements();
            return true;
        } catch (Exception e) {
            logger.error("batchWriteSaveAndCopyOldButtonAction==writeDataErr:{} detailMsg:{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
            return false;
        } finally {
            if (Objects.nonNull(sqlSession)) {
                sqlSession.close();
            }
        }
    }

    /**
     * Deletes duplicate system buttons with this key, and their actions, for each tenant in turn.
     * ButtonKeyEnum.valueOf throws IllegalArgumentException when buttonKey is not an enum constant
     * name, before any tenant is touched. A failed page is logged, and the loop moves on to the
     * next page and tenant.
     */
    public void removeRepeatSystemButton(List<String> tenantKeys, String buttonKey) {
        logger.info("移除重复系统按钮{}开始", buttonKey);
        ButtonKeyEnum buttonKeyEnum = ButtonKeyEnum.valueOf(buttonKey);
        for (String tenantKey : tenantKeys) {
            // A one-row page with counting enabled; only the total from this query is used, to
            // size the loop.
            Page page = new Page(0, 1);
            page.setSearchCount(true);
            buttonDao.getRepeatButtonInfo(page, buttonKey, tenantKey);
            long total = page.getTotal();
            logger.info("移除重复系统按钮{}==租户{}，移除数量{} (开始)", buttonKey, tenantKey, total);
            int currentPageSize = 500;
            // Example: a total of 1234 gives totalPage 3, and on the last round the size becomes
            // 1234 % 500 = 234, so the rounds handle 500, 500 and 234 rows. currentPageSize is
            // reassigned only on the last round.
            int totalPage = (int) (total / currentPageSize) + 1;
            if (total > 0) {
                for (int current = 0; current < totalPage; current++) {
                    if (current == totalPage - 1) {
                        currentPageSize = (int) (total % currentPageSize);
                    }
                    try {
                        // Every round asks for page 0 again instead of advancing by current;
                        // progress relies on the previous round's deletions dropping those rows
                        // from the query result.
                        Page<Map<String, Long>> recordPage = new Page(0, currentPageSize);
                        buttonDao.getRepeatButtonInfo(recordPage, buttonKey, tenantKey);
                        List<Map<String, Long>> records = recordPage.getRecords();
                        // Each record is a row map with obj_id, button_id and action_id columns,
                        // and the three lists stay index-aligned with one entry per record.
                        List<String> objIds = records.stream().map(obj -> Util.null2String(obj.get("obj_id"))).collect(Collectors.toList());
                        List<String> buttonIds = records.stream().map(obj -> Util.null2String(obj.get("button_id"))).collect(Collectors.toList());
                        List<String> actionIds = records.stream().map(obj -> Util.null2String(obj.get("action_id"))).collect(Collectors.toList());
                        logger.info("移除重复系统按钮{}==租户{},移除数量{},当前页{},总页数{} (开始)", buttonKey, tenantKey, total, current + 1, totalPage);
                        //删除重复按钮
                        buttonDao.removeRepeatButtons(buttonKey, tenantKey, objIds, buttonIds);
                        //删除重复按钮动作
                        if (Util.isNotEmpty(buttonKeyEnum)) {
                            // Actions are matched by the enum's desc value rather than by the
                            // button key itself.
                            buttonDao.removeRepeatButtonActions(buttonKeyEnum.getDesc(), tenantKey, buttonIds, actionIds);
                        }
                        logger.info("移除重复系统按钮{}==租户{},移除数量{},当前页{},总页数{} (结束)", buttonKey, tenantKey, total, current + 1, totalPage);
                    } catch (Exception e) {
                        logger.info("移除重复系统按钮{}==租户{},移除数量{},当前页{},总页数{} (失败)", buttonKey, tenantKey, total, current + 1, totalPage);
                        logger.error("removeRepeatSystemButton==tenantKey:{} writeDataErr:{} detailMsg:{}", tenantKey, e.getMessage(), ExceptionUtils.getStackTrace(e));
                    }
                }
            }
            logger.info("移除重复系统按钮{}==租户{}，移除数量{} (结束)", buttonKey, tenantKey, total);
        }
        logger.info("移除重复系统按钮{}结束", buttonKey);
    }

    /**
     * Adds a default system action for each button with this key that lacks one, tenant by tenant,
     * using the same counted paging as removeRepeatSystemButton. All actions created in one call
     * share the timestamp taken at its start. Page failures are logged and skipped.
     */
    public void addAbsentSystemButtonAction(List<String> tenantKeys, String buttonKey) {
        logger.info("补全缺失按钮动作{}开始", buttonKey);
        Timestamp createTime = DateUtils.getCurrentTimestamp();
        for (String tenantKey : tenantKeys) {
            //检查指定租户是否存在缺失的系统按钮动作
            Page page = new Page(0, 1);
            page.setSearchCount(true);
            buttonDao.getAbsentSystemButtonActions(page, buttonKey, tenantKey);
            long total = page.getTotal();
            //每次补全500
            int currentPageSize = 500;
            int totalPage = (int) (total / currentPageSize) + 1;
            logger.info("补全缺失按钮动作{}==租户{}，补全数量{} (开始)", buttonKey, tenantKey, total);
            if (total > 0) {
                //根据系统按钮动作缺失数量按页迭代补全
                for (int current = 0; current < totalPage; current++) {
                    if (current == totalPage - 1) {
                        currentPageSize = (int) (total % currentPageSize);
                    }
                    try {
                        logger.info("补全缺失按钮动作{}==租户{},补全数量{},当前页{},总页数{} (开始)", buttonKey, tenantKey, total, current + 1, totalPage);
                        // As in removeRepeatSystemButton, page 0 is queried every round, so
                        // progress depends on the actions written in the previous round removing
                        // those buttons from the absence query.
                        Page<Long> idPage = new Page(0, currentPageSize);
                        buttonDao.getAbsentSystemButtonActions(idPage, buttonKey, tenantKey);
                        List<Long> buttonIds = idPage.getRecords();
                        if (Util.isNotEmpty(buttonIds)) {
                            List<String> idStr = buttonIds.stream().map(Util::null2String).collect(Collectors.toList());
                            //根据按钮id获取按钮
                            List<Button> buttons = buttonDao.getButtonByIds(idStr, tenantKey);
                            List<ButtonAction> actionList = new ArrayList<>();
                            for (Button button : buttons) {
                                ButtonAction buttonAction = new ButtonAction();
                                buttonAction.setId(IdGenerator.generate());
                                buttonAction.setCreateTime(createTime);
                                buttonAction.setCreator(button.getCreator());
                                buttonAction.setName(button.getName());
                                buttonAction.setTenantKey(tenantKey);
                                buttonAction.setButtonId(button.getId());
                                buttonAction.setActionType("system");
                                buttonAction.setEnable(1);
                                buttonAction.setShowOrder(0);
                                buttonAction.setOpenType("0");
                                buttonAction.setWindowSize(60f);

                                actionList.add(buttonAction);
                            }
                            //批量补全
                            batchWriteSaveAndCopyOldButtonAction(actionList);
                            logger.info("补全缺失按钮动作{}==租户{},补全数量{},当前页{},总页数{} (结束)", buttonKey, tenantKey, total, current + 1, totalPage);
                        }
                    } catch (Exception e) {
                        logger.info("补全缺失按钮动作{}==租户{},补全数量{},当前页{},总页数{} (失败)", buttonKey, tenantKey, total, current + 1, totalPage);
                        logger.error("addAbsentSystemButtonAction==tenantKey:{} writeDataErr:{} detailMsg:{}", tenantKey, e.getMessage(), ExceptionUtils.getStackTrace(e));
                    }
                }
            }
            logger.info("补全缺失按钮动作{}==租户{}，补全数量{} (结束)", buttonKey, tenantKey, total);
        }
    }

    /**
     * Builds, but does not save, a system previous/next button for the object with showOrder
     * 10090, owned by the object's tenant and creator. Its showPosition is stored as the JSON
     * {"show_form":["rightTop"]}.
     */
    public Button getprevOrNextDefaultButton(Obj obj, String buttonName, String buttonKey) {
        Button button = new Button();
        button.setObjId(obj.getId());
        button.setName(buttonName);
        button.setSystem(1);
        button.setButtonType(ButtonType.PREVORNEXT.toString());
        button.setEnable(1);
        button.setShowOrder(10090);
        button.setButtonKey(buttonKey);
        button.setId(IdGenerator.generate());
        button.setDeleteType(0);
        button.setTenantKey(obj.getTenantKey());
        button.setCreator(obj.getCreator());
        button.setCreateTime(DateUtils.getCurrentTimestamp());
        JSONObject showPosition = new JSONObject();
        showPosition.put("show_form", Collections.singletonList("rightTop"));
        button.setShowPosition(showPosition.toJSONString());
        return button;
    }


    /**
     * Makes sure a shared group chat button exists, then adds to the given object any of the
     * issueGroupChat, prevData and nextData buttons it lacks, each with its default action. New
     * buttons and actions are written through the save-and-copy writers, whose failures are only
     * logged. The returned list is always empty.
     */
    public List<Long> refreshButtonWithObjOrAppId(Long objId, Long appId, SimpleEmployee user) {
        String buttonName = SystemEnv.getHtmlLabelName(256496, "事项群聊");
        SystemEnv.getHtmlLabelName(256511, "创建事项群聊");
        String tenantKey = user.getTenantKey();
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        JSONObject showPosition = new JSONObject();
        showPosition.put("show_form", Collections.singletonList("rightTopDropDown"));
        showPosition.put("edit_form", Collections.singletonList("rightTopDropDown"));
        String positionStr = JSONObject.toJSONString(showPosition);
        //查询是否存在公共的事项群聊按钮
        Button groupChatBtn = buttonDao.getSysButtonById(0L, ButtonKeyEnum.issueGroupChat.name(), "all_teams");
        if (groupChatBtn == null) {
            ButtonPO btn = new ButtonPO();
            btn.setButtonType(ButtonType.GROUPCHAT.toString());
            btn.setButtonKey(ButtonKeyEnum.issueGroupChat.name());
            btn.setShowPosition(positionStr);
            btn.setName(buttonName);
            btn.setIconPath("{\"path\":\"#Icon-group-o\",\"style\":{\"color\":\"#999\",\"bgColor\":\"\"}}");
            initButtonUtil.insertNewButtonBaseData(btn, 2077);
        }

        //为该对象插入缺失的默认按钮
        //查询已存在的按钮
        List<Button> buttonsByButtonKey = buttonDao.getButtonsBy(objId, tenantKey);
        // Existing buttons are keyed by buttonKey; when the object has two buttons with the same
        // key, the first one is kept, and the merge function stops toMap from throwing on
        // duplicate keys.
        Map<String, Button> buttonMap = buttonsByButtonKey.stream().collect(Collectors.toMap(Button::getButtonKey, Function.identity(), (pre, cur) -> pre));
        List<Button> allButton = new ArrayList<>();
        List<ButtonAction> allAction = new ArrayList<>();
        //生成事项群聊按钮(系统)
        Button issueGroupChatButton = buttonMap.get(ButtonKeyEnum.issueGroupChat.name());
        if (issueGroupChatButton == null) {
            Long userId = Util.getLongValue(Util.null2String(obj.getCreator()));
            // The group chat button uses showOrder 10495 and the drop-down position in both view
            // and edit forms. Its action comes from GroupChatUtil rather than from the generic
            // default.
            Button curButton = new Button(ButtonKeyEnum.issueGroupChat.name(), buttonName, ButtonType.GROUPCHAT);
            curButton.setId(IdGenerator.generate());
            curButton.setTenantKey(tenantKey);
            curButton.setObjId(objId);
            curButton.setShowOrder(10495);
            curButton.setCreator(userId);
            curButton.setSystem(1);
            curButton.setIconPath("{\"path\":\"#Icon-group-o\",\"style\":{\"color\":\"#999\",\"bgColor\":\"\"}}");
            curButton.setShowPosition(positionStr);
            curButton.setEnable(1);
            ButtonAction defaultButtonAction = GroupChatUtil.getDefaultButtonAction(tenantKey, curButton.getId(), obj);
            allButton.add(curButton);
            allAction.add(defaultButtonAction);
        }
        //上一条
        Button prevDataButton = buttonMap.get(ButtonKeyEnum.prevData.name());
        if (prevDataButton == null) {
            String prevDataButtonName = SystemEnv.getHtmlLabelName(189919, "上一条");
            Button curButton = this.getprevOrNextDefaultButton(obj, prevDataButtonName, ButtonKeyEnum.prevData.name());
            allButton.add(curButton);
            allAction.add(SyncHisButtonUtil.getSystemNormalDefaultAction(curButton));
        }
        //下一条
        Button nextDataButton = buttonMap.get(ButtonKeyEnum.nextData.name());
        if (nextDataButton == null) {
            String nextDataButtonName = SystemEnv.getHtmlLabelName(189920, "下一条");
            Button curButton = this.getprevOrNextDefaultButton(obj, nextDataButtonName, ButtonKeyEnum.nextData.name());
            allButton.add(curButton);
            allAction.add(SyncHisButtonUtil.getSystemNormalDefaultAction(curButton));
        }
        //批量保存新生成的按钮以及按钮动作
        this.batchWriteSaveAndCopyOldButton(allButton);
        this.batchWriteSaveAndCopyOldButtonAction(allAction);
        return Collections.emptyList();
    }

    /**
     * Builds the generic enabled system action for a button, copying its id, name, creator and
     * tenant, with showOrder 0, openType "0" and windowSize 60. The button's id must already be
     * set, since it becomes the action's buttonId.
     */
    private static ButtonAction getSystemNormalDefaultAction(Button button) {
        ButtonAction buttonAction = new ButtonAction();
        buttonAction.setId(IdGenerator.generate());
        buttonAction.setCreator(button.getCreator());
        buttonAction.setName(button.getName());
        buttonAction.setTenantKey(button.getTenantKey());
        buttonAction.setButtonId(button.getId());
        buttonAction.setActionType("system");
        buttonAction.setEnable(1);
        buttonAction.setShowOrder(0);
        buttonAction.setOpenType("0");
        buttonAction.setWindowSize(60f);
        return buttonAction;
    }
}
