// Stand-in for DynamicTableContext of the publish kit (app publishing) (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.api.entry;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/** The runtime app(s) whose tables the current thread writes through to. */
@Data
public class DynamicTableContext {
    private PublishAppConfig appConfig;
    private List<String> appIds = new ArrayList<>();
}
