// Stand-in for HrmOrgBrowserLevelConfig of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.domain.browsercondition;

import lombok.Data;

@Data
public class HrmOrgBrowserLevelConfig {
    private String levelSeparator;
}
