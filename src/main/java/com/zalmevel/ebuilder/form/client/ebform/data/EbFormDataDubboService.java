/*
 * Contract for creating form data and for reading, saving and refreshing per-tenant add-data
 * limits, exchanged as AddDataLimitDTO and AddDataLimitRuntimeDTO.
 */
package com.zalmevel.ebuilder.form.client.ebform.data;

import com.zalmevel.ebuilder.form.client.ebform.data.entity.AddDataLimitDTO;
import com.zalmevel.ebuilder.form.client.ebform.data.entity.AddDataLimitRuntimeDTO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

public interface EbFormDataDubboService {
    /**
     * 添加空的表单数据
     */
    Long addEmptyData(Long objId, SimpleEmployee user);

    AddDataLimitDTO saveOrUpdateAddDataLimit(AddDataLimitDTO addDataLimitDTO);

    AddDataLimitDTO queryAddDataLimit(String tenantKey);

    AddDataLimitRuntimeDTO queryAddDataLimitRuntime(String tenantKey);

    /**
     * Returns nothing, so callers get no sign of success or failure.
     */
    void refreshRuntimeDataCountByTenant(String tenantKey, Long limitCount);
}
