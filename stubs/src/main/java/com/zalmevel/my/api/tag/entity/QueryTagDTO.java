// Stand-in for QueryTagDTO of the "my" personal-center server (tags, waits, watches) (not in this repository); members as the parts use them.
package com.zalmevel.my.api.tag.entity;

import lombok.Data;
import java.util.List;

@Data
public class QueryTagDTO {
    private Integer type;
    private List<Long> tagIds;
    private String module;
    private String tenantKey;
    private Long employeeId;
}
