// Stand-in for the ESB server's flow service (not in this repository); members as the parts use them.
package com.zalmevel.esb.api.service;

import com.zalmevel.esb.api.entity.EsbResponseEntity;
import com.zalmevel.esb.api.entity.EventParams;

/** Starts ESB flows. */
public interface EsbActionFlow {

    /** The wait for a flow's answer when the caller gives none. */
    int DEFAULT_TIMEOUT_SECONDS = 60;

    EsbResponseEntity<?> customTriggerEsbFlow(EventParams eventParams, String tenantKey, int timeoutSeconds);

    default EsbResponseEntity<?> customTriggerEsbFlow(EventParams eventParams, String tenantKey) {
        return customTriggerEsbFlow(eventParams, tenantKey, DEFAULT_TIMEOUT_SECONDS);
    }

    /** Starts the flows of an event (its scene) with the event's data. */
    EsbResponseEntity<?> mainTriggerEsbFlow(EventParams eventParams, String tenantKey, int timeoutSeconds);
}
