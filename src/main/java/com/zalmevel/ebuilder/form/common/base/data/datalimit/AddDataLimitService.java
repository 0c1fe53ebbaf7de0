package com.zalmevel.ebuilder.form.common.base.data.datalimit;

import com.zalmevel.ebuilder.form.bean.ebform.entity.StatusMsg;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalimit.po.AddDataLimitPO;

import java.util.List;

/**
 * Counts the data of the tenants against their add-data limit and tells whether a tenant may still add.
 */
public interface AddDataLimitService {

    void refreshDataCountByTenant();

    void refreshDataCountByTenant(String tenantKey, Long limitCount);

    void refreshDataCountByTenant(List<String> allRpcGroup, String tenantKey, Long limitCount);

    void refreshAll(String tenantKey, Long limitCount);

    StatusMsg constractStatusMsg(AddDataLimitPO addDataLimitPO);

    /**
     * AddDataLimitUtil.checkThrowExp tests the StatusMsg returned here: only a status of FALSE
     * makes it throw with the message.
     */
    StatusMsg checkAddDataLimitStatus(String tenantKey);
}
