// Stand-in for PublishAppConfig of the publish kit (app publishing) (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.api.entry;

import lombok.Data;

@Data
public class PublishAppConfig {
    private String appId;
}
