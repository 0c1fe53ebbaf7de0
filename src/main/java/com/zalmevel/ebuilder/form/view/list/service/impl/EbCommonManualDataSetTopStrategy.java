/*
 * Turns on manual set-top for a list by making sure the list's object has a set-top button and a
 * cancel button whose show-position JSON places them in this list's row-end dropdown. A call first
 * clears any cached set-top rule for the list. Then, under a distributed lock keyed by the list
 * id, it either re-enables and repositions the existing buttons or creates both buttons, each with
 * one action and a default permission. Show positions are keyed "<listId>_table", the same key the
 * cancel strategy removes.
 */
package com.zalmevel.ebuilder.form.view.list.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.distribution.lock.DistributionLockInterface;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonPermission;
import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonActionDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonPermissionService;
import com.zalmevel.ebuilder.form.view.list.repo.EbCommonDataSetTopCacheRepository;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListBaseInfoRequest;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonDataSetTopStrategy;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 手动排序-置顶策略实现
 */
@Component
public class EbCommonManualDataSetTopStrategy implements EbCommonDataSetTopStrategy {
    public static final Logger LOGGER = LoggerFactory.getLogger(EbCommonManualDataSetTopStrategy.class);

    @Autowired
    private ButtonDao buttonDao;
    @Autowired
    private ButtonActionDao buttonActionDao;
    /**
     * Supplies every list of the object that needs set-top; new buttons use these lists to seed
     * their show positions.
     */
    @Autowired
    private ObjDao objDao;
    /**
     * Holds a cached set-top rule per list id, which is removed at the start of each call.
     */
    @Autowired
    private EbCommonDataSetTopCacheRepository ebCommondataSetTopCacheRepository;
    /**
     * Guards button generation with a lock keyed by list id.
     */
    @Autowired
    private DistributionLockInterface distributionLock;
    /**
     * Builds and saves the default permission for each newly created button.
     */
    @Autowired
    private ButtonPermissionService buttonPermissionService;

    @Override
    public void handle(List list, EbCommonListBaseInfoRequest listBaseInfoRequest) {
        //不是第一次，就直接删除
        if (ebCommondataSetTopCacheRepository.exist(list.getId())) {
            ebCommondataSetTopCacheRepository.deleteSetTopRule(list.getId());
        }

        //生成或启用两个系统按钮
        String lockKey = list.getId() + "_set_top";
        try {
            // If the lock is not obtained, the call returns quietly without touching any buttons.
            if (!distributionLock.tryLock(lockKey)) {
                return;
            }
            try {
                LOGGER.info("读取到");
                generateSystemButton(list);
            } finally {
                // Unlocking in finally releases the key even when button generation throws.
                distributionLock.unLock(lockKey);
            }
        } catch (Exception e) {
            LOGGER.info("锁异常");
            // The exception is logged and then re-thrown unchanged to the caller.
            throw e;
        }
    }

    /**
     * 生成系统级按钮
     *
     * @param list
     */
    private void generateSystemButton(List list) {
        boolean existed = false;
        // The two templates below are used only when neither set-top key is found on the object;
        // both share ButtonType.SETTOP and differ only in key and label.
        Long objId = list.getObjId();
        Button[] buttons = new Button[]{new Button("setTop", SystemEnv.getHtmlLabelName(190276L, "置顶"), ButtonType.SETTOP), new Button("cancelSetTop", SystemEnv.getHtmlLabelName(190277L, "取消置顶"), ButtonType.SETTOP)};
        SimpleEmployee user = UserUtils.getCurrentEmp();
        java.util.List<Button> btns = buttonDao.getButtonsBy(objId, user.getTenantKey());
        // 判断是否含有置顶记录
        java.util.List<Button> filteredButtons = btns.stream().filter(btn -> {
            String buttonKey = btn.getButtonKey();
            // Existing buttons are recognised by buttonKey alone, and a null key never matches.
            return buttonKey != null && (buttonKey.equals("setTop") || buttonKey.equals("cancelSetTop"));
        }).collect(Collectors.toList());
        java.util.List<Button> buttonList = new ArrayList<>();
        java.util.List<ButtonAction> actionList = new ArrayList<>();
        java.util.List<ButtonPermission> addPermissionList = new ArrayList<>();

        Timestamp createTime = DateUtils.getCurrentTimestamp();

        //操作栏对应所有需要置顶的列表
        java.util.List<String> tableIds = objDao.getAllNeedSetTopListByObjId(objId, user.getTenantKey()).stream().map(e -> StringUtils.toString(e.getId())).collect(Collectors.toList());
        // When the object reports no set-top lists, the current list id is used so that new
        // buttons still show on this list.
        if (CollectionUtils.isEmpty(tableIds)) {
            tableIds.add(list.getId() + "");
        }

        // If either key already exists, no buttons are created, even when only one of the pair is
        // found.
        if (filteredButtons.size() > 0) {
            java.util.List<Long> longs = filteredButtons.stream().mapToLong(BaseEntity::getId).boxed().collect(Collectors.toList());
            Long[] ids = longs.toArray(new Long[0]);
            // All matched buttons are re-enabled in one update stamped with the current time
            // before their positions are adjusted.
            buttonDao.updateEnableByIds(ids, 1, createTime);
            // Only the current list's key is merged into existing buttons; the other lists from
            // tableIds are not added on this path.
            buildShowPosition(filteredButtons, list.getId());
            return;
        } else {
            for (int i = 0; i < buttons.length; i++) {
                Button button = buttons[i];
                // Each button gets a freshly generated id, which the action and the permission
                // below refer to.
                button.setId(IdGenerator.generate());
                button.setTenantKey(user.getTenantKey());
                button.setObjId(objId);
                // Show orders 1050 and 1051 keep the pair next to each other, with set top first.
                button.setShowOrder(1050 + i);
                button.setCreator(user.getEmployeeId());
                button.setDeleteType(0);
                button.setCreateTime(createTime);
                button.setSystem(1);
                String buttonType = button.getButtonType();
                button.setButtonType(buttonType);
                button.setEnable(1);
                //解析当前的通用按钮，传入操作的下拉对应的列表id
                parseShowPosition(button, tableIds);
                buttonList.add(button);
                //action
                ButtonAction buttonAction = new ButtonAction();
                // One system action is created per button and linked through buttonId.
                buttonAction.setId(IdGenerator.generate());
                buttonAction.setCreateTime(createTime);
                buttonAction.setCreator(user.getEmployeeId());
                buttonAction.setName(button.getName());
                buttonAction.setTenantKey(user.getTenantKey());
                buttonAction.setButtonId(button.getId());
                buttonAction.setActionType("system");
                buttonAction.setEnable(1);
                buttonAction.setShowOrder(0);
                buttonAction.setOpenType("0");
                buttonAction.setWindowSize(60f);
                buttonAction.setDeleteType(0);
                actionList.add(buttonAction);
                //默认生成权限
                ButtonPermission buttonPermission = buttonPermissionService.getDefaultButtonPermission(button.getId(), user);
                addPermissionList.add(buttonPermission);
            }
            // Buttons and actions are inserted in batches, and permissions are saved only when the
            // list is non-empty.
            buttonDao.addList(buttonList);
            buttonActionDao.addList(actionList);
            if (Util.isNotEmpty(addPermissionList)) {
                buttonPermissionService.saveBatch(addPermissionList);
            }
        }
    }

    private void buildShowPosition(Long[] ids, java.util.List<Button> filteredButtons, Long tableId) {
        //更新ids
        filteredButtons.forEach(btn -> {
            JSONObject jsonObject = JSONObject.parseObject(btn.getShowPosition());
            if (Objects.isNull(jsonObject)) {
                jsonObject = new JSONObject();
            }
            //显示在列表的最后
            jsonObject.put(tableId + "_table", Arrays.asList("lineEnd"));
            buttonDao.updateShowPositionByIds(ids, jsonObject.toJSONString());
        });
    }

    /**
     * Replaces showPosition only for set-top type buttons. For tableIds ["7","9"] it becomes
     * {"7_table":["LineEndDropDown"],"9_table":["LineEndDropDown"]}, and an empty list gives {}.
     */
    private void parseShowPosition(Button button, java.util.List<String> tableIds) {
        if (button.getButtonType().equals(ButtonType.SETTOP.toString())) {
            JSONObject showPosition = new JSONObject();
            if (Util.isNotEmpty(tableIds)) {
                for (String tableId : tableIds) {
                    showPosition.put(tableId + "_table", Collections.singletonList("LineEndDropDown"));
                }
            }
            button.setShowPosition(showPosition.toJSONString());
        }
    }

    /**
     * Merges this list's key into each button's existing JSON, overwriting any value already
     * stored under that key while keeping other lists' keys, then updates just that one button.
     */
    private void buildShowPosition(java.util.List<Button> filteredButtons, Long tableId) {
        //存放位置变化
        filteredButtons.forEach(btn -> {
            JSONObject jsonObject = JSONObject.parseObject(btn.getShowPosition());
            Long bid = btn.getId();
            // A missing or blank showPosition starts from an empty object; an unparsable one fails.
            if (Objects.isNull(jsonObject)) {
                jsonObject = new JSONObject();
            }
            // For tableId 7, {"9_table":["LineEndDropDown"]} becomes JSON holding both 9_table and
            // 7_table with the same dropdown value.
            jsonObject.put(tableId + "_table", Arrays.asList("LineEndDropDown"));
            buttonDao.updateShowPositionByIds(new Long[]{bid}, jsonObject.toJSONString());
        });
    }
}
