/*
 * Decides whether a tenant may create physical tables and turns a refusal into an exception.
 * Private deployments always pass. Otherwise the tenant key, or the word "allteams", must occur in
 * the configured tenant-key string, compared case-insensitively. checkAndThrowException logs the
 * refusal message and throws AppException.
 */
package com.zalmevel.ebuilder.form.base.ebform.blc.obj;

import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.common.exception.AppException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class EbFormAddPhysicalTableCheckComponent {

    private static final Logger log = LoggerFactory.getLogger(EbFormAddPhysicalTableCheckComponent.class);

    @Autowired
    private EbuilderConfiguration ebuilderConfiguration;

    @Value("${weaver.deploy}")
    private String deploy;

    public boolean checkByTenantKey(String tenantKey) {
        //目前:private:默认都可以建表
        if ("private".equals(deploy)) {
            return true;
        }
        // This is a substring test, not a list lookup. For example, a configured value of "t1,t2"
        // admits tenant "t1", and it also admits "t" or "1".
        if (!ebuilderConfiguration.getTenantkeys().toLowerCase().contains(tenantKey.toLowerCase()) && !ebuilderConfiguration.getTenantkeys().toLowerCase().contains("allteams".toLowerCase())) {
            return false;
        }
        return true;
    }

    public String getErrorMsg(String tenantKey) {
        return "current tenantKey:" + tenantKey + " can`t create physical table!";
    }

    public void checkAndThrowException(String tenantKey) {
        if (!checkByTenantKey(tenantKey)) {
            log.info(getErrorMsg(tenantKey));
            throw new AppException(getErrorMsg(tenantKey));
        }
    }
}
