/*
 * Holds the inputs of a field-value lookup: an employee, an object, and data ids given either as
 * numbers or as strings.
 */
package com.zalmevel.ebuilder.form.common.entity.esb;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import java.util.List;

@Data
public class EsbFormFieldValueQueryDto extends EBBaseEntity {
    private Long employeeId;

    private Long objId;

    private List<Long> dataIds;

    private List<String> dataIdStrs;

    /**
     * This is a boxed Boolean that starts as false, so it is null only when a caller sets null.
     */
    private Boolean onlyDeletedDatas = false;

    /**
     * This is a primitive boolean, so it reads false when unset.
     */
    private boolean checkRight;
}
