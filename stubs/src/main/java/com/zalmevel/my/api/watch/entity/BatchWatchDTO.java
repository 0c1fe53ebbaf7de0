// Stand-in for BatchWatchDTO of the "my" personal-center server (not in this repository); members as the parts use them.
package com.zalmevel.my.api.watch.entity;

import lombok.Data;

import java.util.List;

/** Entities of a module that an employee starts or stops watching. */
@Data
public class BatchWatchDTO {
    private List<Long> entityIds;
    private String module;
    private Long employeeId;
    private String tenantKey;
}
