/*
 * Holds an id and its text content, with accessors and equality from Lombok.
 */
package com.zalmevel.ebuilder.form.base.entity.app;

import lombok.Data;

@Data
public class AppFormInfo {

    private String content;
    private Long id;
}
