/*
 * Implements EBDataSetRemoteService with two methods that ignore their arguments and return null.
 */
package com.zalmevel.ebuilder.form.client.service.data;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

public class DefaultEBDataSetRemoteService implements EBDataSetRemoteService {
    @Override
    public WeaResult<Map<String, Object>> saveFormData(Map<String, Object> datajson) {
        // Returns null rather than a WeaResult, so callers must null-check before reading it.
        return null;
    }

    @Override
    public Map<String, Object> eventChange(Long fieldId, Map<String, Object> formData, SimpleEmployee employee) {

        return null;
    }
}
