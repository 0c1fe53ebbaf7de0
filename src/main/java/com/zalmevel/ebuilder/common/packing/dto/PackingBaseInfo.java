/*
 * Minimal packing info: the publishkit group key and the task id.
 */
package com.zalmevel.ebuilder.common.packing.dto;

import lombok.Data;

@Data
public class PackingBaseInfo {
    private String publishkitGroupKey;

    private String taskId;
}
