package com.zalmevel.ebuilder.form.base.entity.multilingual;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.sql.Timestamp;

/**
 * Sets the label id column of one row of a table to its translation label (multilingual upgrade).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class UpdateMultilingEntity {

    /**
     * The all-args constructor follows field order, from tableName first to updateTime last.
     */
    private String tableName;
    /** The label id column, e.g. name_label_id. */
    private String labelFieldName;
    private String labelId;
    /**
     * The id of the single row in tableName that gets updated.
     */
    private Long tableDataId;
    /** The translation setting row that is marked done. */
    private Long multilingualId;
    private Timestamp updateTime;
}
