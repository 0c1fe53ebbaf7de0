/*
 * One object joined into a search index: its id, its query fields, and its foreign-key and
 * table-name fields.
 */
package com.zalmevel.ebuilder.form.client.entity.esearch;

import java.util.Collection;

import lombok.Data;

@Data
public class EBESearchExtendObj {

    private String extendForeignKeyField;
    private Long objId;
    private Collection<String> queryFields;
    private String tableNameField;
}
