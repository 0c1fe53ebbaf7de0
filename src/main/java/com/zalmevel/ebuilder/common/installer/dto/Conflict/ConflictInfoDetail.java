package com.zalmevel.ebuilder.common.installer.dto.Conflict;

import lombok.Data;

import java.io.Serializable;

/**
 * One record of a table for which the user chose to keep the database's version over the package's.
 */
@Data
public class ConflictInfoDetail implements Serializable {
    /**
     * Table name and record id are both kept as strings, whatever the column type.
     */
    private String tableName;

    private String id;
}
