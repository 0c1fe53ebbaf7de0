/*
 * Helpers for importing form objects: marking forms of third-party apps, finding a field's new id,
 * and making a form name unique. getNewFieldId searches the form_field, panel_field and
 * complex_field maps of idMap in that order. getNewFormName asks the remote data service whether a
 * candidate name is taken and steps a numeric suffix until a name is free.
 */
package com.zalmevel.ebuilder.form.installer;

import com.zalmevel.ebuilder.form.client.entity.obj.FormCreateWay;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.EbuilderDataRemoteRPCService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbCommonHandleObjField {
    private static final Logger logger = LoggerFactory.getLogger(EbCommonHandleObjField.class);
    @Autowired
    private EbuilderDataRemoteRPCService ebuilderDataRemoteService;

    public void handle(String tenantKey, String name,
                       Map<String, Object> map,
                       Map<String,Object> app,
                       Map<String, Map<Object, Object>> idMap,
                       String importType, Boolean isUpdate) {

        String appType = Util.null2String(app.get("app_type"));
        // map is changed only when app_type matches 2, and then form_create_way is set to the
        // third-party import value.
        if(Util.equals(appType, Integer.valueOf(2))){
            map.put("form_create_way", FormCreateWay.thirdPartyImportCreate);//第三方应用创建方式导入创建
        }

    }

    /*获取字段新的id存库id*/
    public Long getNewFieldId(Map<String, Map<Object, Object>> idMap, Long fieldId) {
        Map<Object, Object> fieldMap = Util.null2Map(idMap.get("form_field"));
        // The first map that contains the key wins; containsKey matches only keys equal to the
        // Long fieldId, so they must be Long.
        if (fieldMap != null && fieldMap.containsKey(fieldId)) {
            return Util.getLongValue(fieldMap.get(fieldId));
        } else {
            fieldMap = Util.null2Map(idMap.get("panel_field"));
            if (fieldMap != null && fieldMap.containsKey(fieldId)) {
                return Util.getLongValue(fieldMap.get(fieldId));
            } else {
                fieldMap = Util.null2Map(idMap.get("complex_field"));
                if (fieldMap != null && fieldMap.containsKey(fieldId)) {
                    return Util.getLongValue(fieldMap.get(fieldId));
                } else {
                    // Unmapped ids come back unchanged, so a caller cannot tell a miss from an id
                    // that maps to itself.
                    return fieldId;
                }
            }
        }
    }

    /**
     * @deprecated 请使用带appId的方法
     */
    @Deprecated
    public String getNewFormName(String name, String tenantKey, Integer step){ return null;}

    /*重复表单名称处理*/
    public String getNewFormName(Long appId,String name, String tenantKey,Integer step){return getNewFormName(appId,name,tenantKey,step,null);}

    /**
     * @deprecated 请使用带appId的方法
     */
    @Deprecated
    public String getNewFormName(String name, String tenantKey, Integer step,Long excludeId){return null;}

    /*重复表单名称处理*/
    public String getNewFormName(Long appId,String name, String tenantKey, Integer step,Long excludeId) {
        // The step is appended directly to the name: Orders with step 1 tries Orders1, and if that
        // exists it tries Orders2, and so on until checkObExists reports false; excludeId is
        // passed unchanged to every check.
        String newName = name + step;
        boolean b = ebuilderDataRemoteService.checkObExists(tenantKey, excludeId,appId, newName);
        if (b) {
            newName = getNewFormName(appId,name, tenantKey, (++step),excludeId);
        }
        return newName;
    }
}
