package com.zalmevel.ebuilder.form.core.ebform.service.datalimit;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalimit.po.AddDataLimitPO;
import java.util.List;

/**
 * Yearly data-count limit of a tenant (ebdf_add_data_limit).
 */
public interface AddDataLimitBaseService extends EbBaseService<AddDataLimitPO> {

    /**
     * Newest undeleted limit row of the tenant, or null when there is none.
     */
    AddDataLimitPO getByTenantKey(String tenantKey);

    /** Rows the tenant added this year to the form data table; appIds (when given) limits to those apps. */
    Long getCurrentYearDataCountByTenantKey(String tenantKey, List<String> appIds);

    /**
     * Changes the row only when it belongs to tenantKey; false when nothing changed.
     */
    boolean setNeedRemind(Long id, Integer needRemind, String tenantKey);

    /** Number of limits (all tenants) whose owner must be reminded. */
    Integer getNeedRemindCount();

    List<AddDataLimitPO> getNeedRemind(Page<?> page);
}
