/*
 * Adds one system button, shareToMe of type TABLE, plus one system action to each object row
 * returned by getNoShareToMeButtonObj. All rows are handled in a single pass without paging. The
 * lists of those objects are looked up and grouped by object id, and buttons and actions are
 * collected per tenant key. Each tenant's buttons, and after them each tenant's actions, go to
 * SyncHisButtonUtil with the tenant set as the job key. The allDS routing hint covers the whole
 * run and is removed in finally, also when the method returns early.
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
import com.zalmevel.framework.log4j2.container.MainThreadTagContainer;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.shardingsphere.core.route.type.standard.RouteDSThreadLocal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Run202305180001 implements UpgradeRun {
    private static final Logger logger = LoggerFactory.getLogger(Run202305180001.class);
    private final EbCommonListDao ebCommonlistDao = I18nContextUtil.getBean(EbCommonListDao.class);
    private final SyncHisButtonUtil syncHisButtonUtil = I18nContextUtil.getBean(SyncHisButtonUtil.class);
    private final ObjDao objDao = I18nContextUtil.getBean(ObjDao.class);

    @Override
    public void run() {
        logger.info("======Run202305180001 start!======");
        RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
        try {
        // Each row is a map read through the keys obj_id, tenant_key and creator; an empty result
        // ends the run before anything is written.
        List<Map<String, Object>> objs = objDao.getNoShareToMeButtonObj();
        if (Util.isEmpty(objs)) {
            return;
        }
        // Object ids go through StringUtils.toString and getLongValue, the same conversion used
        // for objId inside the loop, so the keys of listGroup match.
        List<Long> objIds = objs.stream().map(e -> Util.getLongValue(StringUtils.toString(e.get("obj_id")))).collect(Collectors.toList());

        RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
        // Lists are fetched through getIdByObjIdsForShare and grouped by object id; an object with
        // no list gets an empty tableIds.
        Map<Long, List<com.zalmevel.ebuilder.form.common.entity.list.List>> listGroup = ebCommonlistDao.getIdByObjIdsForShare(objIds).stream()
                .collect(Collectors.groupingBy(com.zalmevel.ebuilder.form.common.entity.list.List::getObjId));

        Timestamp createTime = DateUtils.getCurrentTimestamp();
        Map<String, List<Button>> buttonMap = new HashMap<>();
        Map<String, List<ButtonAction>> buttonActionMap = new HashMap<>();
        for (Map<String, Object> obj : objs) {
            String tenantKey = StringUtils.toString(obj.get("tenant_key"));
            // Reuses the tenant's list if an earlier row already started one; otherwise a new list
            // is started and put into the map at the end of the iteration.
            List<Button> allButton = Optional.ofNullable(buttonMap.get(tenantKey)).orElse(new ArrayList<>());
            List<ButtonAction> allAction = Optional.ofNullable(buttonActionMap.get(tenantKey)).orElse(new ArrayList<>());
            Long objId = Util.getLongValue(StringUtils.toString(obj.get("obj_id")));
            // The creator value is converted through StringUtils.toString and getLongValue, and
            // the result is used as the creator of both the button and the action.
            Long userId = Util.getLongValue(StringUtils.toString(obj.get("creator")));
            List<String> tableIds = listGroup.getOrDefault(objId, Collections.emptyList()).stream().map(
                    e -> StringUtils.toString(e.getId())
            ).collect(Collectors.toList());
            List<Button> buttonList = new ArrayList<>();
            List<ButtonAction> actionList = new ArrayList<>();
            // Each object gets exactly one button, whose label is resolved again for every row.
            buttonList.add(new Button("shareToMe", SystemEnv.getHtmlLabelName(132431L, "共享给我的数据"), ButtonType.TABLE));
            for (int i = 0; i < buttonList.size(); i++) {
                Button btn = buttonList.get(i);
                btn.setId(IdGenerator.generate());
                btn.setTenantKey(tenantKey);
                btn.setObjId(objId);
                // Every shareToMe button gets the fixed show order 1030.
                btn.setShowOrder(1030);
                btn.setCreator(userId);
                btn.setCreateTime(createTime);
                btn.setSystem(1);
                String buttonType = btn.getButtonType();
                btn.setButtonType(buttonType);
                JSONObject showPosition = new JSONObject();
                if (Util.isNotEmpty(tableIds)) {
                    for (String tableId : tableIds) {
                        showPosition.put(tableId + "_table", Collections.singletonList("rightTopDropDown"));
                    }
                }
                btn.setShowPosition(showPosition.toJSONString());
                // Both the button and its action are stored enabled.
                btn.setEnable(1);

                ButtonAction buttonAction = new ButtonAction();
                buttonAction.setId(IdGenerator.generate());
                buttonAction.setCreateTime(createTime);
                buttonAction.setCreator(userId);
                buttonAction.setName(btn.getName());
                buttonAction.setTenantKey(tenantKey);
                // The action refers to its button by the id generated above, so that id must be
                // set first.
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
            buttonActionMap.put(tenantKey, allAction);
            buttonMap.put(tenantKey, allButton);
        }
        // All buttons are written, tenant by tenant, before any action; each write runs with the
        // tenant key in jobKeyThreadContext, which is removed right after it.
        for (String tenantKey : buttonMap.keySet()) {
            MainThreadTagContainer.jobKeyThreadContext.set(tenantKey);
            List<Button> buttonList = buttonMap.get(tenantKey);
            syncHisButtonUtil.batchWriteSaveAndCopyOldButton(buttonList);
            MainThreadTagContainer.jobKeyThreadContext.remove();
        }
        logger.info("shareToMeBtn hanlde complete!");
        for (String tenantKey : buttonActionMap.keySet()) {
            MainThreadTagContainer.jobKeyThreadContext.set(tenantKey);
            List<ButtonAction> buttonActions = buttonActionMap.get(tenantKey);
            syncHisButtonUtil.batchWriteSaveAndCopyOldButtonAction(buttonActions);
            MainThreadTagContainer.jobKeyThreadContext.remove();
        }
        logger.info("shareToMeBtn action hanlde complete!");
        } finally {
            RouteDSThreadLocal.getRouteThreadLocal().remove();
        }
    }
}
