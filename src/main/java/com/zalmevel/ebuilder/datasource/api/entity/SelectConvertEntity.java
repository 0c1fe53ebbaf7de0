/*
 * Names a select field's option by table, field and option id, together with a SimpleEmployee
 * user.
 */
package com.zalmevel.ebuilder.datasource.api.entity;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import lombok.Data;

@Data
public class SelectConvertEntity {
    private String field;

    private String optionId;

    private String tableId;

    private SimpleEmployee user;
}
