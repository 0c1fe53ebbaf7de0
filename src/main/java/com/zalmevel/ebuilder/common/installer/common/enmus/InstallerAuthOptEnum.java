/*
 * Names two permission-handling strategies, clearing all or replacing organizations, and checks a
 * raw strategy string against one of them.
 */
package com.zalmevel.ebuilder.common.installer.common.enmus;

import org.apache.commons.lang3.StringUtils;

/**
 * 权限处理策略.
 */
public enum InstallerAuthOptEnum {
    /**
     * 清空所有的权限
     */
    CLEAR_ALL("clearAll"),
    /**
     * 权限中组织替换
     */
    ORG_REPLACE("orgReplace");

    /**
     * 权限处理策略
     */
    private String authOpt;

    InstallerAuthOptEnum(String authOpt) {
        this.authOpt = authOpt;
    }

    public String getAuthOpt() {
        return authOpt;
    }

    /**
     * Case-sensitive: clearAll matches CLEAR_ALL, but clearall and null do not.
     */
    public static boolean authOptMatch(String authOpt, InstallerAuthOptEnum authOptEnum) {
        return StringUtils.equals(authOpt, authOptEnum.getAuthOpt());
    }

}
