/*
 * Carries only the id of the task to retry.
 */
package com.zalmevel.ebuilder.common.installer.dto;

import lombok.Data;

@Data
public class RetryDataDTO {

    private Long taskId;
}
