/*
 * Request holding a numeric app id; Lombok @Data generates its accessors.
 */
package com.zalmevel.ebuilder.form.common.entity.flow;

import lombok.Data;

@Data
public class EbuilderAppRefWorkflowInfoReq {
    private Long appId;
}
