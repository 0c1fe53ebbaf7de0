/*
 * Cancels set-top display for one list by removing that list's entry from the show-position JSON
 * of each button of type SETTOP on the list's object. Each button is parsed, stripped of the
 * "<listId>_table" key and written back on its own, so positions recorded for other lists stay as
 * they are.
 */
package com.zalmevel.ebuilder.form.view.list.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListBaseInfoRequest;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonDataSetTopStrategy;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 手动排序-取消置顶策略实现
 */
@Component
public class EbCommonManualCancelSetTopStrategy implements EbCommonDataSetTopStrategy {
    /**
     * Reads the object's buttons and writes back their showPosition strings one button at a time.
     */
    @Autowired
    private ButtonDao buttonDao;

    @Override
    public void handle(List list, EbCommonListBaseInfoRequest listBaseInfoRequest) {
        //置顶的按钮类型
        String settopButton = "SETTOP";
        SimpleEmployee user = UserUtils.getCurrentEmp();
        Long objId = list.getObjId();
        Long listId = list.getId();
        //列表唯一标识
        String positionKey = listId + "_table";
        // All buttons of the object for the current tenant are loaded and then grouped by
        // buttonType. With a list id of 7, the key to remove is 7_table.
        java.util.List<Button> btns = buttonDao.getButtonsBy(objId, user.getTenantKey());
        //通过分组的方式取出数据
        Map<String, java.util.List<Button>> groupButtons = btns.stream().collect(Collectors.groupingBy(Button::getButtonType));
        //置顶类型的按钮
        java.util.List<Button> buttons = groupButtons.get(settopButton);
        // When the object has no SETTOP buttons, nothing is updated.
        if (!CollectionUtils.isEmpty(buttons)) {
            //开始进行解析
            buttons.forEach(button -> {
                //把原始的showposition取出来
                String showPosition = button.getShowPosition();
                // A button whose showPosition parses to null is skipped, and no update is issued
                // for it.
                JSONObject jsonObject = JSONObject.parseObject(showPosition);

                //取消的时候直接删除掉就可以，防止影响到下次的记录
                if(Objects.nonNull(jsonObject)){
                    // Removing an absent key leaves the JSON unchanged, but the button is still
                    // rewritten. For list 7, {"7_table":[...],"9_table":[...]} becomes
                    // {"9_table":[...]}.
                    jsonObject.remove(positionKey);
                    String parsedPosition = jsonObject.toJSONString();
                    buttonDao.updateShowPositionByIds(new Long[]{button.getId()},parsedPosition);
                }
            });
        }
    }
}
