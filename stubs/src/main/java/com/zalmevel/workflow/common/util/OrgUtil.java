// Stand-in for OrgUtil of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.common.util;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.common.entity.org.WeaDepartMent;
import com.zalmevel.workflow.common.entity.org.WeaUser;

public class OrgUtil {
    public static WeaUser transSimpleEmployee2WeaUser(SimpleEmployee arg0) {
        return null;
    }
    public static SimpleEmployee getCurrentSimpleEmployee() {
        return null;
    }
    public static WeaUser getCurrentUser() {
        return null;
    }
    public static SimpleEmployee transWeaUser2Employee(WeaUser arg0) {
        return null;
    }
    public static WeaDepartMent getDepartMent(Long arg0) {
        return null;
    }
}
