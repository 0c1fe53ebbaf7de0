/*
 * Maps each permission or file-right request to a single id string taken from its input, and never
 * evaluates a permission. Bean-based methods return the bean's target id, and hasPermission
 * returns the map's "objectId" entry. All four checkFileRight overloads delegate to checkRefId, so
 * only refId affects their result. checkDocRight returns a fixed number for every input.
 */
package com.zalmevel.ebuilder.parameterassist.common.mybatis.permission.external;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.common.mybatis.permission.model.PermissionShareBean;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class PermissionExternal {
    /**
     * A null bean throws a NullPointerException here, because this overload has no catch.
     */
    public static String addPermission(PermissionShareBean permissionShareBean){
        return StringUtils.toString(permissionShareBean.getTargetId());
    }

    public static String addPermission(List<PermissionShareBean> permissionShareBeans){
        try{
            // A null list, or a null element in it, makes this throw a NullPointerException, and
            // the catch turns that into a null result. An empty list joins to "". Otherwise the
            // target ids are joined with commas in list order.
            return permissionShareBeans.stream().map(permissionShareBean -> StringUtils.toString(permissionShareBean.getTargetId())).collect(Collectors.joining(","));
        }catch (NullPointerException | ArrayIndexOutOfBoundsException exception){
            return null;
        }
    }

    public static String deletePermission(PermissionShareBean permissionShareBean){
        return StringUtils.toString(permissionShareBean.getTargetId());
    }

    public static String findPermission(PermissionShareBean permissionShareBean){
        return StringUtils.toString(permissionShareBean.getTargetId());
    }

    /**
     * Only the bean's target id is used, so every page gives the same result.
     */
    public static String findPermissionByPage(Page<PermissionShareBean> page, PermissionShareBean permissionShareBean){
        return StringUtils.toString(permissionShareBean.getTargetId());
    }

    /**
     * The id comes from the "objectId" key, so a map without that key yields whatever
     * StringUtils.toString makes of null.
     */
    public static String hasPermission(Map<String, Object> param){
        return StringUtils.toString(param.get("objectId"));
    }

    /**
     * File ids, employee, tenant and the other parameters do not reach checkRefId, so calls that
     * differ only in those give the same string.
     */
    public static String checkFileRight(Long fileId, Long refId, Long currentEmployeeId, Map<String, Object> otherParam){
        return checkRefId(refId);
    }

    public static String checkFileRight(Long fileId, Long refId, Long currentEmployeeId, String tenantKey, Map<String, Object> otherParam){
        return checkRefId(refId);
    }

    public static String checkFileRight(List<Long> fileIds, Long refId, Long currentEmployeeId, Map<String, Object> otherParam){
        return checkRefId(refId);
    }

    public static String checkFileRight(List<Long> fileIds, Long refId, Long currentEmployeeId, String tenantKey, Map<String, Object> otherParam){
        return checkRefId(refId);
    }

    /**
     * Returns the same fixed number as checkRefId's fallback, but with no refId to try first.
     */
    public static String checkDocRight(Long docId, Long currentEmployeeId, Map<String, Object> otherParam){
        return String.valueOf(10000000000000000L);
    }

    // Falls back to a fixed id when no refId is given
    private static String checkRefId(Long refId){
        String id = StringUtils.toString(refId);
        // Util.isEmpty decides when the fallback applies, so any refId string it treats as empty
        // is replaced.
        if(Util.isEmpty(id)){
            id = StringUtils.toString(10000000000000000L);
        }
        return id;
    }
}
