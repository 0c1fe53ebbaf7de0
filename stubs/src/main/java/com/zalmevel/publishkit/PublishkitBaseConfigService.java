// Stand-in for the publish kit (independent deployment of published apps) (not in this repository); members as the parts use them.
package com.zalmevel.publishkit;

import com.zalmevel.publishkit.entity.PublishkitBaseConfig;

/** Base settings of the publish kit. */
public interface PublishkitBaseConfigService {

    PublishkitBaseConfig getPublishkitBaseConfig();
}
