/*
 * Adds an enabled matters-forward system button, with one system action, to every object returned
 * by the matter-forward query. The flow matches the save-and-copy upgrade. Run fetches the objects
 * and builds each button and its action in memory under one creation timestamp. It then writes all
 * buttons and afterwards all actions through the same batch methods of the history sync utility.
 * An empty query result ends run before any write.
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

public class Run202205060001 implements UpgradeRun {
    private final EbCommonListDao ebCommonlistDao = I18nContextUtil.getBean(EbCommonListDao.class);
    private final SyncHisButtonUtil syncHisButtonUtil = I18nContextUtil.getBean(SyncHisButtonUtil.class);
    private final ObjDao objDao = I18nContextUtil.getBean(ObjDao.class);
    private static final Logger logger = LoggerFactory.getLogger(Run202205060001.class);

    @Override
    public void run() {

        List<Map<String, Object>> objs = objDao.getMatterForwardButtonObj();

        if (Util.isEmpty(objs)) {
            return;
        }

        logger.info("mattersForward is being insert: {} 条", objs.size());

        // Lists of the fetched objects, loaded in one query and grouped by objId.
        Map<Long, List<com.zalmevel.ebuilder.form.common.entity.list.List>> listGroup = ebCommonlistDao.getIdByObjIds(objs.stream()
                .map(e -> Util.getLongValue(StringUtils.toString(e.get("obj_id")))).collect(Collectors.toList()))
                .stream().collect(Collectors.groupingBy(com.zalmevel.ebuilder.form.common.entity.list.List::getObjId));

        List<Button> allButton = new ArrayList<>(objs.size() * 5);
        List<ButtonAction> allAction = new ArrayList<>(objs.size() * 5);

        // Shared by every button and action created in this run.
        Timestamp createTime = DateUtils.getCurrentTimestamp();

        for (Map<String, Object> obj : objs) {
            String tenantKey = StringUtils.toString(obj.get("tenant_key"));
            Long objId = Util.getLongValue(StringUtils.toString(obj.get("obj_id")));
            Long userId = Util.getLongValue(StringUtils.toString(obj.get("creator")));
            List<Button> buttonList = new ArrayList<>();
            List<ButtonAction> actionList = new ArrayList<>();
            // The key mattersForward and the MATTERFORWARD type identify the button, and the label
            // call supplies the localized name with its default text.
            buttonList.add(new Button("mattersForward", SystemEnv.getHtmlLabelName(189893, "事项转发"), ButtonType.MATTERFORWARD));

            for (int i = 0; i < buttonList.size(); i++) {
                Button btn = buttonList.get(i);
                // Generated before the action is built, so the action's buttonId can copy it.
                btn.setId(IdGenerator.generate());
                btn.setTenantKey(tenantKey);
                btn.setObjId(objId);
                // Positions start at 1033, so the single button built here gets showOrder 1033.
                btn.setShowOrder(i + 1033);
                btn.setCreator(userId);
                btn.setCreateTime(createTime);
                btn.setSystem(1);
                String buttonType = btn.getButtonType();
                btn.setButtonType(buttonType);
                if (btn.getButtonKey().equals("mattersForward")) {
                    JSONObject showPosition = new JSONObject();
                    // Serializes to
                    // {"show_form":["rightTopDropDown"],"edit_form":["rightTopDropDown"]}, which
                    // puts the button in the top-right drop-down of the show and edit forms.
                    showPosition.put("show_form", Collections.singletonList("rightTopDropDown"));
                    showPosition.put("edit_form", Collections.singletonList("rightTopDropDown"));
                    btn.setShowPosition(showPosition.toJSONString());
                }

                // This is set outside the key check, so every button built here is stored enabled.
                btn.setEnable(1);

                ButtonAction buttonAction = new ButtonAction();
                buttonAction.setId(IdGenerator.generate());
                buttonAction.setCreateTime(createTime);
                buttonAction.setCreator(userId);
                buttonAction.setName(btn.getName());
                buttonAction.setTenantKey(tenantKey);
                buttonAction.setButtonId(btn.getId());
                // Each action is an enabled system action named after its button, with fixed
                // showOrder 0, openType "0" and window size 60.
                buttonAction.setActionType("system");
                buttonAction.setEnable(1);
                buttonAction.setShowOrder(0);
                buttonAction.setOpenType("0");
                buttonAction.setWindowSize(60f);

                actionList.add(buttonAction);
            }

            allButton.addAll(buttonList);
            allAction.addAll(actionList);
        }

        // Buttons go first, then the actions that hold their ids.
        syncHisButtonUtil.batchWriteSaveAndCopyOldButton(allButton);
        syncHisButtonUtil.batchWriteSaveAndCopyOldButtonAction(allAction);
    }
}
