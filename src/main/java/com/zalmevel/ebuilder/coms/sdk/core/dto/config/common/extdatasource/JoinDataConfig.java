package com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.extdatasource;

import lombok.Data;

/** JoinDataConfig */
@Data
public class JoinDataConfig {
}
