package com.zalmevel.ebuilder.common.function.logger;

import lombok.Data;

@Data
public class LoggerClient {
}
