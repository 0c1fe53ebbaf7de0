/*
 * Pairs two field ids, field1 and field2, as Long values.
 */
package com.zalmevel.ebuilder.form.base.entity.list;

import lombok.Data;

@Data
public class ListStatisticsJoinFieldInfoEntity {

    private Long field1;
    private Long field2;
}
