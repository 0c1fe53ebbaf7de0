/*
 * The total count and the list of used entries.
 */
package com.zalmevel.ebuilder.form.base.dto.permission;

import java.util.List;

import lombok.Data;

@Data
public class RightSqlTempUsedTableVO {

    private Integer total;
    private List<RightSqlTempUsedVO> usedList;
}
