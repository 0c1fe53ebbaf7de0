// Stand-in for HrmEmployeeTransProcessor of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.transformation;

import com.zalmevel.common.hrm.cache.HrmEmployeeComInfo;
import com.zalmevel.teams.domain.user.SimpleEmployee;

public class HrmEmployeeTransProcessor {
    public SimpleEmployee transToSimple(HrmEmployeeComInfo arg0) {
        return null;
    }
}
