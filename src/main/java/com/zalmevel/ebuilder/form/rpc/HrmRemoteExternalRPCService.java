/*
 * Looks up a tenant's default external contact in HrmBaseCache and converts it to a
 * SimpleEmployee. If that fails, it falls back to a stub that carries only the given id and
 * tenant. It also tells whether an id denotes the default external contact by comparing it with
 * -1.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.cache.innerface.HrmBaseCache;
import com.zalmevel.common.hrm.entity.employee.HrmEmployee;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 外部联系人对应操作
 * </p>
 *
 */
@Service
public class HrmRemoteExternalRPCService {

    @Autowired
    private HrmBaseCache hrmBaseCache;
    private static final Logger log = LoggerFactory.getLogger(HrmRemoteExternalRPCService.class);

    /**
     * 获取默认外部联系人
     */
    public SimpleEmployee queryAndInitDefaultExternal(String tenantKey, Long optId) {
        SimpleEmployee defaultExternal = new SimpleEmployee();
        try {
            WeaResult weaResult = hrmBaseCache.getDefaultExternalEmployee(tenantKey, optId);
            // Only non-empty data is copied. BeanUtils copies the properties whose names and types
            // match between HrmEmployee and SimpleEmployee. A ClassCastException from unexpected
            // data is caught below like any other failure.
            if (Util.isNotEmpty(weaResult.getData())) {
                HrmEmployee hrmEmployee = (HrmEmployee) weaResult.getData();
                BeanUtils.copyProperties(hrmEmployee, defaultExternal);
                return defaultExternal;
            }
        } catch (Exception e) {
            log.error("queryAndInitDefaultExternal failed", e);
        }
        // Reached on empty data or on any exception. The result has id optId and the given
        // tenantKey, and fields copied before a failure stay set.
        defaultExternal.setId(optId);
        defaultExternal.setTenantKey(tenantKey);
        return defaultExternal;
    }

    /**
     * 判断联系人是否是默认外部联系人
     */
    public boolean isDefaultExternal(SimpleEmployee defaultExternal, Object idObj, String tenantKey) {
        // An id that converts to -1 returns true and one that converts to 42 returns false. An
        // empty idObj returns false without any conversion.
        if (Util.isNotEmpty(idObj)) {
            Long id = Util.getLongValue(idObj);
            return Util.equals(Long.valueOf(-1L),id);
        }
        return false;
    }


}
