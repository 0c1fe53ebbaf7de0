package com.zalmevel.ebuilder.form.base.request.permission;

import lombok.Data;

@Data
public class BatchPermissionTempRequest {
}
