// Stand-in for TenantImpl of the teams platform (tenant directory) (not in this repository); members as the parts use them.
package com.zalmevel.teams.api.tenant;

import lombok.Data;

@Data
public class TenantImpl {
    private String tenantKey;
    private String tenantName;
}
