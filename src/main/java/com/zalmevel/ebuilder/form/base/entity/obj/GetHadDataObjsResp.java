/*
 * Describes an object by name, table and table type, with its data count, export flag and maximum
 * limit.
 */
package com.zalmevel.ebuilder.form.base.entity.obj;

import lombok.Data;

@Data
public class GetHadDataObjsResp {

    private Boolean canExport;
    private Long dataCount;
    private Long formId;
    private Long id;
    private Long maxLimit;
    private String name;
    private String tableName;
    private Integer tableType;
}
