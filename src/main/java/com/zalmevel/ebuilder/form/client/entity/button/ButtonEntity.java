/*
 * A button: its id, name, type label and display position.
 */
package com.zalmevel.ebuilder.form.client.entity.button;

import lombok.Data;

@Data
public class ButtonEntity {

    private String buttonTypeSpan;
    private Long id;
    private String name;
    private String showPosition;
}
