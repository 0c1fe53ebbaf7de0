/*
 * Lombok data holder for one ordering: a field id, its object id and an ascending flag.
 */
package com.zalmevel.ebuilder.teams.etform.base.query;

import lombok.Data;

@Data
public class OrderField {
    private String fieldId;

    private Long objId;

    private Boolean isAsc;
}
