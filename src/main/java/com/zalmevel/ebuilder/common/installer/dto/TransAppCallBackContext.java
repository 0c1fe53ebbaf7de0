package com.zalmevel.ebuilder.common.installer.dto;

import lombok.Data;

@Data
public class TransAppCallBackContext {
    private Object employeeId;

    private Object tenantKey;

    private Object taskId;
}
