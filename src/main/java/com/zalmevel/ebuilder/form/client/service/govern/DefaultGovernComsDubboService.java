/*
 * Implements GovernComsDubboService with fixed results whatever the arguments: saveInterface
 * returns false and the other five methods return null.
 */
package com.zalmevel.ebuilder.form.client.service.govern;

import java.util.Map;

/**
 * 组织架构信息同步服务
 *
 */
public class DefaultGovernComsDubboService implements GovernComsDubboService {
    @Override
    public Map<String, Object> syncOrg(Map<String, Object> param) {
        return null;
    }

    @Override
    public Long getFormIdById(Long obj_id, String tenantKey) {
        return null;
    }

    /**
     * The false result does not depend on the data passed in, so a caller that treats it as a
     * save-failure flag sees every call fail.
     */
    @Override
    public boolean saveInterface(Map<String, Object> data) {
        return false;
    }

    @Override
    public Map<String, Object> getModelEssayClassify(Map<String, Object> params) {
        return null;
    }

    @Override
    public Map<String, Object> getGovernModelEssays(Map<String, Object> params) {
        return null;
    }

    @Override
    public Map<String, Object> operateGovernUnitUserRelation(Map<String, Object> params) {
        return null;
    }

}
