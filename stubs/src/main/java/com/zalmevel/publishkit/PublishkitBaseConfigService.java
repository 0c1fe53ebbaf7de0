// Stand-in for the publish kit (independent deployment of published apps) (not in this repository); members as the parts use them.
package com.zalmevel.publishkit;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/** Base settings of the publish kit. */
public interface PublishkitBaseConfigService {

    PublishkitBaseConfig getPublishkitBaseConfig();

    @Data
    class PublishkitBaseConfig {
        /** Ids of the apps that run on a separately deployed runtime. */
        private List<String> publishRuntimeAppIds = new ArrayList<>();
    }
}
