package com.zalmevel.ebuilder.form.common.utils;

import com.zalmevel.ebuilder.form.common.utils.button.ButtonKeyEnum;

/**
 * Names shown in permission and menu lists: permission levels, member kinds, system buttons.
 */
public class LanguageUtil {

    /**
     * The name of a right level (0 create, 1 view, 2 edit, 3 full control, 5-7 the same on archived rows, 8 export,
     * 9 import: the codes of DataPermissionTypeEnum); other levels show as their number.
     */
    public static String transLanguageRightType(Integer right, String importType, String tenantKey, int languageId) {
        if (right == null) {
            return "";
        }
        switch (right) {
            case 0:
                return "新建";
            case 1:
            case 5:
                return "查看";
            case 2:
            case 6:
                return "编辑";
            case 3:
            case 7:
                return "完全控制";
            case 8:
                return "导出";
            case 9:
                return "导入";
            default:
                return String.valueOf(right);
        }
    }

    /**
     * The name of a system button (by key); other buttons keep their own name.
     */
    public static String transLanguageBtnName(String buttonKey, String buttonName, String tenantKey, int languageId) {
        ButtonKeyEnum key = ButtonKeyEnum.getValue(buttonKey);
        return key == null ? buttonName : key.getDesc();
    }

    /**
     * The name of a kind of member (user, department, ...).
     */
    public static String transLanguageOrgType(OrgType orgType, String tenantKey, int languageId) {
        if (orgType == null) {
            return "";
        }
        switch (orgType) {
            case all:
                return "所有人";
            case company:
                return "分部";
            case department:
                return "部门";
            case employee:
                return "人员";
            case external:
            case externalAll:
                return "外部人员";
            case grade:
                return "职级";
            case group:
                return "群组";
            case post:
                return "岗位";
            case role:
                return "角色";
            case partTime:
                return "兼职";
            default:
                return orgType.name();
        }
    }

    /**
     * The name of a button's kind: system (1) or custom.
     */
    public static String transLanguageButtonTypeSpan(Object system, String tenantKey, int languageId) {
        return system != null && "1".equals(String.valueOf(system)) ? "系统按钮" : "自定义按钮";
    }
}
