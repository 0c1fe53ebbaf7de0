// Stand-in for TagDTO of the "my" personal-center server (not in this repository); members as the parts use them.
package com.zalmevel.my.api.tag.entity;

import lombok.Data;

/** A tag: its id, name and colour, of a tenant. */
@Data
public class TagDTO {
    private Long tagId;
    private Long entityId;
    private String name;
    private String color;
    private Integer type;
    private String tenantKey;
}
