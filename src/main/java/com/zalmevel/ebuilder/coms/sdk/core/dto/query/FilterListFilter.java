package com.zalmevel.ebuilder.coms.sdk.core.dto.query;

import lombok.Data;

/** FilterListFilter */
@Data
public class FilterListFilter {
}
