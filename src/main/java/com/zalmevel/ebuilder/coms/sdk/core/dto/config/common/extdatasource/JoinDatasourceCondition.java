package com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.extdatasource;

import lombok.Data;

/** JoinDatasourceCondition */
@Data
public class JoinDatasourceCondition {
}
