// Stand-in for EsbActionFlowRest of the ESB (integration bus) server (not in this repository); members as the parts use them.
package com.zalmevel.esb.api.rest;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.dto.EsbDeleteActionFlowDTO;
import com.zalmevel.esb.api.dto.EsbSaveActionFlowDTO;
import com.zalmevel.esb.api.dto.EsbSaveActionFlowResultDTO;
import com.zalmevel.esb.api.dto.EsbUpdateStatusDTO;

public interface EsbActionFlowRest {
    WeaResult getConditionMapBaseId(String arg0);
    WeaResult<Boolean> DataCleanForEB(Long arg0, Long arg1, Long arg2, String arg3);
    WeaResult saveActionFlowByJson(JSONObject arg0);
    WeaResult<EsbSaveActionFlowResultDTO> saveActionFlow(EsbSaveActionFlowDTO arg0);
    WeaResult deleteActionFlow(EsbDeleteActionFlowDTO arg0);
    WeaResult updateActionFlowStatus(EsbUpdateStatusDTO arg0);
}
