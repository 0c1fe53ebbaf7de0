/*
 * Wraps ClassifiedProtectionCommonService so that a failing data-security call does not propagate
 * to callers. Each method that calls the service catches any exception, logs it and returns a
 * fixed fallback. The fallbacks differ per method (a configured boolean, level 4, false, null, an
 * empty array), so callers must handle each shape. Only the per-form check reads local data,
 * through ObjDao.
 */
package com.zalmevel.ebuilder.form.datasecurity.classfication.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.zalmevel.datasecurity.entity.WeaDSFormOption;
import com.zalmevel.datasecurity.service.ClassifiedProtectionCommonService;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.classfication.service.EbuilderGradedProtectionService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EbuilderGradedProtectionServiceImpl implements EbuilderGradedProtectionService {


    private static final Logger log = LoggerFactory.getLogger(EbuilderGradedProtectionServiceImpl.class);

    @Autowired
    private ClassifiedProtectionCommonService classifiedProtectionCommonService;
    @Autowired
    private EbuilderConfiguration ebuilderConfiguration;
    @Autowired
    private ObjDao objDao;

    private static final int GRADED_PROTECTION_STATUS = 1;
    /**
     * Fallback resource level used when the service throws or returns null.
     */
    private static final Integer GRADED_PROTECTION_DEFAULT_LEVEL = 4;

    private static final String GRADED_PROTECTION_EXCEPTION_DESC = "Datasecurity Server Exception ==>{}";

    /**
     * 分类分级安全服务是否启用，包条件：数据安全服务启用、分类分级开关开启
     *
     * @param tenantKey
     * @return
     */
    @Override
    public boolean isOpenClassifiedProtection(String tenantKey) {
        try {
            return classifiedProtectionCommonService.isOpenClassifiedProtection(tenantKey);
        } catch (Exception e) {
            log.error(GRADED_PROTECTION_EXCEPTION_DESC, e);
            // On failure the result depends on configuration: only the exact text "false" for
            // skipEncryptError reports protection as on; "true", null or any other value reports
            // it as off.
            if ("false".equals(ebuilderConfiguration.getSkipEncryptError())) {
                return true;
            } else {
                return false;
            }
        }

    }

    /***
     * @param objId
     * @param tenantKey
     * @description: 判断表单是否开启分类分级
     * @return: boolean
     */
    @Override
    public boolean isOpenFormGradedProtection(Long objId, String tenantKey) {
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        // A missing form and a missing classification value both count as off; only a
        // classification of exactly 1 counts as on, so 0 or 2 return false.
        if (Util.isNotEmpty(obj) && Util.isNotEmpty(obj.getClassification())) {
            return obj.getClassification() == 1 ? true : false;
        } else {
            return false;
        }
    }

    /**
     * 获取默认资源等级
     *
     * @param user
     * @return
     */
    @Override
    public Integer getDefaultResClassificationLevel(SimpleEmployee user) {
        Integer resultResourceSecLevel = GRADED_PROTECTION_DEFAULT_LEVEL;
        try {
            resultResourceSecLevel = classifiedProtectionCommonService.getInitResourceSecretLevel(user.getTenantKey());
        } catch (Exception e) {
            // The first line logs only the message; the next passes the exception itself to the
            // logger.
            log.error(GRADED_PROTECTION_EXCEPTION_DESC, e.getMessage());
            log.error("getDefaultResourceSecLevel exception:{}", e);
        }
        // The service may also answer null without throwing, and both cases end at 4: a null reply
        // gives 4, while a reply of 2 stays 2.
        return resultResourceSecLevel == null ? GRADED_PROTECTION_DEFAULT_LEVEL : resultResourceSecLevel;
    }

    /**
     * 用户的资源等级是否高于创建应用设置的等级
     *
     * @param resLevel
     * @param user
     * @return
     */
    @Override
    public boolean checkUserResPermit(Integer resLevel, SimpleEmployee user) {
        try {
            return classifiedProtectionCommonService.hasResourceSeclevelRight(resLevel, user.getEmployeeId(),
                    user.getTenantKey());
        } catch (Exception e) {
            log.error(GRADED_PROTECTION_EXCEPTION_DESC, e.getMessage());
            log.error("checkUserResPermit exception:{}", e);
            // A service error denies the permission rather than granting it.
            return false;
        }
    }

    @Override
    public List<WeaDSFormOption> getResourceClassificationOption(Long employeeId, String tenantKey) {
        try {
            return classifiedProtectionCommonService.getResourceClassificationOption(employeeId,tenantKey);
        } catch (Exception e) {
            log.error(GRADED_PROTECTION_EXCEPTION_DESC, e.getMessage());
            log.error("getResourceClassificationOption exception:{}", e);
            // Unlike getResourceInfo, this fallback is null rather than an empty list, so callers
            // must null-check before iterating.
            return null;
        }
    }

    @Override
    public JSONArray getResourceInfo(Long employeeId, String tenantKey) {
        try {
            return classifiedProtectionCommonService.getResourceInfo(employeeId,tenantKey);
        } catch (Exception e) {
            log.error(GRADED_PROTECTION_EXCEPTION_DESC, e.getMessage());
            log.error("getResourceInfo exception:{}", e);
            // A fresh empty array on failure lets callers iterate without a null check.
            return new JSONArray();
        }
    }
}
