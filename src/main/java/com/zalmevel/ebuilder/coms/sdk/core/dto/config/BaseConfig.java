package com.zalmevel.ebuilder.coms.sdk.core.dto.config;

import lombok.Data;

/** BaseConfig */
@Data
public class BaseConfig {
}
