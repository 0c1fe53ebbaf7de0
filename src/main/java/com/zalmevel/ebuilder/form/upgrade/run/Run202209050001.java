/*
 * Adds a system personalization button, with one system action, to each form object returned by
 * getNoPersonalizationButtonVformObj. The objects' lists are fetched in one query and grouped by
 * object id. Each button's show position JSON places it in the top-right drop-down of every list
 * of its object. Buttons and actions are gathered for all objects, then written with
 * batchWriteOldButton before batchWriteOldButtonAction.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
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

public class Run202209050001 implements UpgradeRun {
    private final EbCommonListDao ebCommonlistDao = I18nContextUtil.getBean(EbCommonListDao.class);
    private final SyncHisButtonUtil syncHisButtonUtil = I18nContextUtil.getBean(SyncHisButtonUtil.class);
    private final ObjDao objDao = I18nContextUtil.getBean(ObjDao.class);
    private static final Logger logger = LoggerFactory.getLogger(Run202209050001.class);


    @Override
    public void run() {
        List<Obj> objs = objDao.getNoPersonalizationButtonVformObj();
        // An empty result ends the run before any list query or write.
        if (Util.isEmpty(objs)) {
            return;
        }
        //为每个列表添加个性化设置按钮，显示在列表右上角下拉菜单中
        logger.info("personalization is being insert: {} 条", objs.size());
        // One query covers all object ids, and an object with no lists has no key in the resulting
        // map.
        Map<Long, List<com.zalmevel.ebuilder.form.common.entity.list.List>> listGroup =
                ebCommonlistDao.getIdByObjIds(objs.stream().map(BaseEntity::getId).collect(Collectors.toList()))
                        .stream().collect(Collectors.groupingBy(com.zalmevel.ebuilder.form.common.entity.list.List::getObjId));
        List<Button> allButton = new ArrayList<>(objs.size() * 5);
        List<ButtonAction> allAction = new ArrayList<>(objs.size() * 5);
        Timestamp createTime = DateUtils.getCurrentTimestamp();
        for (Obj obj : objs) {
            String tenantKey = obj.getTenantKey();
            Long objId = obj.getId();
            Long userId = obj.getCreator();
            // An object missing from the map yields an empty id list, so its button is still
            // created but gets no table positions.
            List<String> tableIds = listGroup.getOrDefault(objId, Collections.emptyList()).stream().map(e -> StringUtils.toString(e.getId())).collect(Collectors.toList());
            List<Button> buttonList = new ArrayList<>();
            List<ButtonAction> actionList = new ArrayList<>();
            //个性化设置 189863
            buttonList.add(new Button("personalization", SystemEnv.getHtmlLabelName(189863L, "个性化设置"), ButtonType.TABLE));
            for (int i = 0; i < buttonList.size(); i++) {
                Button btn = buttonList.get(i);
                btn.setId(IdGenerator.generate());
                btn.setTenantKey(tenantKey);
                btn.setObjId(objId);
                // Show order is 1026 plus the loop index, which is 1026 for the single button.
                btn.setShowOrder(i + 1026);
                btn.setCreator(userId);
                btn.setCreateTime(createTime);
                btn.setSystem(1);
                String buttonType = btn.getButtonType();
                btn.setButtonType(buttonType);
                JSONObject showPosition = new JSONObject();
                // Each list id becomes a key of the form id_table, so lists 11 and 12 give keys
                // 11_table and 12_table, each mapped to a one-element list holding
                // rightTopDropDown. With no lists the stored JSON is {}.
                if (Util.isNotEmpty(tableIds)) {
                    for (String tableId : tableIds) {
                        showPosition.put(tableId + "_table", Collections.singletonList("rightTopDropDown"));
                    }
                }
                btn.setShowPosition(showPosition.toJSONString());

                btn.setEnable(1);

                // The action copies the button name and links to the button through the id
                // generated above.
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
        // Unlike the message receive set upgrade, this step writes with batchWriteOldButton and
        // batchWriteOldButtonAction.
        syncHisButtonUtil.batchWriteOldButton(allButton);
        syncHisButtonUtil.batchWriteOldButtonAction(allAction);
    }
}
