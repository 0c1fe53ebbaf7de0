package com.zalmevel.ebuilder.coms.sdk.core.dto.query;

import lombok.Data;

/** EsbFilter */
@Data
public class EsbFilter {
}
