/*
 * Wraps one BatchPermissionTempDto together with an app id.
 */
package com.zalmevel.ebuilder.form.base.request.permission;

import com.zalmevel.ebuilder.form.base.dto.permission.BatchPermissionTempDto;

import lombok.Data;

@Data
public class BatchPermissionTempRequest {

    private Long appId;
    private BatchPermissionTempDto permission;
}
