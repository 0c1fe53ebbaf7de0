package com.zalmevel.ebuilder.form.fileright;

/**
 * Function names a request can carry to select its permission path.
 */
public enum FunctionTypeEnum {
    // 系统
    system,
    // WPS设计器
    wpsDesign,
    // WPS编辑
    wpsEdit,
    // WPS添加
    wpsAdd,
    // vForm组件
    vForm,
    // 密钥
    secretKey,
    // 新建页面
    newPage,
    // 关联授权
    assoAuth,
    // 档案
    archives,
    // 监控
    monitor
    ;

}
