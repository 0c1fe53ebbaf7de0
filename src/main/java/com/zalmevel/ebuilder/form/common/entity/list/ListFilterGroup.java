/*
 * Stores a target id together with a groups JSON string on top of the fields inherited from
 * BaseEntity, as a Jackson bean that omits null fields and ignores unknown keys.
 */
package com.zalmevel.ebuilder.form.common.entity.list;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ListFilterGroup extends BaseEntity {

    /**
     * Written to JSON as a string, so 42 appears as "42".
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long targetId;
    private String groupsJson;

    public Long getTargetId() {
        return targetId;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    public String getGroupsJson() {
        return groupsJson;
    }

    public void setGroupsJson(String groupsJson) {
        this.groupsJson = groupsJson;
    }


}
