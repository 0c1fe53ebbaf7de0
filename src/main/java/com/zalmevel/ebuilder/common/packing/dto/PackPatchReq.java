/*
 * Four-string pack patch request; Lombok @Data generates accessors, equals and toString.
 */
package com.zalmevel.ebuilder.common.packing.dto;

import lombok.Data;

@Data
public class PackPatchReq {
    private String packContent;
    private String packFileId;
    private String fileName;
    private String patchType;
}
