/*
 * Maps string codes to tree kinds, and falls back to DATASOURCE when the code is empty or unknown.
 */
package com.zalmevel.ebuilder.form.base.contants.treeenum;

import com.alibaba.druid.util.Utils;
import com.zalmevel.ebuilder.common.util.Util;

public enum TreeTypeEnum {
    DATASOURCE("1"),
    DEPT_HRM("2"),
    DEPT("3"),
    MY_UNDERLING("4"), // 我的下属
    MY_FOLLOW("5"), // 我的关注
    ROOT("root"), SELECT("select");


    private String type;

    TreeTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The loop keeps going after a hit and keeps the last constant whose type equals the input by
     * Utils.equals. For example, "4" yields MY_UNDERLING, while empty input returns DATASOURCE
     * before the loop runs.
     */
    public static TreeTypeEnum getTreeTypeEnum(String type) {
        TreeTypeEnum result = DATASOURCE;
        if (Util.isEmpty(type)) {
            return result;
        }
        for (TreeTypeEnum actionType : TreeTypeEnum.values()) {
            if (Utils.equals(actionType.getType(), type)) {
                result = actionType;
            }
        }
        return result;
    }

}
