// Stand-in for SimpleOpenApiInfo of the teams platform (not in this repository); members as the parts use them.
package com.zalmevel.teams.entityType;

import lombok.Data;

@Data
public class SimpleOpenApiInfo {
    private String apiPath;
    private String apiName;
    private String apiVersion;
    private String apiStatus;
}
