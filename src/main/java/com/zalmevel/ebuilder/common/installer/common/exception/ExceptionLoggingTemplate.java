package com.zalmevel.ebuilder.common.installer.common.exception;

import lombok.Data;

@Data
public class ExceptionLoggingTemplate {
}
