package com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.fields;

import lombok.Data;

/** FieldTypeDto */
@Data
public class FieldTypeDto {
}
