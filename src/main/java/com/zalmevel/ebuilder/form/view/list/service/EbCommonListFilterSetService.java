/*
 * Adds three save overloads on top of the base service for EbCommonListFilterSetPO, each taking an
 * EbCommonListFilterSetRequest and a user.
 */
package com.zalmevel.ebuilder.form.view.list.service;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.view.list.dao.list.po.EbCommonListFilterSetPO;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListFilterSetRequest;
import com.zalmevel.teams.domain.user.SimpleEmployee;

public interface EbCommonListFilterSetService extends EbBaseService<EbCommonListFilterSetPO> {
    void save(EbCommonListFilterSetRequest elfsr, SimpleEmployee user);

    void save(EbCommonListFilterSetRequest elfsr, SimpleEmployee simpleEmployee, Boolean isShow);

    /**
     * Only this overload returns a value, a String, and takes an agent user id; isAdd is a boxed
     * Boolean, so callers may pass null.
     */
    String save(EbCommonListFilterSetRequest elfsr, SimpleEmployee simpleEmployee, Boolean isAdd, String agentUserId) ;
}
