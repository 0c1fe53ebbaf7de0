// Stand-in for AppMergeRpcDto of the ecode (front-end code) server (not in this repository); members as the parts use them.
package com.zalmevel.ecode.api.dto;

import lombok.Data;
import java.util.List;
import java.util.Map;

@Data
public class AppMergeRpcDto {
    private List<Map<String,Object>> mergeMaps;
    private Long employeeId;
    private String tenantKey;
    private Long targetId;
}
