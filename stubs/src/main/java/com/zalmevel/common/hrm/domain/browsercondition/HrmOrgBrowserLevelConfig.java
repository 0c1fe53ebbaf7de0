// Stand-in for HrmOrgBrowserLevelConfig of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.domain.browsercondition;

import lombok.Data;
import com.zalmevel.common.hrm.domain.browsercondition.type.HrmOrgBrowserLevelType;

@Data
public class HrmOrgBrowserLevelConfig {
    private String levelSeparator;
    private HrmOrgBrowserLevelType levelType;
}
