// Stand-in for HrmEmployeeTransProcessor of the HRM server (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.transformation;

import com.zalmevel.common.hrm.cache.HrmEmployeeComInfo;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.stereotype.Component;

/** Converts a cached employee into the user form the code passes around. */
@Component
public class HrmEmployeeTransProcessor {
    public SimpleEmployee transToSimple(HrmEmployeeComInfo info) {
        if (info == null) {
            return null;
        }
        SimpleEmployee e = new SimpleEmployee();
        e.setId(info.getId());
        e.setEmployeeId(info.getId());
        e.setUsername(info.getUsername());
        e.setName(info.getUsername());
        e.setPositionId(info.getPositionId());
        return e;
    }
}
