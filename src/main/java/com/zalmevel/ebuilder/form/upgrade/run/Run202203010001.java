/*
 * Adds two tag-setting buttons, batchPubTags and batchMyTags, to each object returned by
 * ObjDao.getNoTagsButtonObj. The lists of all those objects are fetched in one query and grouped
 * by object id. Each button is placed in the right-top dropdown of every list of its object and
 * paired with one system ButtonAction. Everything is gathered in memory and written at the end,
 * buttons first, in one batch call per kind.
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

public class Run202203010001 implements UpgradeRun {
    private final ButtonDao buttonDao;
    private final ButtonActionDao buttonActionDao;
    private final EbCommonListDao ebCommonlistDao;
    private final SyncHisButtonUtil syncHisButtonUtil;
    private final ObjDao objDao;

    /**
     * Collaborators are resolved by type through I18nContextUtil.getBean at construction.
     */
    public Run202203010001() {
        buttonDao = I18nContextUtil.getBean(ButtonDao.class);
        buttonActionDao = I18nContextUtil.getBean(ButtonActionDao.class);
        ebCommonlistDao = I18nContextUtil.getBean(EbCommonListDao.class);
        syncHisButtonUtil = I18nContextUtil.getBean(SyncHisButtonUtil.class);
        objDao = I18nContextUtil.getBean(ObjDao.class);
    }


    /**
     * 为存量租户添加批量设置标签按钮
     */
    @Override
    public void run() {
        List<Map<String, Object>> objs = objDao.getNoTagsButtonObj();
        // Returns before any list lookup or write when no object qualifies.
        if (Util.isEmpty(objs)) {
            return;
        }
        // Maps object id to its lists. Ids missing from the result simply have no lists and fall
        // back to an empty list below.
        Map<Long, List<com.zalmevel.ebuilder.form.common.entity.list.List>> listGroup = ebCommonlistDao.getIdByObjIds(
                objs.stream().map(e -> Util.getLongValue(StringUtils.toString(e.get("obj_id")))).collect(Collectors.toList())).
                stream().collect(Collectors.groupingBy(com.zalmevel.ebuilder.form.common.entity.list.List::getObjId));

        List<Button> allButton = new ArrayList<>(objs.size() * 5);
        List<ButtonAction> allAction = new ArrayList<>(objs.size() * 5);
        // A shared create time is used for every button and action in this run.
        Timestamp createTime = DateUtils.getCurrentTimestamp();
        for (Map<String, Object> obj : objs) {
            String tenantKey = StringUtils.toString(obj.get("tenant_key"));
            Long objId = Util.getLongValue(StringUtils.toString(obj.get("obj_id")));
            Long userId = Util.getLongValue(StringUtils.toString(obj.get("creator")));
            // String ids of the object's lists; the list is empty when the object has none.
            List<String> tableIds = listGroup.getOrDefault(objId, Collections.emptyList()).stream().
                    map(e -> StringUtils.toString(e.getId())).collect(Collectors.toList());
            List<Button> buttonList = new ArrayList<>();
            List<ButtonAction> actionList = new ArrayList<>();
            buttonList.add(new Button("batchPubTags", SystemEnv.getHtmlLabelName(189870L, "批量设置公共标签"), ButtonType.TABLE));
            buttonList.add(new Button("batchMyTags", SystemEnv.getHtmlLabelName(189871L, "批量设置我的标签"), ButtonType.TABLE));

            for (int i = 0; i < buttonList.size(); i++) {
                Button btn = buttonList.get(i);
                // The id is set first because the matching action stores it as its buttonId.
                btn.setId(IdGenerator.generate());
                btn.setTenantKey(tenantKey);
                btn.setObjId(objId);
                // batchPubTags gets 1020 and batchMyTags gets 1021, following insertion order.
                btn.setShowOrder(i + 1020);
                btn.setCreator(userId);
                btn.setCreateTime(createTime);
                btn.setSystem(1);
                String buttonType = btn.getButtonType();
                btn.setButtonType(buttonType);
                // Both buttons use the same layout. For lists 7 and 8 the JSON has 7_table and
                // 8_table, each mapped to ["rightTopDropDown"]. With no lists it serialises as
                // "{}".
                JSONObject showPosition = new JSONObject();
                if (Util.isNotEmpty(tableIds)) {
                    for (String tableId : tableIds) {
                        showPosition.put(tableId + "_table", Collections.singletonList("rightTopDropDown"));
                    }
                }
                btn.setShowPosition(showPosition.toJSONString());
                btn.setEnable(1);
                // One action per button, linked by id, with identical fixed defaults: action type
                // "system", enabled, show order 0, open type "0" and window size 60.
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
                buttonAction.setWindowSize(60f);
                actionList.add(buttonAction);
            }
            // Each object's two buttons and two actions join the run-wide lists written after the
            // loop.
            allButton.addAll(buttonList);
            allAction.addAll(actionList);

        }
        // All buttons are written first, then all actions, each in a single call covering every
        // object.
        syncHisButtonUtil.batchWriteOldButton(allButton);
        syncHisButtonUtil.batchWriteOldButtonAction(allAction);
    }


}
