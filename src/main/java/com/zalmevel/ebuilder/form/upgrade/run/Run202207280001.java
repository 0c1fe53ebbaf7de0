/*
 * Adds a system messageReceiveSet button, with one system action, to each object row returned by
 * getMessageReceiveSetButtonObj. Each row's tenant_key, obj_id and creator become the owner fields
 * of both records, and all records share one creation timestamp. The list rows of the objects are
 * also fetched once and grouped by object id. All buttons and actions are collected first, then
 * written in two batch calls, buttons before actions.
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
import com.zalmevel.ebuilder.form.sdk.controller.bs.history.SyncHisButtonUtil;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 由于增加了表单消息接收设置按钮需要增加
 *
 */
public class Run202207280001 implements UpgradeRun {
    /**
     * Beans are resolved from the context when the instance is built, so construction needs these
     * beans to be present.
     */
    private final EbCommonListDao ebCommonlistDao = I18nContextUtil.getBean(EbCommonListDao.class);
    private final SyncHisButtonUtil syncHisButtonUtil = I18nContextUtil.getBean(SyncHisButtonUtil.class);
    private final ObjDao objDao = I18nContextUtil.getBean(ObjDao.class);
    private static final Logger logger = LoggerFactory.getLogger(Run202207280001.class);


    @Override
    public void run() {
        List<Map<String, Object>> objs = objDao.getMessageReceiveSetButtonObj();
        // No matching rows means no list query and no writes.
        if (Util.isEmpty(objs)) {
            return;
        }
        logger.info("messageReceiveSet is being insert: {} 条", objs.size());
        // obj_id values are turned into longs the same way as in the loop below, and the list rows
        // are grouped by their object id.
        Map<Long, List<com.zalmevel.ebuilder.form.common.entity.list.List>> listGroup =
                ebCommonlistDao.getIdByObjIds(objs.stream().map(e -> Util.getLongValue(StringUtils.toString(e.get("obj_id")))).collect(Collectors.toList()))
                        .stream().collect(Collectors.groupingBy(com.zalmevel.ebuilder.form.common.entity.list.List::getObjId));
        // The capacity of five per object is only a sizing hint; each object adds one entry to
        // each list.
        List<Button> allButton = new ArrayList<>(objs.size() * 5);
        List<ButtonAction> allAction = new ArrayList<>(objs.size() * 5);
        // Taken once, so every button and action from this run carries the same creation time.
        Timestamp createTime = DateUtils.getCurrentTimestamp();
        for (Map<String, Object> obj : objs) {
            String tenantKey = StringUtils.toString(obj.get("tenant_key"));
            Long objId = Util.getLongValue(StringUtils.toString(obj.get("obj_id")));
            Long userId = Util.getLongValue(StringUtils.toString(obj.get("creator")));
            List<Button> buttonList = new ArrayList<>();
            List<ButtonAction> actionList = new ArrayList<>();
            //消息接收设置 189903
            buttonList.add(new Button("messageReceiveSet", SystemEnv.getHtmlLabelName(189903L, "消息接收设置"), ButtonType.MESSAGERECEIVERSET));
            for (int i = 0; i < buttonList.size(); i++) {
                Button btn = buttonList.get(i);
                btn.setId(IdGenerator.generate());
                btn.setTenantKey(tenantKey);
                btn.setObjId(objId);
                // Show order is 1044 plus the loop index, which is 1044 for the single button.
                btn.setShowOrder(i + 1044);
                btn.setCreator(userId);
                btn.setCreateTime(createTime);
                btn.setSystem(1);
                String buttonType = btn.getButtonType();
                btn.setButtonType(buttonType);
                // The position JSON maps both show_form and edit_form to a one-element list
                // holding rightTopDropDown, placing the button in the top-right drop-down of both
                // form views.
                if (btn.getButtonKey().equals("messageReceiveSet")) {
                    JSONObject showPosition = new JSONObject();
                    showPosition.put("show_form", Collections.singletonList("rightTopDropDown"));
                    showPosition.put("edit_form", Collections.singletonList("rightTopDropDown"));
                    btn.setShowPosition(showPosition.toJSONString());
                }
                btn.setEnable(1);

                // Each button gets exactly one action of type system, linked through the button id
                // generated just above, so the button id must be set before this point.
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
                buttonAction.setWindowSize(60.0F);
                actionList.add(buttonAction);
            }
            allButton.addAll(buttonList);
            allAction.addAll(actionList);
        }
        // Buttons are written before the actions that refer to them by button id.
        syncHisButtonUtil.batchWriteSaveAndCopyOldButton(allButton);
        syncHisButtonUtil.batchWriteSaveAndCopyOldButtonAction(allAction);
    }
}
