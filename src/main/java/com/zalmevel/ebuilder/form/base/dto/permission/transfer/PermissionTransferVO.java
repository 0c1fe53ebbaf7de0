package com.zalmevel.ebuilder.form.base.dto.permission.transfer;

import java.util.List;

import lombok.Data;

@Data
public class PermissionTransferVO {

    private String datePermission;
    private List<Object> funPermission;
}
