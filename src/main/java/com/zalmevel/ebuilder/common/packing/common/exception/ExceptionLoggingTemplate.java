package com.zalmevel.ebuilder.common.packing.common.exception;

import lombok.Data;

@Data
public class ExceptionLoggingTemplate {
}
