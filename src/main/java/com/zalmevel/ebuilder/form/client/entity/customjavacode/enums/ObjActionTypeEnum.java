package com.zalmevel.ebuilder.form.client.entity.customjavacode.enums;

/**
 * How a form action of custom code is called.
 */
public enum ObjActionTypeEnum {
    /**
     * The only constant; name() and valueOf use exactly "dubbo".
     */
    dubbo;
}
