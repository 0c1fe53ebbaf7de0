// Stand-in for the ESB server's flow service (not in this repository); members as the parts use them.
package com.zalmevel.esb.api.service;

import com.zalmevel.esb.api.entity.EsbResponseEntity;
import com.zalmevel.esb.api.entity.EventParams;

/** Starts ESB flows. */
public interface EsbActionFlow {
    EsbResponseEntity<?> customTriggerEsbFlow(EventParams eventParams, String tenantKey, int timeoutSeconds);
}
