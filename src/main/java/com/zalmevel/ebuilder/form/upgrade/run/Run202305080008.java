package com.zalmevel.ebuilder.form.upgrade.run;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;
import com.zalmevel.ebuilder.form.sdk.controller.bs.history.SyncHisButtonUtil;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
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

public class Run202305080008 implements UpgradeRun {

    private static final Logger logger = LoggerFactory.getLogger(Run202305080008.class);
    /**
     * The DAO and util beans are looked up through I18nContextUtil.getBean when the runner is
     * constructed, so the context must be available at that point.
     */
    private final ObjDao objDao = I18nContextUtil.getBean(ObjDao.class);
    private final EbCommonListDao ebCommonlistDao = I18nContextUtil.getBean(EbCommonListDao.class);
    private final ButtonDao buttonDao = I18nContextUtil.getBean(ButtonDao.class);
    private final SyncHisButtonUtil syncHisButtonUtil = I18nContextUtil.getBean(SyncHisButtonUtil.class);

    @Override
    public void run() {
        // The loop is left only through the break on an empty page, because hasNext is never
        // changed; pages are counted from 1.
        boolean hasNext = true;
        int pageNo = 1;
        logger.info(" --- todoBtn start --- ");
        // One timestamp is taken up front, so every button and action written by this run shares
        // the same create time.
        Timestamp createTime = DateUtils.getCurrentTimestamp();
        // Both display names are resolved once, before the loop, and reused for every object on
        // every page.
        String todoListBtnName = SystemEnv.getHtmlLabelName(218706L, "设为待办事项");
        String todoBtnName = SystemEnv.getHtmlLabelName(218707L, "已设为待办");
        // Routes the DAO calls below to all data sources; the finally block removes the hint so it
        // does not stay on this thread for later work.
        RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
        try {
        while (hasNext) {
            Page<Obj> page = new Page<>(pageNo, 1000L);
            // The query fills the records of page in place, with up to 1000 objects for page
            // pageNo.
            objDao.getObjInfoByPageNoVform(page);
            if (Util.isEmpty(page.getRecords())) {
                break;
            }
            List<Obj> objList = page.getRecords();
            // 筛查去掉已经添加todoBtn的对象
            List<Long> objIds = objList.stream().map(e -> e.getId()).collect(Collectors.toList());
            // A null result from the filter is treated as no object on the page having the button
            // yet.
            List<Long> hasTodoBtnObjIds = Optional.ofNullable(buttonDao.filterObjIdByButtonType("TODOBTN", objIds)).orElse(new ArrayList<>());
            objList = objList.stream().filter(e -> !hasTodoBtnObjIds.contains(e.getId())).collect(Collectors.toList());
            // objIds is rebuilt from the filtered objects, so the list lookup below covers only
            // objects that will get buttons.
            objIds = objList.stream().map(e -> e.getId()).collect(Collectors.toList());
            // A page whose objects all already have the buttons is skipped and the next page is read.
            if (Util.isEmpty(objList)) {
                pageNo++;
                continue;
            }

            // Both maps are created anew for each page, so buttons and actions are written page by
            // page rather than at the end of the run.
            Map<String, List<Button>> buttonMap = new HashMap<>();
            Map<String, List<ButtonAction>> buttonActionMap = new HashMap<>();

            // Groups the lists of the remaining objects by object id; an object with no list is
            // absent from the map and gets an empty tableIds below.
            Map<Long, List<com.zalmevel.ebuilder.form.common.entity.list.List>> listGroup = ebCommonlistDao.getIdByObjIds(objIds).stream()
                    .collect(Collectors.groupingBy(com.zalmevel.ebuilder.form.common.entity.list.List::getObjId));

            for (Obj obj : objList) {
                String tenantKey = Util.null2String(obj.getTenantKey());
                // Reuses the tenant's list if an earlier object on this page already started one;
                // otherwise a new list is started and put into the map at the end of the
                // iteration.
                List<Button> allButton = Optional.ofNullable(buttonMap.get(tenantKey)).orElse(new ArrayList<>());
                List<ButtonAction> allAction = Optional.ofNullable(buttonActionMap.get(tenantKey)).orElse(new ArrayList<>());
                Long objId = obj.getId();
                Long userId = Util.getLongValue(Util.null2String(obj.getCreator()));
                List<String> tableIds = listGroup.getOrDefault(objId, Collections.emptyList()).stream().map(e -> Util.null2String(e.getId())).collect(Collectors.toList());
                List<ButtonAction> actionList = new ArrayList<>();
                List<Button> buttonList = new ArrayList<>();
                buttonList.add(new Button("todoListBtn", todoListBtnName, ButtonType.TODOBTN));
                buttonList.add(new Button("todoBtn", todoBtnName, ButtonType.TODOBTN));
                for (int i = 0; i < buttonList.size(); i++) {
                    Button btn = buttonList.get(i);
                    btn.setId(IdGenerator.generate());
                    btn.setTenantKey(tenantKey);
                    btn.setObjId(objId);
                    btn.setShowOrder(i + 10600);
                    btn.setCreator(userId);
                    btn.setCreateTime(createTime);
                    btn.setSystem(1);
                    String iconPath = "{\"path\":\"#icon-approval\",\"style\":{\"color\":\"#999\",\"bgColor\":\"\"}}";
                    btn.setIconPath(iconPath);
                    btn.setOnlyIcon(0);
                    // Every button is placed in the form's right top drop-down and, for each list
                    // of the object, at the line end; with tableIds ["42","57"] the JSON has the
                    // keys show_form, 42_table and 57_table.
                    JSONObject showPosition = new JSONObject();
                    showPosition.put("show_form", Collections.singletonList("rightTopDropDown"));
                    if (Util.isNotEmpty(tableIds)) {
                        for (String tableId : tableIds) {
                            showPosition.put(tableId + "_table", Collections.singletonList("LineEndDropDown"));
                        }
                    }
                    btn.setShowPosition(showPosition.toJSONString());
                    // The buttons are stored disabled (0), while the actions below are stored
                    // enabled (1).
                    btn.setEnable(0);

                    ButtonAction buttonAction = new ButtonAction();
                    buttonAction.setId(IdGenerator.generate());
                    buttonAction.setCreateTime(createTime);
                    buttonAction.setCreator(userId);
                    buttonAction.setName(btn.getName());
                    buttonAction.setTenantKey(tenantKey);
                    // Links the action to its button through the id generated above, so the button
                    // id must be set before this line runs.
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
            logger.info(" --- todoBtn hanlde start! --- ");
            // All buttons of the page are written, tenant by tenant, before any action; each write
            // runs with the tenant key in jobKeyThreadContext, which is removed right after it.
            for (String tenantKey : buttonMap.keySet()) {
                MainThreadTagContainer.jobKeyThreadContext.set(tenantKey);
                List<Button> buttonList = buttonMap.get(tenantKey);
                syncHisButtonUtil.batchWriteSaveAndCopyOldButton(buttonList);
                MainThreadTagContainer.jobKeyThreadContext.remove();
            }
            logger.info(" --- todoBtn hanlde complete! --- ");
            logger.info(" --- todoBtn action hanlde start! --- ");
            for (String tenantKey : buttonActionMap.keySet()) {
                MainThreadTagContainer.jobKeyThreadContext.set(tenantKey);
                List<ButtonAction> buttonActions = buttonActionMap.get(tenantKey);
                syncHisButtonUtil.batchWriteSaveAndCopyOldButtonAction(buttonActions);
                MainThreadTagContainer.jobKeyThreadContext.remove();
            }
            logger.info(" --- todoBtn action hanlde complete! --- ");

            // Moves to the next page only after this page's buttons and actions have been handed
            // over.
            pageNo++;
        }
        } finally {
            RouteDSThreadLocal.getRouteThreadLocal().remove();
        }
        logger.info(" --- todoBtn finish --- ");
    }
}
