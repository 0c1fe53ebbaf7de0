package com.zalmevel.ebuilder.form.client.service.permission.transfer.print;

public interface PrintPermissionTransferDubboService {
}
