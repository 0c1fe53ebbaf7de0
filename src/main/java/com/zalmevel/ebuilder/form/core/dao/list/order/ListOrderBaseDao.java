/*
 * Declares hand-written MyBatis statements for ListOrder rows. None comes from BaseMapper, so each
 * method needs a mapped statement with the same id.
 */
package com.zalmevel.ebuilder.form.core.dao.list.order;

import com.zalmevel.ebuilder.form.common.entity.list.ListOrder;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;

@Mapper
public interface ListOrderBaseDao {

    List<ListOrder> getListOrders(@Param("listId") Long listId, @Param("tenantKey") String tenantKey,
                                  @Param("thirdPartyFlag") Integer thirdPartyFlag);

    int insertListOrder(ListOrder listOrder);

    int updateListOrder(ListOrder listOrder);

    int deleteListOrderNotIn(@Param("ids") List<String> ids, @Param("listId") Long listId,
                             @Param("thirdPartyFlag") Integer thirdPartyFlag, @Param("tenantKey") String tenantKey);
}
