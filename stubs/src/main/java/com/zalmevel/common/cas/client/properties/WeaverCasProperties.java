// Stand-in for WeaverCasProperties of the platform common library (common.cas) (not in this repository); members as the parts use them.
package com.zalmevel.common.cas.client.properties;

import lombok.Data;

@Data
public class WeaverCasProperties {
    private Object casServerPrefix;
}
