/*
 * Rewrites saved common-search snapshots into full search-condition objects. Run walks each
 * historical snapshot, skips empty content and passes the parsed content to getNewContent. That
 * method loads the list named by the snapshot's condition id and asks the search config service
 * for that list's conditions as the list's creator. It then adds the condition type of each saved
 * field and returns the serialized result for storage. A failure on one snapshot is logged, that
 * snapshot stays unchanged, and the loop moves on.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.entity.search.SnapsEntity;
import com.zalmevel.common.component.search.WeaSearchCondition;
import com.zalmevel.common.component.search.item.WeaSearchConditionItem;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListSearchConfigService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;

public class Run202204180001 implements UpgradeRun {
    private static final Logger log = LoggerFactory.getLogger(Run202204180001.class);
    private final ObjDao objDao = I18nContextUtil.getBean(ObjDao.class);
    @Qualifier("ebuilderform_EbCommonListSearchConfigServiceImpl")
    private final EbCommonListSearchConfigService ebCommonlistSearchConfigService = I18nContextUtil.getBean(EbCommonListSearchConfigService.class);
    private final EbCommonListDao ebCommonlistDao = I18nContextUtil.getBean(EbCommonListDao.class);
    @Override
    public void run() {
        List<SnapsEntity> hisCommonSearchSnaps = objDao.getHisCommonSearchSnaps();
        for (SnapsEntity snap : hisCommonSearchSnaps) {
            String contentStr = snap.getContent();
            if(Util.isEmpty(contentStr)){
                continue;
            }
            // The try covers parsing, rebuilding and the update, so any exception leaves this
            // snapshot's stored content as it was.
            try {
                JSONObject content = JSONObject.parseObject(contentStr);
                if(Util.isEmpty(content) || !Util.isNotEmpty(content)){
                    continue;
                }
                contentStr = getNewContent(content, snap.getConditionId());
                objDao.updateHisCommonSearchSnapsContent(snap.getId(), contentStr);
            } catch (Exception e){
                log.error("处理错误：" + JSONObject.toJSONString(snap), e);
            }
        }
    }

    private String getNewContent(JSONObject content, String conditionId) {
        // The condition id is read as a list id.
        Long listId = Util.getLongValue(conditionId);
        com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectById(listId);
        JSONObject data = content.getJSONObject("data");
        // The list's creator and tenant take the place of a user when its search configuration is
        // loaded.
        SimpleEmployee employee = new SimpleEmployee();
        employee.setTenantKey(list.getTenantKey());
        employee.setId(list.getCreator());
        WeaSearchCondition listSearchCriteriasUs = ebCommonlistSearchConfigService.getListSearchCriteriasUs(listId, employee, "0", "0");
        JSONObject conditionTypes = new JSONObject();
        // Keys are search field names, and groupFields is skipped. For example, key name looks up
        // item name_condition_type and, when that item exists, stores its value under the same
        // key.
        for (String key : data.keySet()) {
            if("groupFields".equalsIgnoreCase(key)){
                continue;
            }
            WeaSearchConditionItem weaSearchConditionItem = listSearchCriteriasUs.getItems().get(key + "_condition_type");
            if(Util.isNotEmpty(weaSearchConditionItem)){
                String value = StringUtils.toString(weaSearchConditionItem.getValue());
                conditionTypes.put( key + "_condition_type", value);
            }
        }
        // The types are merged after the loop, because putting into data while iterating its key
        // set would break the iteration.
        data.putAll(conditionTypes);
        listSearchCriteriasUs.setData(data);
        // The stored content becomes the whole condition object carrying the updated data, not
        // just the old data object.
        return JSONObject.toJSONString(listSearchCriteriasUs);
    }
}
