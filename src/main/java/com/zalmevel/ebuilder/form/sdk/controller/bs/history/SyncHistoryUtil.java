/*
 * Migrates old data into newer tables, with each public method run on its own. syncFileRight
 * rewrites historical file rights through PermissionDao for two groups, form objects and
 * workflows. syncButtonEsbAction reads the button actions that have ESB actions and splits each
 * action's comma-separated scene ids into one link row per scene. It saves all of those rows in
 * one batch through EsbListService and returns an empty success result.
 */
package com.zalmevel.ebuilder.form.sdk.controller.bs.history;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.form.base.dao.permission.PermissionDao;
import com.zalmevel.ebuilder.form.base.utils.BaseTransMethod;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.esb.dao.po.ButtonEsbListPO;
import com.zalmevel.ebuilder.form.esb.service.EsbListService;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonActionDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 同步老数据 权限目录表、按钮执行动作table列表
 */
@Component
public class SyncHistoryUtil {

    @Autowired
    private PermissionDao permissionDao;
    @Autowired
    private BaseTransMethod baseTransMethod;

    @Autowired
    private ButtonActionDao buttonActionDao;

    @Autowired
    private EsbListService esbListService;

    /**
     * 1、历史文件迁移，处理权限目录表
     * 2、处理历史流程的文件内输权限
     */
    public WeaResult syncFileRight() {

        HashMap<String, Object> result = new HashMap<>();

        // Both DAO calls run one after the other and do not depend on each other, so the second
        // runs even when the first reports false; the caller gets both flags in the result map.
        boolean formRight = permissionDao.updateHisFileRight("401,402", "obj");
        boolean wfRight = permissionDao.updateHisFileRight("501,502", "workflow");

        result.put("formRight", formRight);
        result.put("wfRight", wfRight);
        return WeaResult.success(result);
    }

    /**
     * 历史数据同步并处理按钮执行过的ESB动作
     */
    public WeaResult syncButtonEsbAction() {
        HashMap<String, Object> result = new HashMap<>();
        List<ButtonEsbListPO> buttonEsbLists = new ArrayList<>();

        List<ButtonAction> listByIds = buttonActionDao.getEsbActions();
        for (ButtonAction buttonAction : listByIds) {
            String sceneIds = buttonAction.getSceneIds();
            // A scene list such as "11,12" yields two rows, scene 11 with showOrder 0 and scene 12
            // with showOrder 1, so order within the string becomes display order.
            String[] split = sceneIds.split(",");
            List<String> sceneIdList = Arrays.asList(split);
            for (int i = 0; i < sceneIdList.size(); i++) {
                String sceneId = sceneIdList.get(i);
                //同步按钮执行ESB动作
                ButtonEsbListPO buttonEsbList = new ButtonEsbListPO();
                // Each row gets a fresh generated id, while creator, create time and tenant are
                // copied from the parent action so migrated rows keep their original ownership.
                buttonEsbList.setId(IdGenerator.generate());
                buttonEsbList.setSceneId(Util.getLongValue(sceneId));
                buttonEsbList.setActionId(buttonAction.getId());
                buttonEsbList.setCreator(buttonAction.getCreator());
                buttonEsbList.setCreateTime(buttonAction.getCreateTime());
                buttonEsbList.setTenantKey(buttonAction.getTenantKey());
                buttonEsbList.setApplicationType("EventTrigger");
                buttonEsbList.setShowOrder(i);
                buttonEsbLists.add(buttonEsbList);

            }
        }
        // Rows from every action are collected first and written with a single batch call, so
        // nothing is saved until the whole action list has been expanded.
        esbListService.saveBatch(buttonEsbLists);

        // The result map is never filled here, so success carries an empty map.
        return WeaResult.success(result);
    }
}
