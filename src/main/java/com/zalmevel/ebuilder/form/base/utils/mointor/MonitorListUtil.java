/*
 * Builds the SQL condition text for a monitor view from the data condition stored on a permission.
 * The permission id comes from the "monitorPermissionId" entry of params. The permission is loaded
 * for the user, and its JSON condition is parsed into a map. That map is handed to the
 * physical-table converter or to the general converter with the "ebdf_data." prefix.
 */
package com.zalmevel.ebuilder.form.base.utils.mointor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.right.ConditionUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.permission.po.PermissionPO;
import com.zalmevel.ebuilder.form.core.service.permission.PermissionBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MonitorListUtil {
    @Resource
    private PermissionBaseService permissionBaseService;
    @Autowired
    private PhysicalTableConditionUtil physicalTableConditionUtil;
    @Autowired
    private ConditionUtil conditionUtil;

    /**
     * 获取相应监控权限sql
     */
    public String getMonitorRightCondition (Map<String, Object> params, Long objId,boolean isPhysical,SimpleEmployee user){
        Long permissionId = Util.getLongValue (params.get ("monitorPermissionId"));
        // A negative id skips the permission lookup and yields an empty string.
        if (permissionId < 0L) {
            return "";
        }
        PermissionPO permissionPO = permissionBaseService.getPermission (permissionId, user);
        String sqlWhere = "";
        // A missing permission or empty condition data also yields an empty string.
        if (permissionPO != null && !Util.isEmpty (permissionPO.getConditionData ())) {
            String dataCondition = permissionPO.getConditionData ();
            // The condition data must parse as a JSON object, because Gson maps it to Map<String,
            // Object>.
            if (isPhysical) {
                dataCondition = physicalTableConditionUtil.getConditionSqlWithTempData (Util.null2String (objId),
                        new Gson ().<Map<String, Object>>fromJson (dataCondition,
                                new TypeToken<Map<String, Object>>() {}.getType ()), user, params);
            } else {
                // user must be non-null here, since its tenant key is read. The "ebdf_data."
                // prefix is passed along with it.
                dataCondition = conditionUtil.getConditionSqlWithTempData (Util.null2String (objId),
                        new Gson ().<Map<String, Object>>fromJson (dataCondition,
                                new TypeToken<Map<String, Object>>() {}.getType ()), user.getTenantKey (), "ebdf_data.",params);
            }
            sqlWhere = dataCondition;
        }
        return sqlWhere;
    }
}
