package com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.fields;

import lombok.Data;

import java.util.Map;

/** Type of a field (for example of a joined field): component key, browser type and options. */
@Data
public class FieldTypeDto {

    private String type;

    private String compType;

    /**
     * A non-empty browserType alone makes FieldConverterUtil.isBrowser treat the field as a
     * reference field.
     */
    private String browserType;

    private String formatType;

    private Map<String, Object> config;
}
