package com.zalmevel.ebuilder.coms.sdk.core.condition.parser.dto;

import lombok.Data;

/** ConditionParserDto */
@Data
public class ConditionParserDto {
}
