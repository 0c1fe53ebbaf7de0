package com.zalmevel.ebuilder.coms.dev.base.dto;

import lombok.Data;

/** PathParameterDto */
@Data
public class PathParameterDto {
}
