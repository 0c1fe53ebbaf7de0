/*
 * Adds a "personalization" table button with a system action to every form object that
 * `ObjDao.getNoPersonalizationButtonObj` reports. Each object's list tables are loaded in one
 * query and grouped by object id. They decide where the button shows. Buttons and actions are
 * built in memory with generated ids and one shared timestamp. After the loop, buttons and then
 * actions are written in two batch calls through `SyncHisButtonUtil`.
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
 * 功能描述：为缺少个性化设置按钮的对象添加个性化设置按钮
 *
 */
public class Run202206230001 implements UpgradeRun {
    /**
     * The beans are looked up through `I18nContextUtil` once, when the instance is constructed.
     */
    private final EbCommonListDao ebCommonlistDao = I18nContextUtil.getBean(EbCommonListDao.class);
    private final SyncHisButtonUtil syncHisButtonUtil = I18nContextUtil.getBean(SyncHisButtonUtil.class);
    private final ObjDao objDao = I18nContextUtil.getBean(ObjDao.class);

    private static final Logger logger = LoggerFactory.getLogger(Run202206230001.class);

    @Override
    public void run() {
        // 1查出没有个性化设置按钮的对象
        List<Map<String, Object>> objs = objDao.getNoPersonalizationButtonObj();
        // Null or no rows means nothing is built, written or logged.
        if (Util.isEmpty(objs)) {
            return;
        }
        logger.info("personalization is being insert: {} 条", objs.size());
        // 2批量表单列表数据
        Map<Long, List<com.zalmevel.ebuilder.form.common.entity.list.List>> listGroup = ebCommonlistDao.getIdByObjIds(objs.stream().map(e -> Util.getLongValue(StringUtils.toString(e.get("obj_id")))).collect(Collectors.toList()))
                .stream().collect(Collectors.groupingBy(com.zalmevel.ebuilder.form.common.entity.list.List::getObjId));
        // 3 遍历表单
        List<Button> allButton = new ArrayList<>(objs.size() * 5);
        List<ButtonAction> allAction = new ArrayList<>(objs.size() * 5);
        // A single timestamp taken here is shared by every button and action from this run.
        Timestamp createTime = DateUtils.getCurrentTimestamp();
        for (Map<String, Object> obj : objs) {
            String tenantKey = StringUtils.toString(obj.get("tenant_key"));
            Long objId = Util.getLongValue(StringUtils.toString(obj.get("obj_id")));
            Long userId = Util.getLongValue(StringUtils.toString(obj.get("creator")));
            // The object's list table ids as strings. The list is empty when the object has no
            // lists.
            List<String> tableIds = listGroup.getOrDefault(objId, Collections.emptyList()).stream().map(e -> StringUtils.toString(e.getId())).collect(Collectors.toList());
            List<Button> buttonList = new ArrayList<>();
            List<ButtonAction> actionList = new ArrayList<>();
            // Only one button is built per object, so the loop body runs once with i = 0.
            buttonList.add(new Button("personalization", SystemEnv.getHtmlLabelName(189863L, "个性化设置"), ButtonType.TABLE));
            for (int i = 0; i < buttonList.size(); i++) {
                Button btn = buttonList.get(i);
                btn.setId(IdGenerator.generate());
                btn.setTenantKey(tenantKey);
                btn.setObjId(objId);
                // With i = 0 the show order is 1026.
                btn.setShowOrder(i + 1026);
                btn.setCreator(userId);
                btn.setCreateTime(createTime);
                btn.setSystem(1);
                String buttonType = btn.getButtonType();
                btn.setButtonType(buttonType);
                    // Each table gets a "<id>_table" key pointing at "rightTopDropDown". With no
                    // tables the position is "{}".
                    JSONObject showPosition = new JSONObject();
                    //默认放在列表右顶部下拉区域
                    if (Util.isNotEmpty(tableIds)) {
                        for (String tableId : tableIds) {
                            showPosition.put(tableId + "_table", Collections.singletonList("rightTopDropDown"));
                        }
                    }
                    btn.setShowPosition(showPosition.toJSONString());

                // Unlike the button's other fields, enable is set explicitly here to 1.
                btn.setEnable(1);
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
        // The writes happen once, after all objects are processed. Buttons go first, then the
        // actions that point at them.
        syncHisButtonUtil.batchWriteOldButton(allButton);
        syncHisButtonUtil.batchWriteOldButtonAction(allAction);
    }
}
