/*
 * Links one distribution to one external employee by their ids and keeps a name alongside them.
 * Both ids are written as JSON strings, and null fields are left out of the output.
 */
package com.zalmevel.ebuilder.form.common.entity.distribute;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class DistributeExternal extends BaseEntity {

    /**
     * Writing the id as a string keeps large values exact for JavaScript clients. As a JSON
     * number, 9007199254740993 would be read there as 9007199254740992.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long distributeId;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long externalEmployeeId;

    private String name;

    public Long getDistributeId() {
        return distributeId;
    }

    public void setDistributeId(Long distributeId) {
        this.distributeId = distributeId;
    }

    public Long getExternalEmployeeId() {
        return externalEmployeeId;
    }

    public void setExternalEmployeeId(Long externalEmployeeId) {
        this.externalEmployeeId = externalEmployeeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
