/*
 * Decides whether a tenant may create another form by comparing the licensed FORM module limit
 * with the tenant's current object count from ObjDao; a limit of -1 means no limit.
 */
package com.zalmevel.ebuilder.form.base.utils.obj;

import com.zalmevel.ebuilder.common.function.tenant.enums.LicenseModuleType;
import com.zalmevel.ebuilder.common.util.EBLicenceUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbuilderTenantUtil {

    @Autowired
    private ObjDao objDao;

    public boolean checkFormCount(String tenantKey) {
        int limitCount = EBLicenceUtil.checkLimit(LicenseModuleType.FORM);
        int currentCount = objDao.getObjCountByTenantKey(tenantKey);
        // The check fails once the count reaches the limit, e.g. limit 10 with 10 existing objects
        // returns false, with 9 returns true.
        if (limitCount != -1 && limitCount <= currentCount) {
            return false;
        }
        return true;
    }

}
