/*
 * Implements GovernDubboService so that all five methods return null, whatever user, app ID or
 * data is passed in.
 */
package com.zalmevel.ebuilder.form.client.service.govern;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.entity.EsbField;
import com.zalmevel.esb.api.entity.EsbFieldDTO;
import com.zalmevel.teams.security.user.User;

import java.util.Map;

/**
 * 治理中心dubbo服务默认实现
 */
public class DefaultGovernDubboService implements GovernDubboService {
    @Override
    public JSONObject initField(User user, Long apid) {
        return null;
    }

    @Override
    public EsbField getGovernType(User user, Long appId) {
        return null;
    }

    @Override
    public EsbFieldDTO getFields(User user, Long typeId, Long appId) {
        return null;
    }

    /**
     * Returns null rather than a WeaResult, so callers must check for null before reading any
     * status or data from the result.
     */
    @Override
    public WeaResult<Map<String, Object>> saveFormData(Map<String, Object> datajson) {
        return null;
    }

    @Override
    public WeaResult<Map<String, Object>> syncAppInfo(Map<String, Object> appData,String businessId) {
        return null;
    }
}
