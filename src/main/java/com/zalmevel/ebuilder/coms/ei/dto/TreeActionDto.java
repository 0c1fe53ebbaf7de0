package com.zalmevel.ebuilder.coms.ei.dto;

import lombok.Data;

/** TreeActionDto */
@Data
public class TreeActionDto {
}
