/*
 * Adds a system externalShare button, with one matching system action, to each object in a page of
 * objects that still needs it, placing the button in the right-top drop-down of the show and edit
 * forms. Object ids that remain after checkRepeatDataId are written through syncHisButtonUtil,
 * buttons before actions, and then recorded both in haveUpdateIds and in the run log so they count
 * as done. A separate tenant-wide pass removes repeated system buttons for this key and adds
 * actions that are missing.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;
import com.zalmevel.ebuilder.form.upgrade.util.ButtonInit;
import com.zalmevel.ebuilder.form.upgrade.util.RunnerInitLog;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

public class Run202310250002 extends ButtonInit {


    private static final Logger logger = LoggerFactory.getLogger(Run202310250002.class);


    @Override
    public String getButtonKey() {
        return "externalShare";
    }

    @Override
    public Integer ignoreVFom() {
        return 1;
    }

    /**
     * Runs in a Spring transaction, so when called through the proxy the button and action writes
     * for one page commit or roll back together.
     */
    @Override
    @Transactional
    public void executeButtonInit(Integer current, Integer pageSize, String tenantKey, RunnerInitLog runnerInitLog) {
        List<Map<String, Object>> objs = getNeedInitObj(current, pageSize, tenantKey, runnerInitLog.getHaveSuccessInitMaxObjId());
        if (Util.isEmpty(objs)) {
            return;
        }
        // Ids are compared as strings here; the set collapses duplicate rows for the same object,
        // is what checkRepeatDataId receives, and the filter below keeps only rows whose id is
        // still in it after that call.
        Set<String> needUpdateIds = objs.stream().map(data -> Util.null2String(data.get("obj_id"))).collect(Collectors.toSet());
        checkRepeatDataId(needUpdateIds, tenantKey);
        objs = objs.stream().filter(obj -> needUpdateIds.contains(Util.null2String(obj.get("obj_id"))))
                .collect(Collectors.toList());

        List<Button> allButton = new ArrayList<>(objs.size());
        List<ButtonAction> allAction = new ArrayList<>(objs.size());


        // One creation time is shared by all buttons and actions of the page.
        Timestamp createTime = DateUtils.getCurrentTimestamp();
        for (Map<String, Object> obj : objs) {
            Long objId = Util.getLongValue(StringUtils.toString(obj.get("obj_id")));
            // The object's creator becomes the creator of both the new button and its action.
            Long userId = Util.getLongValue(StringUtils.toString(obj.get("creator")));

            // The display name comes from a label lookup that is given a default text.
            Button btn = new Button("externalShare", SystemEnv.getHtmlLabelName(189914L, "外部分享"), ButtonType.EXTERNALSHARE);
            // The id is generated before the action is built, because the action's buttonId is
            // copied from it.
            btn.setId(IdGenerator.generate());
            btn.setTenantKey(tenantKey);
            btn.setObjId(objId);
            // showOrder 1050, system flag 1 and enable 1 are the same for every externalShare
            // button created here.
            btn.setShowOrder(1050);
            btn.setCreator(userId);
            btn.setCreateTime(createTime);
            btn.setSystem(1);
            String buttonType = btn.getButtonType();
            btn.setButtonType(buttonType);
            if (btn.getButtonKey().equals("externalShare")) {
                // 补全按钮位置
                JSONObject showPosition = new JSONObject();
                showPosition.put("show_form", Collections.singletonList("rightTopDropDown"));
                showPosition.put("edit_form", Collections.singletonList("rightTopDropDown"));
                btn.setShowPosition(showPosition.toJSONString());
            }
            btn.setEnable(1);
            // Each button gets exactly one action: type system, enabled, showOrder 0, openType
            // "0", windowSize 60, named like the button.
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
            buttonAction.setWindowSize(60.0f);


            allButton.add(btn);
            allAction.add(buttonAction);

        }
        // Buttons are written before their actions, which refer to the button ids.
        syncHisButtonUtil.batchWriteSaveAndCopyOldButton(allButton);
        syncHisButtonUtil.batchWriteSaveAndCopyOldButtonAction(allAction);

        // Ids are recorded only after both writes return, so a write that throws leaves this
        // page's objects unmarked.
        haveUpdateIds.addAll(needUpdateIds);
        runnerInitLog.addSuccessInitObjIds(needUpdateIds);

    }

    /**
     * Tenant-wide repair for this button key: tenants the DAO reports as having repeated
     * externalShare buttons have the repeated system buttons removed, then tenants whose system
     * buttons lack actions have the actions added; each step is skipped when its tenant list is
     * empty.
     */
    @Override
    @Transactional
    public void executeButtonCustomOperator(List<String> allObjTenantKeys) {
        List<String> repeatButtonInfoTenantKey = buttonDao.getRepeatButtonInfoTenantKey(getButtonKey());
        if (Util.isNotEmpty(repeatButtonInfoTenantKey)) {
            syncHisButtonUtil.removeRepeatSystemButton(repeatButtonInfoTenantKey, getButtonKey());
        }
        List<String> absentSystemButtonActionsTenantKey = buttonDao.getAbsentSystemButtonActionsTenantKey(getButtonKey());
        if (Util.isNotEmpty(absentSystemButtonActionsTenantKey)) {
            syncHisButtonUtil.addAbsentSystemButtonAction(absentSystemButtonActionsTenantKey, getButtonKey());
        }
    }
}
