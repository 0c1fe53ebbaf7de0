/*
 * Turns each resource-share request into one id string drawn from its arguments. Every add and
 * delete share method returns mainActionId through Util.null2String, so the resource ids, user,
 * department, company, group, role, post ids and the level bounds never affect the result. The
 * four methods from filerResourceAuth onward instead read the "formId" entry of otherParams. For
 * those, otherParams must not be null, or the get call throws a NullPointerException. None of the
 * methods keeps state, so calls can come in any order.
 */
package com.zalmevel.ebuilder.parameterassist.common.mybatis.permission.transfer.service;

import com.zalmevel.common.mybatis.permission.model.PermissionShareBean;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.EntityType;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

public class ResourceShareService {
    /**
     * The per-user sub-action maps and the resource ids are not read. Only mainActionId shapes the
     * result, and a null mainActionId goes straight to Util.null2String.
     */
    public static String addUserShareForMainSub(Long mainActionId, List<Map<Long, Long>> userSubActionIdMap, List<Long> resourceIds, Integer shareLevel, EntityType module, Map<String, Object> otherParams, SimpleEmployee employee){
        return Util.null2String(mainActionId);
    }

    /**
     * minLevel and maxLevel are not checked against each other or against shareLevel, so an
     * inverted range gives the same result as a valid one.
     */
    public static String addAllShareForMainSub(Long mainActionId, List<Long> resourceIds, Integer shareLevel, Integer minLevel, Integer maxLevel, EntityType module, Map<String, Object> otherParams, SimpleEmployee employee){
        return Util.null2String(mainActionId);
    }

    /**
     * Deleting shares returns the same string as adding them for the same mainActionId, because
     * the sub-action ids are not read.
     */
    public static String delShareForMainSub(Long mainActionId, List<Long> subActionIds, EntityType module, Map<String, Object> otherParams, SimpleEmployee employee){
        return Util.null2String(mainActionId);
    }

    /**
     * In this overload and the five after it, mainActionId comes after the module argument rather
     * than first. The result is still only that id.
     */
    public static String addUserShare(List<Long> resourceIds, List<Long> userIds, Integer shareLevel, EntityType module, Long mainActionId, Map<String, Object> otherParams, SimpleEmployee employee){
        return Util.null2String(mainActionId);
    }

    /**
     * The hasSub and hasStaff flags and the level bounds do not change the result. Two calls with
     * the same mainActionId return equal strings.
     */
    public static String addDeptShare(List<Long> resourceIds, List<Long> deptIds, Integer shareLevel, Boolean hasSub, Boolean hasStaff, Integer minLevel, Integer maxLevel, EntityType module, Long mainActionId, Map<String, Object> otherParams, SimpleEmployee employee){
        return Util.null2String(mainActionId);
    }

    public static String addCompShare(List<Long> resourceIds, List<Long> compIds, Integer shareLevel, Boolean hasSub, Boolean hasStaff, Integer minLevel, Integer maxLevel, EntityType module, Long mainActionId, Map<String, Object> otherParams, SimpleEmployee employee){
        return Util.null2String(mainActionId);
    }

    public static String addGroupShare(List<Long> resourceIds, List<Long> groupIds, Integer shareLevel, EntityType module, Long mainActionId, Map<String, Object> otherParams, SimpleEmployee employee){
        return Util.null2String(mainActionId);
    }

    /**
     * roleLevel and shareLevel are both ignored, as are the role ids.
     */
    public static String addRoleShare(List<Long> resourceIds, List<Long> roleIds, Integer roleLevel, Integer shareLevel, Integer minLevel, Integer maxLevel, EntityType module, Long mainActionId, Map<String, Object> otherParams, SimpleEmployee employee){
        return Util.null2String(mainActionId);
    }

    /**
     * targetObjIds and postLevel are not read. Only mainActionId reaches the result.
     */
    public static String addPositionShare(List<Long> resourceIds, List<Long> postIds, Integer postLevel, List<Long> targetObjIds, Integer shareLevel, Boolean hasStaff, EntityType module, Long mainActionId, Map<String, Object> otherParams, SimpleEmployee employee){
        return Util.null2String(mainActionId);
    }

    public static String addAllShare(List<Long> resourceIds, Integer shareLevel, Integer minLevel, Integer maxLevel, EntityType module, Long mainActionId, Map<String, Object> otherParams, SimpleEmployee employee){
        return Util.null2String(mainActionId);
    }

    public static String addAllExternalShare(List<Long> resourceIds, Integer shareLevel, EntityType module, Long mainActionId, Map<String, Object> otherParams, SimpleEmployee employee){
        return Util.null2String(mainActionId);
    }

    /**
     * The resource ids and the employee are not consulted. The result is the "formId" entry of
     * otherParams, and a missing key gives the same result as a null value.
     */
    public static String filerResourceAuth(List<Long> resourceIds, EntityType module, Map<String, Object> otherParams, SimpleEmployee employee){
        return Util.null2String(otherParams.get("formId"));
    }

    public static String getPermissionBean(String tenantKey, Map<String, Object> otherParams){
        return Util.null2String(otherParams.get("formId"));
    }

    /**
     * shareLevel does not affect the result. Only otherParams' "formId" is read.
     */
    public static String getPermissionType(Integer shareLevel, Map<String, Object> otherParams){
        return Util.null2String(otherParams.get("formId"));
    }

    /**
     * The permission bean list is not traversed, so a null or empty list gives the same result as
     * a full one.
     */
    public static String extendPermissionBeans(List<PermissionShareBean> permissionShareBeans, SimpleEmployee employee, Map<String, Object> otherParams){
        return Util.null2String(otherParams.get("formId"));
    }
}
