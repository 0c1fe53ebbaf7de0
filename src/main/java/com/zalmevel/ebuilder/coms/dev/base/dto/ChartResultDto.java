package com.zalmevel.ebuilder.coms.dev.base.dto;

import lombok.Data;

/** ChartResultDto */
@Data
public class ChartResultDto {
}
