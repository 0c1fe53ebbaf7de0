package com.zalmevel.ebuilder.coms.sdk.core.converter.dto;

import lombok.Data;

/** FilterOutputDto */
@Data
public class FilterOutputDto {
}
