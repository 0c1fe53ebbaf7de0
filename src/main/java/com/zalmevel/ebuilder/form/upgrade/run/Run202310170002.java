/*
 * Fills in where the quickOrder button appears for forms that have list views. For each page of
 * objects to initialise, it looks up the object's list ids through an inherited helper, builds a
 * show-position JSON that places the button in the right-top drop-down of every such list table,
 * and writes the new positions back in one batch update. getSql describes objects whose quickOrder
 * button still has an empty '{}' position and whose lists are not deleted.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.upgrade.util.ButtonInit;
import com.zalmevel.ebuilder.form.upgrade.util.RunnerInitLog;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class Run202310170002 extends ButtonInit {


    private final ButtonDao buttonDao = I18nContextUtil.getBean(ButtonDao.class);
    private final static Logger logger = LoggerFactory.getLogger(Run202310170002.class);

    @Override
    public String getButtonKey() {
        return "quickOrder";
    }

    @Override
    public Integer ignoreVFom() {
        return 0;
    }

    public String getSql() {
        // The show_position = '{}' condition limits rows to buttons whose position JSON is still
        // an empty object, and the list join with delete_type = 0 drops objects whose lists are
        // deleted.
        String sql;
        sql = " select eo.id obj_id,eo.tenant_key,eo.creator,eb.id button_id from ebdf_obj eo" +
                " left join ebdf_button eb on eo.id = eb.obj_id" +
                " left join ebdf_list el on eo.id = el.obj_id " +
                " where eb.button_key = 'quickOrder' and eb.show_position = '{}'" +
                " and eo.delete_type = 0 and el.delete_type = 0" +
                " and (isDelete is null or isDelete = '0') ";
        return sql;
    }

    /**
     * REQUIRES_NEW gives each call its own transaction when it is invoked through the Spring
     * proxy, so one page's batch update commits or rolls back apart from the caller's transaction.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void executeButtonInit(Integer current, Integer pageSize, String tenantKey, RunnerInitLog runnerInitLog) {
        // Passes the page window and the run log's highest successfully initialised object id to
        // the inherited query; an empty page ends the call with nothing written.
        List<Map<String, Object>> objs = getNeedInitObj(current, pageSize, tenantKey, runnerInitLog.getHaveSuccessInitMaxObjId());
        if (Util.isEmpty(objs)) {
            return;
        }
        // One timestamp is shared by every button updated in this batch.
        Timestamp updateTime = DateUtils.getCurrentTimestamp();
        Map<Long, List<Long>> objIdWithListIdsMap = getObjIdWithListIds(objs, tenantKey);

        // Objects with no entry in the object-to-list map are dropped here, so only objects that
        // have lists get a position update.
        objs = objs.stream().filter(obj -> objIdWithListIdsMap.containsKey(Util.getLongValue(StringUtils.toString(obj.get("obj_id")))))
                .collect(Collectors.toList());

        List<Button> buttons = new ArrayList<>(objs.size());
        for (Map<String, Object> obj : objs) {
            Long buttonId = Util.getLongValue(StringUtils.toString(obj.get("button_id")));
            Long objId = Util.getLongValue(StringUtils.toString(obj.get("obj_id")));

            // Only id, tenant key, update time and show position are filled in; the id is the
            // existing button's id taken from the query row.
            Button button = new Button();
            button.setId(buttonId);
            button.setTenantKey(tenantKey);
            button.setUpdateTime(updateTime);

            // Example: listIds [11, 12] give
            // {"11_table":["rightTopDropDown"],"12_table":["rightTopDropDown"]}; an object whose
            // list is empty gets no Button, so its position is left as it was.
            List<Long> listIds = objIdWithListIdsMap.get(objId);
            if (Util.isNotEmpty(listIds)) {
                JSONObject showPosition = new JSONObject();
                if (Util.isNotEmpty(listIds)) {
                    for (Long listId : listIds) {
                        showPosition.put(listId + "_table", Collections.singletonList("rightTopDropDown"));
                    }
                }
                button.setShowPosition(showPosition.toJSONString());
                buttons.add(button);
            }
        }
        // The batch update is skipped when no object produced a button.
        if (Util.isNotEmpty(buttons)) {
            buttonDao.batchUpdateButtons(buttons);
        }
    }
}
