/*
 * Lombok @Data wrapper around a single target id string.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import lombok.Data;

@Data
public class ImportTarget {

    private String targetId;
}
