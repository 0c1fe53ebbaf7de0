// Stand-in for FormInstallerHandleExtendServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.install.extend;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import java.util.Map;

/**
 * Base that the e-builder module extends (it overrides the members it needs). The platform server behind it is
 * not part of this program: a member that is not overridden answers what it was given, or nothing.
 */
public class FormInstallerHandleExtendServiceImpl {
    public boolean checkNeedResetSystemFieldAndSystemLayout(Map<String, List<Map<String, Object>>> dataMap, SimpleEmployee employee) {
        return false;
    }
}
