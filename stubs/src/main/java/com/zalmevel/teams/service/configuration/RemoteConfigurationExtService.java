// Stand-in for RemoteConfigurationExtService of the teams platform (not in this repository); members as the parts use them.
package com.zalmevel.teams.service.configuration;

import com.zalmevel.teams.domain.configuration.ConfigExt;

public interface RemoteConfigurationExtService {
    ConfigExt getMainConfigExt(String configKey, String tenantKey);
}
