/*
 * Lists the address-book import type strings and checks, ignoring case, whether a given string is
 * one of them; notContains is the exact negation of contains.
 */
package com.zalmevel.ebuilder.common.installer.common.enmus;

import java.util.Arrays;

/**
 * 通讯录相关ietype.
 */
public enum HrmIeTypeEnum {
    /** 通讯录人员 */
    HRM("hrm"),
    /** 通讯录部门 */
    ORG_DEPARTMENT("ORG_DEPARTMENT"),
    /** 通讯录岗位 */
    ORG_POSITION("ORG_POSITION"),
    /** 手机端人员岗位数据 */
    HRM_M("hrm-m"),
    /** 通讯录人员 */
    ORG_EMPLOYEE("ORG_EMPLOYEE"),
    /** 授权角色 */
    AUTH_ROLE("AUTH_ROLE"),
    /** 通讯录分部 */
    ORG_SUB_COMPANY("ORG_SUBCOMPANY"),
    /** 职级 */
    ORG_GRADE("ORG_GRADE"),

    ;

    private String ietype;

    HrmIeTypeEnum(String ietype) {
        this.ietype = ietype;
    }

    public String getIetype() {
        return ietype;
    }

    /**
     * Changes the shared constant, so later contains and notContains calls see the new value.
     */
    public void setIetype(String ietype) {
        this.ietype = ietype;
    }

    /**
     * 包含
     *
     * @param ietype ietype
     * @return boolean
     */
    public static boolean contains(String ietype) {
        // Matches the stored strings, not constant names, so ORG_SUBCOMPANY is found but
        // ORG_SUB_COMPANY is not. A null argument gives false.
        return Arrays.stream(HrmIeTypeEnum.values()).map(HrmIeTypeEnum::getIetype).anyMatch(x -> x.equalsIgnoreCase(ietype));
    }

    /**
     * 不包含
     *
     * @param ietype ietype
     * @return boolean
     */
    public static boolean notContains(String ietype) {
        return Arrays.stream(HrmIeTypeEnum.values()).map(HrmIeTypeEnum::getIetype).noneMatch(x -> x.equalsIgnoreCase(ietype));
    }
}
