// Stand-in for EntityDTO of the "my" personal-center server (tags, waits, watches) (not in this repository); members as the parts use them.
package com.zalmevel.my.api.common.entity;

import lombok.Data;

@Data
public class EntityDTO {
    private String module;
    private String tenantKey;
    private Long id;
    private String name;
}
