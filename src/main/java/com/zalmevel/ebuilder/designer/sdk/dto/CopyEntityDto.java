package com.zalmevel.ebuilder.designer.sdk.dto;

import lombok.Data;

/** Copy of one stored object (id copyObjId) under a new name. */
@Data
public class CopyEntityDto {

    /**
     * Id of the stored object that is copied; the copy gets the name below.
     */
    private Long copyObjId;

    private String name;

    private Long nameLabelId;

    private Long creator;

    private String tenantKey;
}
