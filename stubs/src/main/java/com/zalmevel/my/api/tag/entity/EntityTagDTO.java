// Stand-in for EntityTagDTO of the "my" personal-center server (not in this repository); members as the parts use them.
package com.zalmevel.my.api.tag.entity;

import lombok.Data;

/** A tag put on an entity (record) of a module by an employee. */
@Data
public class EntityTagDTO {
    private Long entityId;
    private Long tagId;
    private String module;
    private Integer type;
    private Long employeeId;
    private String tenantKey;
}
