/*
 * Saves and reads the ordered sort settings of one list view. The save overloads all reach the
 * five-argument save, which stamps each submitted ListOrder with tenant, position and list id,
 * updates existing rows one at a time and inserts new ones in one batch. It can then delete stored
 * orders whose ids were not submitted, and finally posts an update message on the order event bus.
 * getListOrders is the Elog info method of that save: it fills the logging context and renders the
 * stored orders as a field-to-direction text.
 */
package com.zalmevel.ebuilder.form.view.list.service.impl;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.annotation.Elog;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.advancedview.log.AdvancedviewLoggerContext;
import com.zalmevel.ebuilder.form.common.entity.list.ListOrder;
import com.zalmevel.ebuilder.form.common.eventbus.EventBusFactory;
import com.zalmevel.ebuilder.form.common.eventbus.IEventBus;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageModule;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.eventbus.message.OrderEventBusMessage;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.service.list.order.ListOrderBaseService;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListOrderDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListOrderPublicDao;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListOrderService;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListLogUtil;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service("ebuilderform_EbCommonListOrderServiceImpl")
@AopClass
public class EbCommonListOrderServiceImpl implements EbCommonListOrderService {

    @Autowired
    private EbCommonListOrderDao ebCommonlistOrderDao;

    /**
     * Same DAO type as ebCommonListDao; this one is used only by getListOrders.
     */
    @Autowired
    private EbCommonListDao listDao;

    @Autowired
    private EbCommonListLogUtil ebCommonListLogUtil;

    @Autowired
    private EbCommonListOrderPublicDao ebCommonlistOrderPublicDao;

    @Autowired
    private ListOrderBaseService listOrderBaseService;

    @Autowired
    private EbCommonListDao ebCommonListDao;



    /**
     * Uses thirdPartyFlag 0 and a full update, so stored orders missing from listOrders are
     * deleted.
     */
    @Override
    public Map<String, Object> save(List<ListOrder> listOrders,
                                    @ElogPrimaryKey Long listId,
                                    SimpleEmployee user){
    return save(listOrders,listId,0,user,true);
    }

    /**
     * Like the three-argument save, but the caller decides whether unsubmitted orders are deleted.
     */
    @Override
    public Map<String, Object> save(List<ListOrder> listOrders, @ElogPrimaryKey Long listId, SimpleEmployee user,boolean fullUpdate) {
        return save(listOrders,listId,0,user,fullUpdate);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    @Elog(module = "form", function = "advancedview", operateType = "2", operateTypeName = "保存表格排序", infoMethod = "getListOrders", groupid = "List", groupName = "表格")
    public Map<String, Object> save(List<ListOrder> listOrders,
                                    @ElogPrimaryKey Long listId,
                                    Integer thirdPartyFlag,
                                    SimpleEmployee user, boolean fullUpdate) {
        // Only a flag of exactly 1 switches the log group from the annotation's "List" to
        // "List_tpa"; null or any other value keeps it.
        if (thirdPartyFlag != null && thirdPartyFlag == 1) {
            ElogUtils.currentElogContext().setGroupId("List_tpa");
        }
        Map<String, Object> result = new HashMap<>();
        List<String> ids = new ArrayList<>();
        // Seeding "0" means the keep-list handed to deleteListOrderNotIn always has at least one
        // entry, even when listOrders is empty.
        ids.add("0");
        List<ListOrder> addList = new ArrayList<>();
        for (int i = 0; i < listOrders.size(); i++) {
            ListOrder listOrder = listOrders.get(i);
            listOrder.setTenantKey(user.getTenantKey());
            // Priority comes from the position in the submitted list, so the third element gets
            // showOrder 2 whatever value it arrived with.
            listOrder.setShowOrder(i);
            listOrder.setListId(listId);
            if (Util.isEmpty(listOrder.getOrderType())) {//排序类型为空时用空格占位
                listOrder.setOrderType(" ");
            }
            // An order without an id is new: it gets a generated id, create time and creator and
            // waits for the batch insert below. Orders that already have an id are updated right
            // away, one call each.
            if (StringUtils.isEmpty(listOrder.getId())) {
                listOrder.setId(IdGenerator.generate());
                listOrder.setCreateTime(new Date());
                listOrder.setCreator(user.getEmployeeId());
                addList.add(listOrder);
            } else {
                listOrder.setUpdateTime(new Date());
                listOrderBaseService.updateOrder(listOrder);

            }
            // Ids are collected after generation, so newly created orders are also kept by the
            // delete step.
            ids.add(listOrder.getId().toString());
        }
        if(!CollectionUtils.isEmpty(addList)){
            listOrderBaseService.addListOrders(addList);
        }
        //删除已删除的排序设置
        if(fullUpdate){
            com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonListDao.selectByPrimaryKey(listId);
            // The flag sent to the delete is 2 whenever the stored list has third-party flag 1,
            // whatever was passed in. Otherwise it is the caller's flag, with null read as 0; for
            // example, list flag 0 and thirdPartyFlag null give 0.
            listOrderBaseService.deleteListOrderNotIn(ids,
                    listId,
                    list != null && Util.equals(list.getThirdPartyFlag(), 1) ? 2 : Util.getIntValue(thirdPartyFlag,0),
                    user.getTenantKey());
        }
        // The message is posted with no origin orders, whether or not the delete step ran.
        publish(listId, listOrders, null, user, EventBusMessageType.update);
        // The returned map is always empty.
        return result;
    }

    public Map<String, Object> getListOrders(Long listId) {
        Map<String, Object> apidatas = new HashMap<>();
        com.zalmevel.ebuilder.form.common.entity.list.List list = listDao.selectByPrimaryKey(listId);
        LoggerContext loggerContext = ElogUtils.currentElogContext();
        if (loggerContext != null) {
            AdvancedviewLoggerContext advancedviewLoggerContext = new AdvancedviewLoggerContext();
            advancedviewLoggerContext.setObjId(list.getObjId());
            loggerContext.setCustomInfo(advancedviewLoggerContext);
            loggerContext.setTargetName(ebCommonListLogUtil.getNames(listId + "", "List"));
            loggerContext.setTargetId(listId + "");
        }
        // The tenant comes from the current employee, not from any argument.
        SimpleEmployee user = UserUtils.getCurrentEmp();
        String tenantKey = user.getTenantKey();
        String fileds = "";
        List<ListOrder> listOrders = ebCommonlistOrderPublicDao.getOrders(listId, tenantKey);
        for (ListOrder listOrder : listOrders) {
            // Orders "name" asc and "age" desc build "name:<ascending>,age:<descending>," and the
            // trailing comma is stripped below.
            fileds += listOrder.getFieldName() + ":" + getOrder(listOrder.getOrderType()) + ",";
        }
        if (fileds.endsWith(",")) {
            fileds = fileds.substring(0, fileds.length() - 1);
        }
        // The key is the localized "sort field" label, so the entry's key differs by language.
        apidatas.put(SystemEnv.getHtmlLabelName(190270L, "排序字段"), fileds);
        return apidatas;
    }

    /**
     * Static, so code outside this instance can post order changes. It wraps the list id, the new
     * and original orders, the user and the change type in one message for the order module's
     * common bus.
     */
    public static void publish(Long listId, List<ListOrder> listOrders, List<ListOrder> originOrders, User user, EventBusMessageType type) {
        IEventBus instance = EventBusFactory.getCommonInstance(EventBusMessageModule.order);
        OrderEventBusMessage message = new OrderEventBusMessage();
        message.setType(type);
        message.setUser(user);
        message.setListId(listId);
        message.setViewOrders(listOrders);
        message.setOriginOrders(originOrders);
        instance.post(message);
    }

    public String getOrder(String orderType) {
        // Only exactly "asc" gives the ascending label. Null, the " " placeholder, "ASC" or any
        // other value gives the descending label.
        if ("asc".equals(orderType)) {
            return SystemEnv.getHtmlLabelName(190271L, "升序");
        } else {
            return SystemEnv.getHtmlLabelName(190272L, "倒序");
        }
    }
}
