// Stand-in for PublishkitBaseConfig of the publish kit (app publishing) (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.entity;

import lombok.Data;
import java.util.List;

@Data
public class PublishkitBaseConfig {
    private List<String> publishRuntimeAppIds;
}
