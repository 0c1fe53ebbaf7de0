/*
 * Holds a form id, table name, id and title, with Lombok accessors.
 */
package com.zalmevel.ebuilder.form.entity;

import lombok.Data;

@Data
public class SubForm {
    private Long formId;

    private String tableName;

    private Long id;

    private String title;
}
