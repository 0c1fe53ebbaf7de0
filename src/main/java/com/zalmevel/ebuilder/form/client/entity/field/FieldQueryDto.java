package com.zalmevel.ebuilder.form.client.entity.field;

import java.util.List;

import lombok.Data;

@Data
public class FieldQueryDto {
    /**
     * Field ids are text here, while Field ids are Long, so convert before matching.
     */
    private List<String> fieldIds;

    private String tenantKey;

    private Long employeeId;

    /** The object of the fields; optional. */
    private Long objId;
}
