/*
 * Pairs an application id with a business id, with Lombok accessors.
 */
package com.zalmevel.ebuilder.form.client.service.app;

import lombok.Data;

@Data
public class EBAppInfo {

    private Long appId;
    private Long businessId;
}
