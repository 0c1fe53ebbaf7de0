package com.zalmevel.ebuilder.coms.sdk.core.dto.query;

import lombok.Data;

/** FilterField */
@Data
public class FilterField {
}
