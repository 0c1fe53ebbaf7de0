/*
 * A permission change message that names an object or list id and a permission configuration id,
 * on top of the shared operation type and employee.
 */
package com.zalmevel.ebuilder.form.client.entity.async.message;

import java.io.Serializable;

/**
* @Description: 权限变更同步消息
**/
public class EBFormRightSyncMessage extends EBFormBaseSyncMessage implements Serializable {

    //自建表维护:对象ID 自建列表维护:列表ID
    private String objId;

    //权限配置ID
    private String permissionConfigId;

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public String getPermissionConfigId() {
        return permissionConfigId;
    }

    public void setPermissionConfigId(String permissionConfigId) {
        this.permissionConfigId = permissionConfigId;
    }
}
