// Stand-in for FormInstallerHandleExtendServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.install.extend;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import java.util.Map;

public class FormInstallerHandleExtendServiceImpl {
    public boolean checkNeedResetSystemFieldAndSystemLayout(Map<String, List<Map<String, Object>>> dataMap, SimpleEmployee employee) {
        return false;
    }
}
