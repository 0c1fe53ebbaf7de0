package com.zalmevel.ebuilder.form.common.base.data.datalimit;

import com.zalmevel.ebuilder.form.bean.ebform.entity.StatusMsg;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.service.ApplicationContextHelper;

/**
 * Static access to the add-data limit check of the AddDataLimitService bean.
 */
public class AddDataLimitUtil {

    private static final String CACHE_KEY_PREFIX = "ADD_DATA_LIMIT_STATUS:";

    /**
     * The key under which the limit status of the tenant is cached.
     */
    public static String getCacheKey(String tenantKey) {
        // Example: tenant "t1" gives "ADD_DATA_LIMIT_STATUS:t1", and a null tenantKey gives
        // "ADD_DATA_LIMIT_STATUS:null".
        return CACHE_KEY_PREFIX + tenantKey;
    }

    public static StatusMsg check(String tenantKey) {
        // Fetches the bean on every call through ApplicationContextHelper and keeps nothing in a
        // static field.
        return ApplicationContextHelper.popBean(AddDataLimitService.class).checkAddDataLimitStatus(tenantKey);
    }

    /**
     * Throws when the tenant may add no more data.
     */
    public static void checkThrowExp(String tenantKey) {
        StatusMsg statusMsg = check(tenantKey);
        // Only an explicit FALSE blocks. A null StatusMsg, or a null or TRUE status, lets the add
        // go ahead.
        if (statusMsg != null && Boolean.FALSE.equals(statusMsg.getStatus())) {
            throw new AppException(statusMsg.getMsg());
        }
    }
}
