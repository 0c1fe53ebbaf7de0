/*
 * Outcome of a table name check: a Boolean status and a message.
 */
package com.zalmevel.ebuilder.form.common.entity.obj;

import lombok.Data;

@Data
public class TableNameCheckResult {
    private Boolean status;

    private String message;
}
