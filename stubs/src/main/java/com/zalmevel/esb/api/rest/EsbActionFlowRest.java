// Stand-in for EsbActionFlowRest of the ESB (integration bus) server (not in this repository); members as the parts use them.
package com.zalmevel.esb.api.rest;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.dto.EsbDeleteActionFlowDTO;
import com.zalmevel.esb.api.dto.EsbSaveActionFlowDTO;
import com.zalmevel.esb.api.dto.EsbSaveActionFlowResultDTO;
import com.zalmevel.esb.api.dto.EsbUpdateStatusDTO;

public interface EsbActionFlowRest {
    WeaResult getConditionMapBaseId(String tenantKey);
    WeaResult<Boolean> DataCleanForEB(Long appTypeOld, Long tableType, Long appTypeNew, String tenantKey);
    WeaResult saveActionFlowByJson(JSONObject actionFlowData);
    WeaResult<EsbSaveActionFlowResultDTO> saveActionFlow(EsbSaveActionFlowDTO saveActionFlowDTO);
    WeaResult deleteActionFlow(EsbDeleteActionFlowDTO deleteActionFlowDTO);
    WeaResult updateActionFlowStatus(EsbUpdateStatusDTO updateStetaDTO);
}
