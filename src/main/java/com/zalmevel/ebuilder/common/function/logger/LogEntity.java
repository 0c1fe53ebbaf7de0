package com.zalmevel.ebuilder.common.function.logger;

import lombok.Data;

@Data
public class LogEntity {
    private Object operateType;

    private Object newValue;

    private Object oldValue;

    private String moduleName;

    private String functionName;
}
