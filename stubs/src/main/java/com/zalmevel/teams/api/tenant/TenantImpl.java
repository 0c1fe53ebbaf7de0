// Stand-in for TenantImpl of the teams platform (not in this repository); members as the parts use them.
package com.zalmevel.teams.api.tenant;

import lombok.Data;

@Data
public class TenantImpl {
    private Object tenantName;
}
