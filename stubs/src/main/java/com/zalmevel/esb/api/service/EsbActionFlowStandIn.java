// Stand-in for the ESB server (flow service) (not in this repository); members as the parts use them.
package com.zalmevel.esb.api.service;

import com.zalmevel.esb.api.entity.EsbResponseEntity;
import com.zalmevel.esb.api.entity.EventParams;
import org.springframework.stereotype.Service;

/** No ESB server is part of this program: every flow start answers with an error code. */
@Service
public class EsbActionFlowStandIn implements EsbActionFlow {

    @Override
    public EsbResponseEntity<?> customTriggerEsbFlow(EventParams eventParams, String tenantKey, int timeoutSeconds) {
        EsbResponseEntity<Object> response = new EsbResponseEntity<>();
        response.setResultCode(500);
        response.setResultMsg("ESB service is not available in this deployment");
        return response;
    }

    @Override
    public EsbResponseEntity<?> mainTriggerEsbFlow(EventParams eventParams, String tenantKey, int timeoutSeconds) {
        return customTriggerEsbFlow(eventParams, tenantKey, timeoutSeconds);
    }
}
