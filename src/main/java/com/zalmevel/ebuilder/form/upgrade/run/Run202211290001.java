/*
 * Copies the ESB scene references held in button actions into separate button ESB list rows. Each
 * action from getEsbActions has its comma-separated scene id string split, and one row is built
 * per scene id. Each row carries the action id, the action's creator, creation time and tenant,
 * the application type EventTrigger, and the scene id's position in the string as show order. All
 * rows are saved in one saveBatch call.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.esb.dao.po.ButtonEsbListPO;
import com.zalmevel.ebuilder.form.esb.service.EsbListService;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonActionDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 将按钮动作中的ESB场景历史数据写入按钮ESB列表
 *
 */
public class Run202211290001 implements UpgradeRun {

    private final ButtonActionDao buttonActionDao = I18nContextUtil.getBean(ButtonActionDao.class);

    private final EsbListService esbListService = I18nContextUtil.getBean(EsbListService.class);

    @Override
    public void run() {
        List<ButtonEsbListPO> buttonEsbLists = new ArrayList<>();

        //历史数据处理
        List<ButtonAction> listByIds = buttonActionDao.getEsbActions();
        for (ButtonAction buttonAction : listByIds) {
            String sceneIds = buttonAction.getSceneIds();  //场景IDs
            // A string such as 5,7 yields two rows with show orders 0 and 1, and a repeated id in
            // the string gives a repeated row.
            String[] split = sceneIds.split(",");  //场景IDs -> 场景ID
            List<String> sceneIdList = Arrays.asList(split);
            for (int i = 0; i < sceneIdList.size(); i++) {
                String sceneId = sceneIdList.get(i);
                ButtonEsbListPO buttonEsbList = new ButtonEsbListPO();
                buttonEsbList.setId(IdGenerator.generate());
                buttonEsbList.setSceneId(Util.getLongValue(sceneId));
                buttonEsbList.setActionId(buttonAction.getId());
                buttonEsbList.setCreator(buttonAction.getCreator());
                // The row takes the action's creation time, not the time of this run.
                buttonEsbList.setCreateTime(buttonAction.getCreateTime());
                buttonEsbList.setTenantKey(buttonAction.getTenantKey());
                buttonEsbList.setApplicationType("EventTrigger");
                buttonEsbList.setShowOrder(i);
                buttonEsbLists.add(buttonEsbList);
            }
        }

        // Rows from every action are gathered first and then saved together.
        esbListService.saveBatch(buttonEsbLists);
    }
}
