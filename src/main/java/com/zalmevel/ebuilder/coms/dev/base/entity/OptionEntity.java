package com.zalmevel.ebuilder.coms.dev.base.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** An option of a select field: its style, name, value (option id) and field. */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class OptionEntity {

    private String styleConfig;

    private String name;

    private String value;

    private String fieldId;
}
