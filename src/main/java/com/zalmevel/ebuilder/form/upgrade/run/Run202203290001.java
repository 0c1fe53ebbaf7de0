/*
 * Adds two system buttons, likeBtn and disLikeBtn, each with one action, to every object returned
 * by getNoLikeButtonObj. run fetches the lists of those objects in one query and groups them by
 * object id. It then builds the buttons and actions per object with that object's tenant and
 * creator. Each button is placed on the form and on each of the object's lists. All buttons, then
 * all actions, are written in two batch calls through SyncHisButtonUtil.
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

public class Run202203290001 implements UpgradeRun {
    private static final Logger logger = LoggerFactory.getLogger(Run202203290001.class);

    private final ButtonDao buttonDao = I18nContextUtil.getBean(ButtonDao.class);
    private final ButtonActionDao buttonActionDao = I18nContextUtil.getBean(ButtonActionDao.class);
    private final EbCommonListDao ebCommonlistDao = I18nContextUtil.getBean(EbCommonListDao.class);
    private final SyncHisButtonUtil syncHisButtonUtil = I18nContextUtil.getBean(SyncHisButtonUtil.class);
    private final ObjDao objDao = I18nContextUtil.getBean(ObjDao.class);

    @Override
    public void run() {

        List<Map<String, Object>> objs = objDao.getNoLikeButtonObj();
        // No objects means no list query and no writes.
        if (Util.isEmpty(objs)) {
            return;
        }
        // Object ids are parsed from the obj_id column. The lists found for them are grouped by
        // objId so each object can look up its own list ids.
        Map<Long, List<com.zalmevel.ebuilder.form.common.entity.list.List>> listGroup = ebCommonlistDao.getIdByObjIds(objs.stream().map(e -> Util.getLongValue(StringUtils.toString(e.get("obj_id")))).collect(Collectors.toList())).stream().collect(Collectors.groupingBy(com.zalmevel.ebuilder.form.common.entity.list.List::getObjId));
        // The capacity is only a presize; two buttons and two actions are added per object.
        List<Button> allButton = new ArrayList<>(objs.size() * 5);
        List<ButtonAction> allAction = new ArrayList<>(objs.size() * 5);
        Timestamp createTime = DateUtils.getCurrentTimestamp();
        for (Map<String, Object> obj : objs) {
            String tenantKey = StringUtils.toString(obj.get("tenant_key"));
            Long objId = Util.getLongValue(StringUtils.toString(obj.get("obj_id")));
            Long userId = Util.getLongValue(StringUtils.toString(obj.get("creator")));
            // Objects without lists get an empty list, so their buttons carry only the form
            // position.
            List<String> tableIds = listGroup.getOrDefault(objId, Collections.emptyList()).stream().map(e -> StringUtils.toString(e.getId())).collect(Collectors.toList());
            List<Button> buttonList = new ArrayList<>();
            List<ButtonAction> actionList = new ArrayList<>();
            buttonList.add(new Button("likeBtn", SystemEnv.getHtmlLabelName(189896L, "赞"), ButtonType.LIKEBTN));
            buttonList.add(new Button("disLikeBtn", SystemEnv.getHtmlLabelName(189897L, "踩"), ButtonType.LIKEBTN));
            for (int i = 0; i < buttonList.size(); i++) {
                Button btn = buttonList.get(i);
                btn.setId(IdGenerator.generate());
                btn.setTenantKey(tenantKey);
                btn.setObjId(objId);
                // Index 0 is likeBtn and index 1 is disLikeBtn, giving show orders 1030 and 1031.
                btn.setShowOrder(i + 1030);
                btn.setCreator(userId);
                btn.setCreateTime(createTime);
                btn.setSystem(1);
                // Icon JSON is chosen by button key, and the two keys are matched without regard
                // to case.
                if (btn.getButtonKey().equalsIgnoreCase("likeBtn")) {
                    btn.setIconPath("{\"path\":\"#icon-satisfied-o\",\"style\":{\"bgColor\":\"#ffffff\",\"color\":\"#111111\"}}");
                    btn.setIconSelectedPath("{\"path\":\"#icon-satisfied\",\"style\":{\"bgColor\":\"\",\"color\":\"#999\"}}");
                } else if (btn.getButtonKey().equalsIgnoreCase("disLikeBtn")) {
                    btn.setIconPath("{\"path\":\"#icon-step-on\",\"style\":{\"color\":\"#111111\",\"bgColor\":\"#ffffff\"}}");
                    btn.setIconSelectedPath("{\"path\":\"#icon-step-on-o\",\"style\":{\"color\":\"#999\",\"bgColor\":\"\"}}");
                }
                btn.setOnlyIcon(0);
                JSONObject showPosition = new JSONObject();
                showPosition.put("show_form", Collections.singletonList("rightTop"));
                if (Util.isNotEmpty(tableIds)) {
                    for (String tableId : tableIds) {
                        // For list ids 11 and 12, the position JSON has the key show_form with
                        // ["rightTop"], plus the keys 11_table and 12_table with
                        // ["LineEndDropDown"].
                        showPosition.put(tableId + "_table", Collections.singletonList("LineEndDropDown"));
                    }
                }
                btn.setShowPosition(showPosition.toJSONString());
                // Buttons are saved with enable 0, while their actions get enable 1.
                btn.setEnable(0);
                ButtonAction buttonAction = new ButtonAction();
                buttonAction.setId(IdGenerator.generate());
                buttonAction.setCreateTime(createTime);
                buttonAction.setCreator(userId);
                buttonAction.setName(btn.getName());
                buttonAction.setTenantKey(tenantKey);
                // Each action points at the id generated for its button above, which keeps the two
                // batch writes below linked by id.
                buttonAction.setButtonId(btn.getId());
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
        // Buttons are written before actions, and each write covers every object in one call.
        syncHisButtonUtil.batchWriteOldButton(allButton);
        syncHisButtonUtil.batchWriteOldButtonAction(allAction);
    }
}
