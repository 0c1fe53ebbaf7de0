/*
 * Implements EbFormDataDubboService with no behavior: the four value-returning methods all return
 * null and refreshRuntimeDataCountByTenant does nothing, so a caller wired to this class must
 * null-check every result before use.
 */
package com.zalmevel.ebuilder.form.client.ebform.data;

import com.zalmevel.ebuilder.form.client.ebform.data.entity.AddDataLimitDTO;
import com.zalmevel.ebuilder.form.client.ebform.data.entity.AddDataLimitRuntimeDTO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

public class DefaultEbFormDataDubboService implements EbFormDataDubboService {
    @Override
    public Long addEmptyData(Long objId, SimpleEmployee user) {
        return null;
    }

    @Override
    public AddDataLimitDTO saveOrUpdateAddDataLimit(AddDataLimitDTO addDataLimitDTO) {
        return null;
    }

    @Override
    public AddDataLimitDTO queryAddDataLimit(String tenantKey) {
        return null;
    }

    @Override
    public AddDataLimitRuntimeDTO queryAddDataLimitRuntime(String tenantKey) {
        return null;
    }

    @Override
    public void refreshRuntimeDataCountByTenant(String tenantKey, Long limitCount) {

    }
}
