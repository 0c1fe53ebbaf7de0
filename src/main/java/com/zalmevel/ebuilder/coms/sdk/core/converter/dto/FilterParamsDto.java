package com.zalmevel.ebuilder.coms.sdk.core.converter.dto;

import lombok.Data;

/** FilterParamsDto */
@Data
public class FilterParamsDto {
}
