/*
 * Adds a disabled save-and-copy system button, with one system action, to every object returned by
 * the save-and-copy query. Run fetches the objects and loads their lists in one grouped query. It
 * builds each button and its action in memory with a shared creation timestamp, then hands all
 * buttons and afterwards all actions to the history sync utility in two batch writes. When the
 * query returns nothing, run stops before any lookup or write.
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
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonActionDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Run202204130001 implements UpgradeRun {
    private final ButtonDao buttonDao = I18nContextUtil.getBean(ButtonDao.class);
    private final ButtonActionDao buttonActionDao = I18nContextUtil.getBean(ButtonActionDao.class);
    private final EbCommonListDao ebCommonlistDao = I18nContextUtil.getBean(EbCommonListDao.class);
    private final SyncHisButtonUtil syncHisButtonUtil = I18nContextUtil.getBean(SyncHisButtonUtil.class);
    private final ObjDao objDao = I18nContextUtil.getBean(ObjDao.class);
    private static final Logger logger = LoggerFactory.getLogger(Run202204130001.class);

    @Override
    public void run() {

        List<Map<String, Object>> objs = objDao.getSaveAndCopyButtonObj();

        if (Util.isEmpty(objs)) {
            return;
        }
        logger.info("saveAndCopy is being insert: {} 条", objs.size());

        // One lookup covers all object ids, grouped by objId, so the loop reads each object's
        // lists from the map without further queries.
        Map<Long, List<com.zalmevel.ebuilder.form.common.entity.list.List>> listGroup = ebCommonlistDao.getIdByObjIds(objs.stream()
                .map(e -> Util.getLongValue(StringUtils.toString(e.get("obj_id")))).collect(Collectors.toList()))
                .stream().collect(Collectors.groupingBy(com.zalmevel.ebuilder.form.common.entity.list.List::getObjId));

        // Presized for five entries per object.
        List<Button> allButton = new ArrayList<>(objs.size() * 5);
        List<ButtonAction> allAction = new ArrayList<>(objs.size() * 5);

        // Taken once, so every button and action from this run shares the same creation time.
        Timestamp createTime = DateUtils.getCurrentTimestamp();

        for (Map<String, Object> obj : objs) {
            String tenantKey = StringUtils.toString(obj.get("tenant_key"));
            Long objId = Util.getLongValue(StringUtils.toString(obj.get("obj_id")));
            Long userId = Util.getLongValue(StringUtils.toString(obj.get("creator")));
            // Ids of the object's lists as strings; getOrDefault gives an empty list for an object
            // with no list.
            List<String> tableIds = listGroup.getOrDefault(objId, Collections.emptyList()).stream()
                    .map(e -> StringUtils.toString(e.getId()))
                    .collect(Collectors.toList());
            List<Button> buttonList = new ArrayList<>();
            List<ButtonAction> actionList = new ArrayList<>();
            // The key saveAndCopy and the FORM_ADD type identify the button, and the label call
            // supplies a localized name with the given default text.
            buttonList.add(new Button("saveAndCopy", SystemEnv.getHtmlLabelName(189862, "保存并复制"), ButtonType.FORM_ADD));

            // The loop index drives showOrder, so further buttons added to buttonList would get
            // consecutive positions starting at 1032.
            for (int i = 0; i < buttonList.size(); i++) {
                Button btn = buttonList.get(i);
                // The id is assigned before the action is built, because the action copies it as
                // its buttonId.
                btn.setId(IdGenerator.generate());
                btn.setTenantKey(tenantKey);
                btn.setObjId(objId);
                btn.setShowOrder(i + 1032);
                btn.setCreator(userId);
                btn.setCreateTime(createTime);
                btn.setSystem(1);
                String buttonType = btn.getButtonType();
                btn.setButtonType(buttonType);
                if (btn.getButtonKey().equals("saveAndCopy")) {
                    JSONObject showPosition = new JSONObject();
                    showPosition.put("add_form", Collections.singletonList("rightTopDropDown"));
                    // Serializes to {"add_form":["rightTopDropDown"]}, which places the button in
                    // the add form's top-right drop-down.
                    btn.setShowPosition(showPosition.toJSONString());
                    // The button is stored disabled, while its action below is stored enabled.
                    btn.setEnable(0);
                }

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
                // Each action is an enabled system action named after its button, with fixed
                // showOrder 0, openType "0" and window size 60.
                buttonAction.setWindowSize(60f);

                actionList.add(buttonAction);
            }

            allButton.addAll(buttonList);
            allAction.addAll(actionList);
        }


        // Buttons are written before the actions that refer to their ids.
        syncHisButtonUtil.batchWriteSaveAndCopyOldButton(allButton);
        syncHisButtonUtil.batchWriteSaveAndCopyOldButtonAction(allAction);

    }
}
