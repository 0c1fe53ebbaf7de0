// Stand-in for DynamicTableContext of the publish kit (app publishing) (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.api.entry;

import lombok.Data;

@Data
public class DynamicTableContext {
    private PublishAppConfig appConfig;
}
