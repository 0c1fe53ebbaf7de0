package com.zalmevel.ebuilder.common.config;

import lombok.Data;

@Data
public class DataRightConfig {
}
