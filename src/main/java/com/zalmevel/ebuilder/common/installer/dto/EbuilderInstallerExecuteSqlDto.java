package com.zalmevel.ebuilder.common.installer.dto;

import lombok.Data;

@Data
public class EbuilderInstallerExecuteSqlDto {
    private Object serviceName;

    private Object taskId;
}
