/*
 * Lombok data bean for one form to copy: its display name, object id, and old and new table names.
 */
package com.zalmevel.ebuilder.form.common.entity.copyform;

import lombok.Data;

@Data
public class ArchiveCopyItem {
    private String showName;

    private Long objId;

    private String tableName;

    private String newTableName;
}
