/*
 * Hides the read-state buttons from one list's table. It loads every button of the list's object
 * for the current user's tenant and keeps those of type READ_STATE. For each one it deletes this
 * list's entry from the button's showPosition JSON and writes the rest back.
 */
package com.zalmevel.ebuilder.form.view.list.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListBaseInfoRequest;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonReadStateStrategy;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * @Description: 关闭已阅/未阅
 */
@Component
public class EbCommonCloseReadStateStrategy implements EbCommonReadStateStrategy {

    @Autowired
    private ButtonDao buttonDao;

    @Override
    public void handle(com.zalmevel.ebuilder.form.common.entity.list.List list, EbCommonListBaseInfoRequest listBaseInfoRequest) {
        String readStateButton = "READ_STATE";
        SimpleEmployee user = UserUtils.getCurrentEmp();
        Long objId = list.getObjId();
        Long listId = list.getId();
        // Key for this list's table placement inside showPosition; a list with id 42 gives
        // "42_table".
        String positionKey = listId + "_table";
        java.util.List<com.zalmevel.ebuilder.form.common.entity.button.Button> btns = this.buttonDao.getButtonsBy(objId, user.getTenantKey());
        Map<String, java.util.List<Button>> groupButtons = btns.stream().collect(Collectors.groupingBy(Button::getButtonType));
        // Null when the object has no READ_STATE button, which the empty check below treats like
        // an empty group.
        java.util.List<Button> buttons = groupButtons.get(readStateButton);
        if (!CollectionUtils.isEmpty(buttons)){
            buttons.forEach(button -> {
                String showPosition = button.getShowPosition();
                JSONObject jsonObject = JSONObject.parseObject(showPosition);
                // Buttons whose showPosition parses to null get no database write.
                if (Objects.nonNull(jsonObject)){
                    jsonObject.remove(positionKey);
                    // 更新到数据库
                    String parsedPosition = jsonObject.toJSONString();
                    // One update per button; entries for other lists stay in the stored JSON
                    // because only this key was removed.
                    this.buttonDao.updateShowPositionByIds(new Long[]{button.getId()}, parsedPosition);
                }
            });
        }
    }

}
