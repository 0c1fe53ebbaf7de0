/*
 * Pairs an object id with a table name as a plain Lombok data holder.
 */
package com.zalmevel.ebuilder.form.base.dto.physicaltable;

import lombok.Data;

@Data
public class ConvertToPhysicalTableDto {

    private Long objId;
    private String tableName;
}
