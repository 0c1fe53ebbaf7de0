package com.zalmevel.ebuilder.common.installer.common.bean;

import lombok.Data;

@Data
public class EbuilderPackingSystemConfig {
    private Object schemaName;

    private Object tenantKeyColumn;
}
