package com.zalmevel.ebuilder.form.base.dto.permission.transfer;

import lombok.Data;

@Data
public class PermissionTransferLogTable {
}
