// Stand-in for PublishAppConfig of the publish kit (app publishing) (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.api.entry;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** The published (runtime) app that the current work runs for. */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PublishAppConfig {
    private String appId;
}
