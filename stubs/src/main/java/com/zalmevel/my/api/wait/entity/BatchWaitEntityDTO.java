// Stand-in for BatchWaitEntityDTO of the "my" personal-center server (tags, waits, watches) (not in this repository); members as the parts use them.
package com.zalmevel.my.api.wait.entity;

import lombok.Data;
import java.util.List;

@Data
public class BatchWaitEntityDTO {
    private List<Long> entityIds;
    private String tenantKey;
    private Long employeeId;
    private String module;
}
