package com.zalmevel.ebuilder.form.client.service.permission.transfer;

public interface EBPermissionTransferDubboService {
}
