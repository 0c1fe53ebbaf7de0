package com.zalmevel.ebuilder.designer.api.rest.enums;

/**
 * Operation names the four CRUD kinds of change; declaration order fixes each constant's ordinal,
 * so reordering changes any stored or compared ordinal.
 */
public enum Operation {

    CREATE,//创建

    RETRIEVE,//查询

    UPDATE,//更新

    DELETE//删除
}
