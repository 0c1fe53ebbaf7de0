/*
 * Reads the row actions that open a url for an object's views. The lookup is entirely the DAO's
 * queryAllUrlListLineActions query, and this class only passes on the tenant key and object id.
 */
package com.zalmevel.ebuilder.form.core.service.list.action.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.list.action.ListLineActionBaseDao;
import com.zalmevel.ebuilder.form.core.dao.list.action.po.ListLineActionPO;
import com.zalmevel.ebuilder.form.core.service.list.action.ListLineActionBaseService;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class ListLineActionBaseServiceImpl extends EbBaseServiceImpl<ListLineActionBaseDao, ListLineActionPO> implements ListLineActionBaseService {

    @Override
    public List<ListLineActionPO> queryAllUrlListLineActions(String tenantKey, Long objId) {
        // The arguments go in the DAO method's order: tenant key first, then object id.
        return getBaseMapper().queryAllUrlListLineActions(tenantKey, objId);
    }

}
