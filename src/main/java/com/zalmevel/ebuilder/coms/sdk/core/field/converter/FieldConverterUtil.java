package com.zalmevel.ebuilder.coms.sdk.core.field.converter;

import lombok.Data;

/** FieldConverterUtil */
@Data
public class FieldConverterUtil {
}
