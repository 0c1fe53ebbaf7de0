/*
 * Declares the MyBatis mapper for list sort-order rows. getOrders, which takes a thirdPartyFlag,
 * is the read that EbCommonListOrderPublicDao wraps. Most of the other methods are marked
 * deprecated.
 */
package com.zalmevel.ebuilder.form.view.list.dao.list;

import com.zalmevel.ebuilder.form.common.entity.list.ListOrder;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EbCommonListOrderDao {

    @Deprecated
    void addListOrders(@Param("listOrders") List<ListOrder> listOrder);

    @Deprecated
    void update(ListOrder listOrder);

    /**
     * The ids argument is a List<String>, while listId is a Long.
     */
    @Deprecated
    void deleteListOrderNotIn(@Param("ids") List<String> ids, @Param("listId") Long listId, @Param("tenantKey") String tenantKey);

    List<ListOrder> getOrders(@Param("listId") Long listId, @Param("tenantKey") String tenantKey, @Param("thirdPartyFlag") int thirdPartyFlag);

    @Deprecated
    List<ListOrder> getOrderBeansByList(@Param("listId") Long listId, @Param("tenantKey") String tenantKey);

    /**
     * The lookup is by objId rather than by listId, and it returns only field ids.
     */
    List<Long> getValidOrdersFieldByObjId(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);
}
