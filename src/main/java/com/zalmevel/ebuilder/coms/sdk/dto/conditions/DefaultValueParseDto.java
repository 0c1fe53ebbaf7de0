package com.zalmevel.ebuilder.coms.sdk.dto.conditions;

import lombok.Data;

/** DefaultValueParseDto */
@Data
public class DefaultValueParseDto {
}
