// Stand-in for the platform's teams tenant server: a tenant.
package com.zalmevel.teams.api.tenant;

import lombok.Data;

import java.io.Serializable;

@Data
public class Tenant implements Serializable {

    private String tenantKey;
    private String name;
}
