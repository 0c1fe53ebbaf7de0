// Stand-in for HrmBaseCache of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.cache.innerface;

import com.zalmevel.common.base.entity.result.WeaResult;

public class HrmBaseCache {
    public WeaResult getDefaultExternalEmployee(String arg0, Long arg1) {
        return null;
    }
}
