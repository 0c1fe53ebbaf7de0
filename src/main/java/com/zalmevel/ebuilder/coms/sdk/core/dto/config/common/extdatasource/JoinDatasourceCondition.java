package com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.extdatasource;

import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.QueryField;
import lombok.Data;

/** One join condition: main dataset field = sub (joined) dataset field. */
@Data
public class JoinDatasourceCondition {

    private QueryField mainField;

    private QueryField subField;
}
