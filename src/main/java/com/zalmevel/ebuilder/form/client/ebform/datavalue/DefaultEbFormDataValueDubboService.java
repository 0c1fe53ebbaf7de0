/*
 * Implements EbFormDataValueDubboService with both lookups returning null regardless of input, so
 * callers must guard against null instead of expecting an empty map or list.
 */
package com.zalmevel.ebuilder.form.client.ebform.datavalue;

import com.zalmevel.ebuilder.form.bean.ebform.entity.IdName;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

public class DefaultEbFormDataValueDubboService implements EbFormDataValueDubboService {

    @Override
    public Map<Long, Map<String, String>> getFieldRedundancys(Long appId, List<Long> formDataIds, List<Long> redundantFieldIds, SimpleEmployee user) {
        return null;
    }

    @Override
    public List<IdName> getFieldDataValue(Long appId, Long formFieldId, List<String> dataIds, SimpleEmployee user) {
        return null;
    }
}
