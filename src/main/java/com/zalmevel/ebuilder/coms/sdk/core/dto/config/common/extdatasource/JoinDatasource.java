package com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.extdatasource;

import lombok.Data;

/** JoinDatasource */
@Data
public class JoinDatasource {
}
