/*
 * Turns a list component's custom sort fields and saved search conditions into list-order and
 * search-filter records and publishes them as event-bus messages. The message type follows the
 * config's operation. onSave parses the config into an EbListConfig and requires a positive list
 * id. It then runs the order step before the search step inside a single try block, so an
 * exception in the order step also skips the search step and is only logged. onQuery returns null
 * and replace does nothing.
 */
package com.zalmevel.ebuilder.form.base.nList;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.QueryField;
import com.zalmevel.ebuilder.designer.api.rest.enums.Operation;
import com.zalmevel.ebuilder.form.base.annotation.Async;
import com.zalmevel.ebuilder.form.base.annotation.EbFunction;
import com.zalmevel.ebuilder.form.base.nList.dto.NListConfigDto;
import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.common.entity.list.ListOrder;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.SearchFilterEntityMulForPersonal;
import com.zalmevel.ebuilder.form.common.enums.EbFunctionEnum;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.service.impl.EbCommonListOrderServiceImpl;
import com.zalmevel.ebuilder.form.view.list.service.impl.EbCommonListSearchConfigServiceUtil;
import com.zalmevel.ebuilder.form.view.nlist.entity.EbListConfig;

import java.util.ArrayList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @ClassName NListTableFieldAndOrderAdvice
 * @Description 自定义排序字段 筛选条件保存联动
 **/
@Component
@Async
@EbFunction(EbFunctionEnum.nListTableFieldAndOrder)
public class NListTableFieldAndOrderAdvice implements INListConfigAdvice {

    private static final Logger log = LoggerFactory.getLogger(NListTableFieldAndOrderAdvice.class);

    @Autowired
    private EbCommonListDao ebCommonListDao;

    @Override
    public void onSave(NListConfigDto rawConfig) {
        // A null DTO or config means there is nothing to publish.
        if (rawConfig == null || rawConfig.getConfig() == null) {
            return;
        }
        EbListConfig ebConfig = rawConfig.getEbConfig();
        // getEbConfig only returns null for a null config, which the check above has already ruled
        // out.
        Long ebListId = ebConfig.getEbListId();
        if (ebListId == null || ebListId <= 0) {
            return;
        }
        // 自定义排序字段
        try {
            handelOrderField(rawConfig, ebConfig);
            // 筛选条件
            handelSearchField(rawConfig, ebConfig);
        } catch (Exception e) {
            // Errors are logged and not rethrown, so a failed publish never fails the surrounding
            // save.
            log.error("handelOrderField or handelSearchField err", e);
        }
    }

    private void handelSearchField(NListConfigDto rawConfig, EbListConfig ebConfig) {
        if (Util.isEmpty(ebConfig.getSearchConditions())) {
            return;
        }
        // The search conditions are stored as a JSON string and parsed with fastjson into the
        // personal search-filter entity.
        SearchFilterEntityMulForPersonal searchFilter =
            JSONObject.parseObject(ebConfig.getSearchConditions())
                .toJavaObject(SearchFilterEntityMulForPersonal.class);
        searchFilter.setListId(ebConfig.getEbListId());
        Long ebListId = ebConfig.getEbListId();
        // The stored list row supplies the object id; if no row is found, no search-filter message
        // is sent.
        List listInfo = ebCommonListDao.selectByPrimaryKey(ebListId);
        if (Util.isNotEmpty(listInfo)) {
            searchFilter.setObjId(listInfo.getObjId());
            EbCommonListSearchConfigServiceUtil.publish(searchFilter, null,
                    rawConfig.getUser(),
                    getMessageTypeByOperation(rawConfig.getOperation()));
        }


    }

    private static void handelOrderField(NListConfigDto rawConfig, EbListConfig ebConfig) {
        final java.util.List<QueryField> orderField = ebConfig.getOrder();
        java.util.List<ListOrder> listOrders = new ArrayList<>();
        if (Util.isEmpty(orderField)) {
            return;
        }
        for (int i = 0; i < orderField.size(); i++) {
            QueryField queryField = orderField.get(i);
            ListOrder listOrder = new ListOrder();
            // The query field's id is used both as the order record id and as its field id.
            listOrder.setId(Util.getLongValue(queryField.getId()));
            listOrder.setListId(
                ebConfig.getEbListId());
            listOrder.setObjId(Util.getLongValue(queryField.getObjId()));
            listOrder.setFieldId(Util.getLongValue(queryField.getId()));
            listOrder.setFieldName(queryField.getText());
            // The position in the configured order list becomes the show order, so the first sort
            // field gets 0.
            listOrder.setShowOrder(i);
            listOrder.setOrderType(queryField.getOrderType());
            listOrder.setComponentKey(queryField.getCompType());
            listOrders.add(listOrder);
        }
        // All sort fields for the list go out in one message, with the second argument passed as
        // null.
        EbCommonListOrderServiceImpl.publish(
            ebConfig.getEbListId(), listOrders,
            null, rawConfig.getUser(), getMessageTypeByOperation(rawConfig.getOperation()));
    }

    @Override
    public Map<String, Object> onQuery(NListConfigDto rawConfig) {
        // This advice contributes nothing at query time.
        return null;
    }

    @Override
    public void replace(NListConfigDto rawConfig) {

    }

    /**
     * CREATE, DELETE and UPDATE map to add, remove and update; any other value yields null, and a
     * null operation makes the switch throw NullPointerException, which onSave's catch logs.
     */
    public static EventBusMessageType getMessageTypeByOperation(Operation operation) {
        switch (operation) {
            case CREATE:
                return EventBusMessageType.add;
            case DELETE:
                return EventBusMessageType.remove;
            case UPDATE:
                return EventBusMessageType.update;
        }
        return null;
    }
}
