/*
 * Names the steps that can be switched to run async: title, mark and permission.
 */
package com.zalmevel.ebuilder.form.data.dto;

import java.io.Serializable;

public enum FormDataAsyncSwitch implements Serializable {

    // 生成标题
    title,
    // 生成标记
    mark,
    // 更新权限
    permission,
    ;

    /**
     * Matches the exact constant name, case included: "title" gives true, "Title", null or an
     * unknown name gives false.
     */
    public static boolean contains(String name) {
        for (FormDataAsyncSwitch formDataAsyncSwitch : values()) {
            if (formDataAsyncSwitch.name().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
