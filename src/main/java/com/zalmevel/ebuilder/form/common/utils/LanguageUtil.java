package com.zalmevel.ebuilder.form.common.utils;

/**
 * Names of permission levels shown in permission lists.
 */
public class LanguageUtil {

    /**
     * The name of a right level (1 view, 2 edit, 3 full control, 5 create, 6 export); other levels show as
     * their number.
     */
    public static String transLanguageRightType(Integer right, String importType, String tenantKey, int languageId) {
        if (right == null) {
            return "";
        }
        switch (right) {
            case 1:
                return "查看";
            case 2:
                return "编辑";
            case 3:
                return "完全控制";
            case 5:
                return "新建";
            case 6:
                return "导出";
            default:
                return String.valueOf(right);
        }
    }
}
