/*
 * Turns on read/unread state for a list by making sure the list's form has two system buttons:
 * "mark as read" for a single row and "batch mark as read". handle takes a distributed lock named
 * after the list id. Only when it gets the lock does it run generateSystemButton. That method
 * either re-enables the form's existing buttons and adds this list to their placement, or builds
 * both buttons plus one system action for each. Placement is stored on each button as a JSON
 * string that maps "<tableId>_table" to a one-element list of positions.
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
import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonActionDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListBaseInfoRequest;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonReadStateStrategy;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.sql.Timestamp;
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
 * 开启已读未读
 */
@Component
public class EbCommonOpenReadStateStrategy implements EbCommonReadStateStrategy {

    public final static Logger LOGGER = LoggerFactory.getLogger(EbCommonOpenReadStateStrategy.class);

    @Autowired
    private ButtonDao buttonDao;
    @Autowired
    private ObjDao objDao;

    @Autowired
    private ButtonActionDao buttonActionDao;
    /**
     * Keyed per list in handle, so two concurrent calls for the same list cannot both insert the
     * system buttons.
     */
    @Autowired
    private DistributionLockInterface distributionLock;

    @Override
    public void handle(List list, EbCommonListBaseInfoRequest listBaseInfoRequest) {
        // For list id 42 the key is "42_read_state", so calls for different lists never block each
        // other.
        String lockKey = list.getId() + "_read_state";
        try{
            // Generation and unlock run only when the lock was obtained; otherwise another call
            // for the same list is already creating the buttons.
            if (distributionLock.tryLock(lockKey)) {
                try {
                    // 生成按钮和按钮动作,并关联起来
                    generateSystemButton(list);
                } finally {
                    distributionLock.unLock(lockKey);
                }
            }
        }catch(Exception e){
            // Exceptions from locking or from generation are logged and swallowed, so handle
            // returns normally either way.
            LOGGER.info("锁异常");
        }
    }

    // 生成系统按钮
    private void generateSystemButton(List list) {
        boolean existed = false;
        Long objId = list.getObjId();

        Button[] buttons = {
            new Button("markReadState", SystemEnv.getHtmlLabelName(190278L, "标记为已读"), ButtonType.READ_STATE),
            new Button("batchMarkReadState", SystemEnv.getHtmlLabelName(190279L, "批量已读"), ButtonType.READ_STATE)
        };
        Arrays.stream(buttons).forEach(btn -> {
            btn.setObjId(objId); // 赋值创建表单的表单id
        });

        SimpleEmployee user = UserContext.getCurrentUser();
        java.util.List<Button> btns = buttonDao.getButtonsBy(objId,user.getTenantKey());
        // 判断是否有过这两个系统按钮
        java.util.List<Button> filteredButtons = btns.stream().filter(btn-> {
            String buttonKey = btn.getButtonKey();
            return buttonKey != null && (buttonKey.equals("markReadState") || buttonKey.equals("batchMarkReadState"));
        }).collect(Collectors.toList());
        // 新建时间
        Timestamp createTime = DateUtils.getCurrentTimestamp();

        // Ids of the form's read-state lists become the table ids. If there are none, the list's
        // own id is used instead, so parseShowPosition always receives at least one table.
        java.util.List<String> tableIds = objDao.getAllReadStateListByObjId(objId, user.getTenantKey()).stream().map(e -> StringUtils.toString(e.getId())).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(tableIds)) {
            // 已读未读列表还没创建，放入列表本身id，兼容普通表单情况
            tableIds.add(list.getId() + "");
        }
        // 已有系统按钮,启用按钮
        if (filteredButtons.size() > 0) {
            // Sets enabled to 1 on the matched buttons. Then only the current list's table entry
            // is added to their placement, and entries for other tables are kept.
            java.util.List<Long> longs = filteredButtons.stream().mapToLong(BaseEntity::getId).boxed().collect(Collectors.toList());
            Long[] ids = longs.toArray(new Long[0]);
            buttonDao.updateEnableByIds(ids, 1, createTime);
            buildShowPosition(filteredButtons, list.getId());
        } else {
            // 没有系统按钮,新建按钮和按钮动作
            java.util.List<Button> sysButtons = Arrays.stream(buttons).map(button -> generateButtonByType(button, tableIds)).collect(Collectors.toList());
            java.util.List<ButtonAction> sysButtonActions = Arrays.stream(buttons).map(this::generateButtonActionByType).collect(Collectors.toList());

            buttonDao.addList(sysButtons);
            buttonActionDao.addList(sysButtonActions);
        }

    }
    // 通过button信息生成按钮
    private Button generateButtonByType(Button button,java.util.List<String> tableIds) {
        button.setId(IdGenerator.generate());
        button.setTenantKey(UserUtils.getCurrentTenantKey());
        button.setShowOrder(1060);
        button.setCreator(Util.getLongValue(UserUtils.getCurrentEmployeeId()));
        button.setDeleteType(0);
        button.setCreateTime(DateUtils.getCurrentTimestamp());
        button.setSystem(1);
        String buttonType = button.getButtonType();
        button.setButtonType(buttonType);
        button.setEnable(1);
        parseShowPosition(button, tableIds);
        return button;
    }
    // 通过button信息生成按钮动作(单纯的action)
    private ButtonAction generateButtonActionByType(Button button) {
        ButtonAction buttonAction = new ButtonAction();
        buttonAction.setId(IdGenerator.generate());
        buttonAction.setCreateTime(DateUtils.getCurrentTimestamp());
        buttonAction.setCreator(Util.getLongValue(UserUtils.getCurrentEmployeeId()));
        buttonAction.setName(button.getName()); // 按钮动作名称取按钮名称
        buttonAction.setTenantKey(UserUtils.getCurrentTenantKey());
        buttonAction.setButtonId(button.getId()); // 将新插入按钮的id给按钮动作的主表id
        buttonAction.setActionType("system");
        buttonAction.setEnable(1);
        buttonAction.setShowOrder(0);
        buttonAction.setOpenType("0"); // 给一个默认的打开方式
        buttonAction.setWindowSize(60f); // 给一个默认窗口大小给前端回显
        buttonAction.setDeleteType(0);

        return buttonAction;
    }

    /**
     * Merges the current list into each existing button's placement. For list 42, "markReadState"
     * gains "42_table": ["LineEndDropDown"] and "batchMarkReadState" gains "42_table":
     * ["rightTopBatch"], overwriting only that key. Every button is then saved by id.
     */
    private void buildShowPosition(java.util.List<Button> filteredButtons, Long tableId) {
        filteredButtons.forEach(button -> {
            JSONObject showPosition = JSONObject.parseObject(button.getShowPosition());
            if (Objects.isNull(showPosition)) {
                showPosition = new JSONObject();
            }
            if (button.getButtonKey().equals("markReadState")) {
                showPosition.put(tableId + "_table", Collections.singletonList("LineEndDropDown"));
            }else if (button.getButtonKey().equals("batchMarkReadState")) {
                showPosition.put(tableId + "_table", Collections.singletonList("rightTopBatch"));
            }
            button.setShowPosition(showPosition.toJSONString());
            buttonDao.updateById(button);
        });
    }

    /**
     * 构建item展示位置
     *
     * @param button
     */
    private void parseShowPosition(Button button, java.util.List<String> tableIds) {
        // Only READ_STATE buttons get a placement, rebuilt from scratch with one entry per table
        // id. For example, tableIds ["7","9"] on the batch button give
        // {"7_table":["rightTopBatch"],"9_table":["rightTopBatch"]}. With no table ids or another
        // key, the placement is "{}".
        if (button.getButtonType().equals(ButtonType.READ_STATE.toString())) {
            JSONObject showPosition = new JSONObject();

            if (Util.isNotEmpty(tableIds)) {
                if (button.getButtonKey().equals("markReadState")) {
                    for (String tableId : tableIds) {
                        showPosition.put(tableId + "_table", Collections.singletonList("LineEndDropDown"));
                    }
                } else if (button.getButtonKey().equals("batchMarkReadState")) {
                    for (String tableId : tableIds) {
                        showPosition.put(tableId + "_table", Collections.singletonList("rightTopBatch"));
                    }
                }
            }

            button.setShowPosition(showPosition.toJSONString());
        }
    }

}
