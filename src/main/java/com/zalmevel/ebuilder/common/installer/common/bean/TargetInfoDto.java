package com.zalmevel.ebuilder.common.installer.common.bean;

import lombok.Data;

import java.io.Serializable;

/**
 * A target (tenant and app) of a silent import.
 */
@Data
public class TargetInfoDto implements Serializable {
    /**
     * There is no serialVersionUID, so any field change alters the computed one and breaks
     * deserialization of older data.
     */
    private String tenantKey;

    private Long targetAppId;
}
