/*
 * Log entries of any type with their total count.
 */
package com.zalmevel.ebuilder.form.base.dto.permission.transfer;

import java.util.List;

import lombok.Data;

@Data
public class PermissionTransferLogTable {

    private List<?> logList;
    private Long total;
}
