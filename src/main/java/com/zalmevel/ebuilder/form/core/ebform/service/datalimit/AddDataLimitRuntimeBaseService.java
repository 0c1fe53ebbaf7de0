package com.zalmevel.ebuilder.form.core.ebform.service.datalimit;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalimit.po.AddDataLimitRuntimePO;

/**
 * Data-count limit of a tenant for runtime apps (ebdf_add_data_limit_runtime).
 */
public interface AddDataLimitRuntimeBaseService extends EbBaseService<AddDataLimitRuntimePO> {

    /**
     * Newest undeleted row of the tenant, or null when there is none.
     */
    AddDataLimitRuntimePO getByTenantKey(String tenantKey);
}
