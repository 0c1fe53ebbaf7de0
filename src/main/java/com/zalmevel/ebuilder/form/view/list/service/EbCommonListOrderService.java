/*
 * Saves the ListOrder entries of a list through three overloads, each returning a map.
 */
package com.zalmevel.ebuilder.form.view.list.service;

import com.zalmevel.ebuilder.form.common.entity.list.ListOrder;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

public interface EbCommonListOrderService {


    Map<String, Object> save(List<ListOrder> listOrder, Long listId, SimpleEmployee user) ;

    Map<String, Object> save(List<ListOrder> listOrder, Long listId,SimpleEmployee user,boolean isAdd);

    /**
     * Fullest form, which adds operatetype to the isAdd overload; the two shorter forms omit one
     * or both of these.
     */
    Map<String, Object> save(List<ListOrder> listOrder, Long listId, Integer operatetype, SimpleEmployee user, boolean isAdd);
}
