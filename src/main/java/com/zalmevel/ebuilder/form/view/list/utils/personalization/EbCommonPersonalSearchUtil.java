/*
 * Loads a user's saved personal sort settings for a list and keeps only the entries whose field is
 * also in the list's default table-view sort. The saved setting is a JSON array string, so each
 * entry is bound to a ListOrder, and entries that fail to bind are logged and dropped. The result
 * keeps the order of the user's saved entries, not the default order. A second method passes
 * main-field lookups straight to the DAO.
 */
package com.zalmevel.ebuilder.form.view.list.utils.personalization;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.form.base.entity.viewdesigner.base.ViewTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.advancedview.ViewOrder;
import com.zalmevel.ebuilder.form.common.entity.list.ListOrder;
import com.zalmevel.ebuilder.form.common.entity.personal.PersonalSearchColumn;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.view.list.dao.personalization.EbCommonPersonalSearchColumnDao;
import com.zalmevel.ebuilder.form.view.viewlist.utils.EbCommonViewListUtil;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@AopClass
public class EbCommonPersonalSearchUtil {

    @Autowired
    private EbCommonPersonalSearchColumnDao ebCommonpersonalSearchColumnDao;
    @Autowired
    private EbCommonViewListUtil ebCommonviewListUtil;
    private static final Logger logger = LoggerFactory.getLogger(EbCommonPersonalSearchUtil.class);

    public List<ListOrder> getPersonalCustomSortListForVform(Long listId, SimpleEmployee user) {
        // The user must be non-null; when no saved record exists, the empty Optional makes the
        // parse below read "[]" and produce an empty list.
        Optional<PersonalSearchColumn> searchColumnOptional = Optional.ofNullable(ebCommonpersonalSearchColumnDao.getPersonalSearchColumn(listId, user.getEmployeeId(), user.getTenantKey()));
        // The raw cast treats each array element as a map, so "fieldId" is read by key rather than
        // through a typed object.
        List<Map<String, Object>> listOrders = (List) JSONArray.parse(searchColumnOptional.map(PersonalSearchColumn::getSearchColumn).orElse("[]"));
        // 获取默认排序；如果listOrder中有、但是defaultListOrderList中没有，就过滤掉。
        List<ViewOrder> defaultListOrders = ebCommonviewListUtil.getViewOrder(ViewTypeEnum.tableView.getId(), listId, false, user);
        // 默认排序为空时，直接返回空集合。
        if (Util.isEmpty(defaultListOrders)) {
            return Collections.emptyList();
        }
        // String.valueOf turns each default field id into text so it can be compared with the
        // saved value; for example Long 123 becomes "123".
        List<String> defaultOrderFieldIds = defaultListOrders.stream().map(ViewOrder::getFieldId).map(String::valueOf).collect(Collectors.toList());
        // Only saved entries whose fieldId text matches a default order field survive; a saved
        // field that has since left the default sort is silently ignored.
        List<ListOrder> listOrderList = listOrders.stream().filter(listorder -> defaultOrderFieldIds.contains(Util.null2String(listorder.get("fieldId"))))
                .map(order -> {
                    try {
                        // Serialising the map and parsing it again binds it to ListOrder through
                        // fastjson's own field mapping.
                        return JSONObject.parseObject(JSONObject.toJSONString(order), ListOrder.class);
                    } catch (Exception e) {
                        logger.error("getPersonalCustomSortListForVform exception:{}", e);
                        // Returning null leaves it to the Util::isNotEmpty filter below to drop
                        // this entry, so one bad entry does not fail the whole list.
                        return null;
                    }
                }).filter(Util::isNotEmpty).collect(Collectors.toList());
        return listOrderList;
    }

    /**
     * No filtering or caching happens here; the DAO result is returned as is.
     */
    public List<Map<String,Object>> getMainFieldsByListIdForOrder(Long listId,String tenantKey){
        return ebCommonpersonalSearchColumnDao.getMainFieldsByListIdForOrder(listId,tenantKey);
    }
}
