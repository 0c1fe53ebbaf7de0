// Stand-in for the ESB server's data type (not in this repository); members as the parts use them.
package com.zalmevel.esb.api.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Map;

/**
 * Start parameters of an ESB flow: flow id, employee, flow data and calling module; or, for a flow started by an
 * event (a button, a batch), the event, its scene and the data as JSON.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EventParams {
    private Long esbId;
    private String employeeId;
    private Map<String, Object> params;
    private String module;
    /** The event that starts the flow (e.g. "EventButton"). */
    private String eventName;
    private Long sceneId;
    /** The flow data as JSON. */
    private String data;
    /** The input of a custom flow, by parameter name. */
    private Map<String, Object> customParams;
    private Long esbFlowId;
    /** The calling product (e.g. "ebuilderform"). */
    private String source;
    private String tenantKey;
    private String traceId;

    public EventParams(Long esbId, String employeeId, Map<String, Object> params, String module) {
        this.esbId = esbId;
        this.employeeId = employeeId;
        this.params = params;
        this.module = module;
    }

    public EventParams(String eventName, Long sceneId, String data, String employeeId) {
        this.eventName = eventName;
        this.sceneId = sceneId;
        this.data = data;
        this.employeeId = employeeId;
    }
}
