/*
 * Carries one app's ebBusinessId, with accessors generated by Lombok.
 */
package com.zalmevel.ebuilder.common.module.app.dto;

import lombok.Data;

@Data
public class AppDto {
    private String ebBusinessId;
}
