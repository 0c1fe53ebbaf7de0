/*
 * Lombok data holder that names a field by id, type, field type, object id and name.
 */
package com.zalmevel.ebuilder.teams.etform.base.query;

import lombok.Data;

@Data
public class QueryField {
    private String fieldId;

    private String type;

    private String fieldType;

    private Long objId;

    private String fieldName;
}
