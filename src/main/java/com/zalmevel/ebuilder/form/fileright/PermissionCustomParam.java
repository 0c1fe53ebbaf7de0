/*
 * Holds the custom parameters of one file permission request as a serializable bean, with Lombok
 * generating its accessors, equality and both constructors.
 */
package com.zalmevel.ebuilder.form.fileright;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PermissionCustomParam implements Serializable {
    private FunctionTypeEnum function;//功能 newPage：新建布局打开 assoAuth：关联授权打开
    /**
     * When this is empty, the assoAuth step uses the context's reference id instead.
     */
    private String dataId;
    private String fieldId;
    private String objId;
    private String formId;
    private String externalShareId;
    private String isExtDist;//是否外部分发
    private String authId;
    private String isExtShare;
    private String distributeId;
    /**
     * The newPage and assoAuth steps check this token together with an object or data id and the
     * current employee id.
     */
    private String secretKey;//验证自定义参数
    private String appId;
    private String newDataId;
    private String test;//测试token
    //租户标识
    private String tenantKey;
}
