/*
 * A name and value pair, held as two plain strings.
 */
package com.zalmevel.ebuilder.form.base.entity;

import lombok.Data;

@Data
public class OptionEntity {

    private String name;
    private String value;
}
