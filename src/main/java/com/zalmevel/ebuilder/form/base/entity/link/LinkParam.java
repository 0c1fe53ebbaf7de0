/*
 * A name and a value, each paired with a type string. Lombok supplies an empty constructor and one
 * that takes all arguments.
 */
package com.zalmevel.ebuilder.form.base.entity.link;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.Data;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class LinkParam {

    private String name;
    private String nameType;
    private String value;
    private String valueType;
}
