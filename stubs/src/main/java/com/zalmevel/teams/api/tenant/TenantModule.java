// Stand-in for the platform's teams tenant server: a module a tenant has bought.
package com.zalmevel.teams.api.tenant;

import lombok.Data;

import java.io.Serializable;

@Data
public class TenantModule implements Serializable {

    private String module;
}
