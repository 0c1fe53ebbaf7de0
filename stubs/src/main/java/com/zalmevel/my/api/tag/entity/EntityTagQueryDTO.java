// Stand-in for EntityTagQueryDTO of the "my" personal-center server (tags, waits, watches) (not in this repository); members as the parts use them.
package com.zalmevel.my.api.tag.entity;

import lombok.Data;
import java.util.List;

@Data
public class EntityTagQueryDTO {
    private Long employeeId;
    private List<Long> entityIds;
    private Integer type;
    private String tenantKey;
    private String module;
}
