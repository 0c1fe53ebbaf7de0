// Stand-in for PublishkitBaseConfig of the publish kit (app publishing) (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.entity;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class PublishkitBaseConfig {
    /** Ids of the apps that run on a separately deployed runtime. */
    private List<String> publishRuntimeAppIds = new ArrayList<>();
}
