/*
 * Adds the "share" and "batchShare" buttons, each with a system action, to every form object that
 * `ObjDao.getNoShareButtonObj` reports. It reads the object rows and loads all their list tables
 * in one query. Buttons and actions are then built in memory, each with a fresh generated id and
 * one shared creation timestamp. After all objects are processed, everything is written in two
 * batch calls through `SyncHisButtonUtil`: buttons first, then actions.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;
import com.zalmevel.ebuilder.form.common.utils.button.GroupType;
import com.zalmevel.ebuilder.form.sdk.controller.bs.history.SyncHisButtonUtil;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonActionDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述：为缺少共享按钮的对象添加共享按钮
 *
 */
public class Run202205070001 implements UpgradeRun {
    /**
     * The DAO and utility beans are looked up through `I18nContextUtil` when the instance is
     * constructed, not on each call to run.
     */
    private final ButtonDao buttonDao = I18nContextUtil.getBean(ButtonDao.class);
    private final ButtonActionDao buttonActionDao = I18nContextUtil.getBean(ButtonActionDao.class);
    private final EbCommonListDao ebCommonlistDao = I18nContextUtil.getBean(EbCommonListDao.class);
    private final SyncHisButtonUtil syncHisButtonUtil = I18nContextUtil.getBean(SyncHisButtonUtil.class);
    private final ObjDao objDao = I18nContextUtil.getBean(ObjDao.class);

    private static final Logger logger = LoggerFactory.getLogger(Run202205070001.class);

    @Override
    public void run() {
        // 1查出没有共享按钮的对象
        List<Map<String, Object>> objs = objDao.getNoShareButtonObj();
        // When the query returns null or no rows, nothing is built or written and nothing is
        // logged.
        if (Util.isEmpty(objs)) {
            return;
        }
        logger.info("share is being insert: {} 条", objs.size());
        // 2批量表单列表数据
        Map<Long, List<com.zalmevel.ebuilder.form.common.entity.list.List>> listGroup = ebCommonlistDao.getIdByObjIds(objs.stream().map(e -> Util.getLongValue(StringUtils.toString(e.get("obj_id")))).collect(Collectors.toList()))
                .stream().collect(Collectors.groupingBy(com.zalmevel.ebuilder.form.common.entity.list.List::getObjId));
        // 3 遍历表单
        List<Button> allButton = new ArrayList<>(objs.size() * 5);
        List<ButtonAction> allAction = new ArrayList<>(objs.size() * 5);
        // One timestamp is taken before the loop, so every button and action created in this run
        // carries the same creation time.
        Timestamp createTime = DateUtils.getCurrentTimestamp();
        for (Map<String, Object> obj : objs) {
            String tenantKey = StringUtils.toString(obj.get("tenant_key"));
            Long objId = Util.getLongValue(StringUtils.toString(obj.get("obj_id")));
            Long userId = Util.getLongValue(StringUtils.toString(obj.get("creator")));
            // The ids of the object's list tables, as strings, used as keys in the batch button's
            // show position. The list is empty when `listGroup` has no entry for this object.
            List<String> tableIds = listGroup.getOrDefault(objId, Collections.emptyList()).stream().map(e -> StringUtils.toString(e.getId())).collect(Collectors.toList());
            List<Button> buttonList = new ArrayList<>();
            List<ButtonAction> actionList = new ArrayList<>();
            // The index of each button in `buttonList` drives its show order below, so the order
            // of these two adds matters.
            buttonList.add(new Button("share", SystemEnv.getHtmlLabelName(189894L, "共享"), ButtonType.FORM_SHOW));
            buttonList.add(new Button("batchShare", SystemEnv.getHtmlLabelName(189895L, "批量共享"), ButtonType.TABLE));
            for (int i = 0; i < buttonList.size(); i++) {
                Button btn = buttonList.get(i);
                btn.setId(IdGenerator.generate());
                btn.setTenantKey(tenantKey);
                btn.setObjId(objId);
                // Share gets show order 1024 (i = 0) and batchShare gets 1025 (i = 1).
                btn.setShowOrder(i + 1024);
                btn.setCreator(userId);
                btn.setCreateTime(createTime);
                btn.setSystem(1);
                String buttonType = btn.getButtonType();
                btn.setButtonType(buttonType);
                //共享按钮
                if (btn.getButtonKey().equals("share")) {
                    JSONObject positionObj = new JSONObject();
                    // The key is the second underscore-separated segment of the button type,
                    // lowercased, then "_" and the form group code. For a type "A_B_C" the key
                    // starts with "b_". The button type must contain at least one underscore here.
                    positionObj.put(buttonType.split("_")[1].toLowerCase() + "_" + GroupType.Form.getCode(), Arrays.asList("rightTopDropDown"));
                    btn.setShowPosition(positionObj.toJSONString());
                } else {
                    JSONObject showPosition = new JSONObject();
                    //默认放在列表右顶部区域
                    if (Util.isNotEmpty(tableIds)) {
                        // Each list table gets its own "<id>_table" entry pointing at
                        // "rightTopBatch". With no tables the stored position is the empty JSON
                        // object "{}".
                        for (String tableId : tableIds) {
                            showPosition.put(tableId + "_table", Collections.singletonList("rightTopBatch"));
                        }
                    }
                    btn.setShowPosition(showPosition.toJSONString());
                }
                //并同步新增按钮事件
                ButtonAction buttonAction = new ButtonAction();
                buttonAction.setId(IdGenerator.generate());
                buttonAction.setCreateTime(createTime);
                buttonAction.setCreator(userId);
                buttonAction.setName(btn.getName());
                buttonAction.setTenantKey(tenantKey);
                buttonAction.setButtonId(btn.getId());
                buttonAction.setActionType("system");
                buttonAction.setEnable(1);
                buttonAction.setShowOrder(0);
                buttonAction.setOpenType("0");
                buttonAction.setWindowSize(60F);
                actionList.add(buttonAction);
            }
            allButton.addAll(buttonList);
            allAction.addAll(actionList);
        }
        // The batch writes run once, after every object is processed. Buttons are written before
        // the actions that reference them by id.
        syncHisButtonUtil.batchWriteOldButton(allButton);
        syncHisButtonUtil.batchWriteOldButtonAction(allAction);
    }
}
