package com.zalmevel.ebuilder.coms.dev.nchart.dto;

import lombok.Data;

/** ChartResultDto */
@Data
public class ChartResultDto {
}
