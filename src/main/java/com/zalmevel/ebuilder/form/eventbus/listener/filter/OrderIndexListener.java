/*
 * Builds sort-field indexes in the background whenever a list view's ordering is saved. It takes
 * the ordering from the event, keeps the distinct field ids that carry a sort direction, and loads
 * the list to find its object. It also gets the object's other valid order fields for the tenant,
 * then hands all of it to AutoCreateIndexUtil on the "autoIndexThreadPool" executor. Any exception
 * before that hand-off is logged and swallowed. The returned future is never read, so failures
 * inside the background task do not reach this method.
 */
package com.zalmevel.ebuilder.form.eventbus.listener.filter;

import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.utils.AutoCreateIndexUtil;
import com.zalmevel.ebuilder.form.common.entity.list.ListOrder;
import com.zalmevel.ebuilder.form.common.eventbus.listener.OrderEventBusListener;
import com.zalmevel.ebuilder.form.common.eventbus.message.OrderEventBusMessage;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListOrderDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@Lazy(false)
public class OrderIndexListener implements OrderEventBusListener  {
   /**
    * Static and mutable, so one value is shared by every instance. Each event overwrites it with
    * the configured search index prefix when that prefix is non-empty; otherwise the last value
    * set is kept.
    */
   public static String INDEX_PREFIX = "order_";

   /**
    * Passed unchanged as the count limit argument of createIndex; what it caps is decided there.
    */
   private final static int MAX_INDEX_COUNT = 10;

    @Autowired
    private EbuilderConfiguration ebuilderConfiguration;

    @Autowired
    private AutoCreateIndexUtil autoCreateIndexUtil;

    @Autowired
    private EbCommonListDao listDao;

    @Autowired
    private EbCommonListOrderDao listOrderDao;

    private final static Logger logger = LoggerFactory.getLogger(OrderIndexListener.class);

    @Override
    public void dealWithEvent(OrderEventBusMessage message) {
        try {
            String searchIndexPrefix = this.ebuilderConfiguration.getListConfig().getSearchIndexPrefix();
            if (Util.isNotEmpty(searchIndexPrefix)) {
                // Once overwritten, the "order_" default does not come back, even if the
                // configuration later returns an empty prefix.
                INDEX_PREFIX = searchIndexPrefix;
            }
            List<ListOrder> viewOrders = message.getViewOrders();
            // Fully qualified because this entity is also named List and would clash with
            // java.util.List.
            com.zalmevel.ebuilder.form.common.entity.list.List listInfo = listDao.selectByPrimaryKey(message.getListId());
            Long objId = listInfo.getObjId();
            List<Long> indexFiledIds = getFieldIds(viewOrders);
            SimpleEmployee user = message.getEmployee();
            List<Long> otherFields = listOrderDao.getValidOrdersFieldByObjId(objId, user.getTenantKey());
            // The lambda reads the static INDEX_PREFIX when the task runs on the pool, not when it
            // is submitted, so a later event could change the prefix first.
            CompletableFuture.runAsync(() -> autoCreateIndexUtil.createIndex(user, objId, INDEX_PREFIX, indexFiledIds, MAX_INDEX_COUNT,otherFields), EbuilderFormThreadPoolConfig.getThreadPool("autoIndexThreadPool"));
        } catch (Exception e) {
            logger.error("创建索引失败",e);
        }
    }


    /**
     * Keeps only orders with a non-empty orderType and picks one id per order with Util.emptyOr
     * over coverFieldId and fieldId. The LinkedHashSet removes duplicates in first-seen order,
     * then empty ids and -1 are dropped; a null list gives an empty result. Example: orders (field
     * 5, asc), (field 7, no type), (field -1, desc), (field 5, desc) yield [5].
     */
    @NotNull
    private static List<Long> getFieldIds(List<ListOrder> viewOrders) {
        //去掉无排序字段id
        Set<Long> indexFields = new LinkedHashSet<>();
        Optional.ofNullable(viewOrders).ifPresent(list -> list.stream().filter(order -> Util.isNotEmpty(order.getOrderType())).forEach(order -> indexFields.add(Util.emptyOr(order.getCoverFieldId(), order.getFieldId()))));
        List<Long> indexFiledIds = indexFields.stream().filter(e -> Util.isNotEmpty(e) && e != -1L).collect(Collectors.toList());
        return indexFiledIds;
    }
}
