// Stand-in for the ESB server's data type (not in this repository); members as the parts use them.
package com.zalmevel.esb.api.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Map;

/** Start parameters of an ESB flow: flow id, employee, flow data and calling module. */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EventParams {
    private Long esbId;
    private String employeeId;
    private Map<String, Object> params;
    private String module;
}
