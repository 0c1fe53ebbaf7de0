// Stand-in for WeaverCasProperties of the platform CAS sign-in client (common.cas) (not in this repository); members as the parts use them.
package com.zalmevel.common.cas.client.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/** CAS sign-in settings (weaver.cas.*). */
@Data
@Component
@ConfigurationProperties(prefix = "weaver.cas")
public class WeaverCasProperties {
    private String casServerPrefix;
}
