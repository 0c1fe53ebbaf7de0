/*
 * Declares calls into the governance service. Three methods take a User and an app ID and return
 * field-related objects (JSONObject, EsbField, EsbFieldDTO). The other two send a map of data and
 * return a map wrapped in WeaResult.
 */
package com.zalmevel.ebuilder.form.client.service.govern;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.entity.EsbField;
import com.zalmevel.esb.api.entity.EsbFieldDTO;
import com.zalmevel.teams.security.user.User;

import java.util.Map;

/**
 * 调治理服务封层
 */
public interface GovernDubboService {

    JSONObject initField(User user, Long apid);

    EsbField getGovernType(User user, Long appId);

    EsbFieldDTO getFields(User user, Long typeId, Long appId);

    WeaResult<Map<String, Object>> saveFormData(Map<String, Object> datajson);

    WeaResult<Map<String, Object>> syncAppInfo(Map<String, Object> appData,String businessId);
}
