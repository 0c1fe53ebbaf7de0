package com.zalmevel.ebuilder.common.packing.common.exception;

import org.springframework.stereotype.Component;

import lombok.Data;

@Data
@Component
public class ExceptionLoggingTemplate {
}
