package com.zalmevel.ebuilder.coms.ei.dto;

import lombok.Data;

/** CompareResultDto */
@Data
public class CompareResultDto {
}
