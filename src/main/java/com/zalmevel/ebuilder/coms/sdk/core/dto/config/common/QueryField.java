package com.zalmevel.ebuilder.coms.sdk.core.dto.config.common;

import lombok.Data;

/** QueryField */
@Data
public class QueryField {
}
