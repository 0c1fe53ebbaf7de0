package com.zalmevel.ebuilder.form.base.entity.association;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import lombok.Data;

/**
 * An association as verifyExistAssociation answers it: copied from the association by name (its id, form and page name).
 */
@Data
public class DataAssociationVo {

    /**
     * Long ids are written as JSON strings so JavaScript keeps the digits beyond 2^53.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;

    private String pageName;
}
