/*
 * Outcome of a packing request: task id, produced file id and status.
 */
package com.zalmevel.ebuilder.common.packing.common.bean;

import lombok.Data;

@Data
public class PackingResult {
    private Long taskId;

    private Long fileId;

    private String status;
}
