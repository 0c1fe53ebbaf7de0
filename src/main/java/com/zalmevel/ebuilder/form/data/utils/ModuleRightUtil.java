/*
 * Decides whether a user may see form data linked to another module. With associated authorization
 * the full getModuleDataRight overload asks the remote permission service using the field and
 * object ids. Otherwise the local PermissionExternalCheck is asked, but only when the object id
 * contains "_", or the object requires matter rights and the tenant's "rel_permission" main switch
 * is "1". getAgreeRight grants when agree records exist for the data and employee. Every check
 * defaults to false.
 */
package com.zalmevel.ebuilder.form.data.utils;

import com.zalmevel.common.mybatis.permission.external.PermissionExternal;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.service.impl.data.PermissionExternalCheck;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.matters.MatterMessageDao;
import com.zalmevel.ebuilder.form.rpc.PermissionExternalRPCService;
import com.zalmevel.ebuilder.form.rpc.RemoteConfigurationExtRPCService;
import com.zalmevel.teams.domain.configuration.ConfigExt;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class ModuleRightUtil {

    private static final Logger logger = LoggerFactory.getLogger(ModuleRightUtil.class);

    @Autowired
    private PermissionExternalCheck permissionExternalCheck;

    @Autowired
    private RemoteConfigurationExtRPCService remoteConfigurationExtService;

    @Autowired
    private MatterMessageDao matterMessageDao;

    @Autowired
    @Qualifier(value = "ebuilderform_PermissionExternal")
    private PermissionExternal permissionExternal;

    @Autowired
    private PermissionExternalRPCService permissionExternalRPCService;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    /**
     * 获取权限集成主开关
     */
    private boolean getMainSwitch(String tenantKey) {
        // Any failure fetching the config is logged and counts as the switch being off; only a
        // value of exactly "1" turns it on.
        ConfigExt configExt = null;
        try {
            configExt = remoteConfigurationExtService.getMainConfigExt("rel_permission", tenantKey);
        } catch (Exception e) {
            logger.error("error", e);
            logger.error(ExceptionUtils.getStackTrace(e), e);
        }

        // 权限集成是否开启
        if (configExt != null && Util.null2String(configExt.getConfigValue()).equals("1")) {
            return true;
        }
        return false;
    }

    /**
     * 判断权限是否集成成功
     */
    public boolean getModuleDataRight(boolean associatedAuthorization, String fieldId, Obj obj, String dataId, String objectId, String objectModule, String objectAppId, SimpleEmployee user) {
        if (associatedAuthorization) {
            Map<String, Object> param = new HashMap<>();
            param.put("associatedAuthorization", "1");
            param.put("fieldId", fieldId);
            param.put("modeDataId", objectId);
            param.put("tenantKey", user.getTenantKey());
            param.put("employeeId", user.getId());
            // An empty objectAppId is sent as a null app id; otherwise it is parsed to a long.
            Long appId = Util.isEmpty(objectAppId) ? null : Util.getLongValue(objectAppId);
            return permissionExternalRPCService.hasPermission(appId, param);
        } else {
            return getModuleDataRight(obj, dataId, objectId, objectModule, user);
        }
    }

    /**
     * 判断权限是否集成成功
     */
    @Deprecated
    public boolean getModuleDataRight(boolean associatedAuthorization, String fieldId, Obj obj, String dataId, String objectId, String objectModule, SimpleEmployee user) {
        // Forwards with a null objectAppId, so in the associated-authorization case the remote
        // check gets a null app id.
        return getModuleDataRight(associatedAuthorization, fieldId, obj, dataId, objectId, objectModule, null, user);
    }

    /**
     * 判断权限是否集成成功
     */
    public boolean getModuleDataRight(Obj obj, String dataId, String objectId, String objectModule, SimpleEmployee user) {
        // 初始化权限
        boolean hasPermission = false;

        // Both objectId and objectModule must be non-empty; otherwise false is returned with no
        // lookup.
        if (!Util.isEmpty(objectId) && !Util.isEmpty(objectModule)) {
            int matterRightPass = obj.getMatterRightPass();
            Long appId = obj.getAppId();

            // An objectId containing "_" goes straight to the check. Otherwise matterRightPass
            // must be 1, and only then is the remote switch fetched. For example "12_3" is checked
            // directly, while "123" needs matterRightPass 1 and the switch on.
            if (objectId.indexOf("_") > -1 || (matterRightPass == 1 && getMainSwitch(user.getTenantKey()))) {
                //判断当前人是否有权限
                Map<String, Object> otherParams = new HashMap<>();
                hasPermission = permissionExternalCheck.check(appId, objectModule, objectId, objectModule, dataId, "ebuilderform", otherParams);
                logger.info("===hasPermission=" + hasPermission);
            }
        }
        return hasPermission;
    }

    /**
     * 判断当前人是否有同意权限
     */
    public boolean getAgreeRight(String dataId, SimpleEmployee user) {
        boolean hasPermission = false;
        // A dataId that does not parse is looked up as -1; any count above zero grants the right.
        int agreeCount = matterMessageDao.getAgreeCount(Util.getLongValue(dataId, -1L), user.getEmployeeId(), user.getTenantKey());
        if (agreeCount > 0) {
            hasPermission = true;
        }
        return hasPermission;
    }
}
