package com.zalmevel.ebuilder.form.base.request.permission.transfer;

import lombok.Data;

@Data
public class PermissionTransferSelectRequest {
}
