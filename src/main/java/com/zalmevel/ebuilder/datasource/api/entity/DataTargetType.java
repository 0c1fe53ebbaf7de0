package com.zalmevel.ebuilder.datasource.api.entity;

import java.io.Serializable;

/**
 * Codes are the external form of each type. getInstance needs them unique, so a new constant must
 * not reuse an existing code.
 */
public enum DataTargetType implements Serializable {

    //人员类辅助类型
    USER(1),
    //外部人员
    EXTERNAL(110),

    //部门类辅助类型
    DEPT(2),
    //其他分级部门
    DEPT_OTHER(2001),
    //其他分级部门下级（递归）
    DEPT_OTHER_LEVEL(2002),
    //主部门下级
    DEPT_CHILD_LEVEL(3),
    //主部门其他分级层级下级部门
    DEPT_CHILD_OTHER(3001),
    //主部门其他分级下级部门(递归)
    DEPT_CHILD_OTHER_LEVEL(3011),

    //分部类辅助类型

    SUBCOMPANY(5),
    //分部其他级别下级部门
    SUB_DEPT_OTHER_LEVEL(501),
    //分部其他级别下级各级部门
    SUB_DEPT_OTHER_CHILD_LEVEL(502),
    //分部下级（递归)
    SUB_DEPT_CHILD_LEVEL(6),

    //岗位辅助类型
    POSITION(12),
    //岗位 主部门下级(递归)
    POSITION_DEPT_LEVEL(12001),
    //岗位 主部门某级部门
    POSITION_DEPT_OTHER(12111),
    //岗位 主部门某级部门下级（递归)
    POSITION_DEPT_OTHER_LEVEL(12112),
    //岗位 分部下级部门
    POSITION_SUB_DEPT(13),
    //岗位 分部下级部门(递归)
    POSITION_SUB_DEPT_LEVEL(13001),
    //岗位 分部某级部门下级（递归)
    POSITION_SUB_DEPT_OTHER_LEVEL(13110),
    //岗位 分部的所在分部某级部门
    POSITION_TOP_DEPT(1311),
    //岗位 分部的所在分部某级部门下级(递归)
    POSITION_TOP_DEPT_LEVEL(1312),
    //岗位 分部的所在分部某级部门(递归)
    POSITION_TOP_DEPT_OTHER(13111),
    //岗位 分部的所在分部某级部门下级(递归)
    POSITION_TOP_DEPT_OTHER_LEVEL(13112),

    //组类辅助类型
    GROUP_LEVEL(14),
    //组内其他组
    GROUP(1411),

    //角色辅助类型
    ROLE(10),

    //全员  系统角色
    ALL(11),

    //全员  系统角色  仅外部人员
    EXTERNALALL(1101),

    //本人
    SELF(17);

    /**
     * Codes are not ordered or grouped numerically, e.g. POSITION_TOP_DEPT is 1311 while
     * POSITION_SUB_DEPT_OTHER_LEVEL is 13110. Do not infer a category from a numeric range.
     */
    private int code;

    DataTargetType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Linear scan that returns null for an unknown code. Callers must treat null as "no such
     * target type".
     */
    public static DataTargetType getInstance(int code) {
        DataTargetType[] values = DataTargetType.values();
        for (DataTargetType value : values) {
            if (value.getCode() == code) {
                return value;
            }
        }
        return null;
    }

}
