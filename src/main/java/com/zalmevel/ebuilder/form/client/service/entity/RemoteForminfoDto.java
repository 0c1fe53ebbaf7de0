/*
 * Carries a single application id, held as a string, with Lombok accessors.
 */
package com.zalmevel.ebuilder.form.client.service.entity;

import lombok.Data;

@Data
public class RemoteForminfoDto {
    private String appId;
}
