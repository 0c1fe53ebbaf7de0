/*
 * Supplies ButtonInit with the quickOrder key and the per-page step. That step creates a disabled
 * quick-sort button and one enabled system ButtonAction for each form that ButtonInit selects.
 * executeButtonInit fetches a page of forms through getNeedInitObj, starting after the runner
 * log's highest successfully initialized obj id. It keeps only the forms whose obj_id remains in
 * needUpdateIds after checkRepeatDataId, then writes buttons and then actions through
 * syncHisButtonUtil. The written ids are then added to haveUpdateIds and to the runner log.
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

/**
 * 为历史表单新增快速排序按钮
 */
public class Run202310170001 extends ButtonInit {

    private static final Logger logger = LoggerFactory.getLogger(Run202310170001.class);

    /**
     * 需要同步的按钮key
     */
    @Override
    public String getButtonKey() {
        return "quickOrder";
    }

    @Override
    public Integer ignoreVFom() {
        return 0;
    }

    /**
     * 同步按钮的方法
     * 同步步骤：
     * 1. 获取需要初始化按钮的表单数据(包含表单id，表单创建人id)
     * 2. 根据以上所需字段，构建按钮po对象
     * 3. 将以上数组插入按钮表
     * @param current            当前页
     * @param pageSize           页大小
     * @param tenantKey          租户key
     * @param runnerInitLog      运行初始化日志对象
     */
    @Override
    @Transactional
    public void executeButtonInit(Integer current, Integer pageSize, String tenantKey, RunnerInitLog runnerInitLog) {
        //查询需要初始化按钮的表单记录
        List<Map<String, Object> > objs = getNeedInitObj(current, pageSize, tenantKey, runnerInitLog.getHaveSuccessInitMaxObjId());
        // An empty page returns before any write or log update.
        if (Util.isEmpty(objs)) {
            return;
        }
        // 获取基础数据
        Set<String>  needUpdateIds = objs.stream().map(data -> Util.null2String(data.get("obj_id"))).collect(Collectors.toSet());
        // 过滤包含的obj_id
        checkRepeatDataId(needUpdateIds, tenantKey);
        // Keeps a row only if its obj_id is still in needUpdateIds. If checkRepeatDataId leaves
        // ids 1 and 3 of 1, 2, 3, then row 2 is dropped.
        objs = objs.stream().filter(obj -> needUpdateIds.contains( Util.null2String( obj.get("obj_id") )) ).collect(Collectors.toList());
        List<Button> allButton = new ArrayList<>(objs.size());
        List<ButtonAction> allAction = new ArrayList<>(objs.size());
        // A single timestamp is shared by every button and action in this page.
        Timestamp createTime = DateUtils.getCurrentTimestamp();
        // 构建表单和列表关联数据
        Map<Long, List<Long>> objIdWithListIdsMap = getObjIdWithListIds(objs, tenantKey);
        for (Map<String, Object>  obj : objs) {
            Long objId = Util.getLongValue(StringUtils.toString(obj.get("obj_id")));
            Long userId = Util.getLongValue(StringUtils.toString(obj.get("creator")));
            Button button = new Button(getButtonKey(), SystemEnv.getHtmlLabelName(93128L,"快速排序"), ButtonType.QUICKORDER);
            button.setId(IdGenerator.generate());
            button.setTenantKey(tenantKey);
            button.setObjId(objId);
            // Fixed display order 1042 for every quick-order button.
            button.setShowOrder(1042);
            button.setCreator(userId);
            button.setCreateTime(createTime);
            button.setSystem(1);
            // The button is saved disabled while its action is enabled.
            button.setEnable(0);
            List<Long> listIds = objIdWithListIdsMap.get(objId);
            JSONObject showPosition = new JSONObject();
            // With list ids 11 and 12, the JSON is
            // {"11_table":["rightTopDropDown"],"12_table":["rightTopDropDown"]}. A form with no
            // lists gets "{}".
            if (Util.isNotEmpty(listIds)) {
                for (Long listId : listIds) {
                    showPosition.put(listId+"_table",Collections.singletonList("rightTopDropDown"));
                }
            }
            button.setShowPosition(showPosition.toJSONString());

            //按钮项信息
            ButtonAction buttonAction = new ButtonAction();
            buttonAction.setId(IdGenerator.generate());
            buttonAction.setCreateTime(createTime);
            buttonAction.setCreator(userId);
            buttonAction.setName(button.getName());
            buttonAction.setTenantKey(button.getTenantKey());
            // Links the action to the button through the id generated above.
            buttonAction.setButtonId(button.getId());
            buttonAction.setActionType("system");
            buttonAction.setEnable(1);
            buttonAction.setShowOrder(0);
            buttonAction.setOpenType("0");
            buttonAction.setWindowSize(60.0F);
            allButton.add(button);
            allAction.add(buttonAction);
        }
        // Buttons are written before their actions.
        syncHisButtonUtil.batchWriteSaveAndCopyOldButton(allButton);
        syncHisButtonUtil.batchWriteSaveAndCopyOldButtonAction(allAction);
        // The ids are recorded only after both writes return, so a page whose write throws is not
        // recorded as done.
        this.haveUpdateIds.addAll(needUpdateIds);
        runnerInitLog.addSuccessInitObjIds(needUpdateIds);
        List<String> successInitObjIds = runnerInitLog.getHaveSuccessInitObjIds();
            successInitObjIds.addAll(needUpdateIds);
    }

}
