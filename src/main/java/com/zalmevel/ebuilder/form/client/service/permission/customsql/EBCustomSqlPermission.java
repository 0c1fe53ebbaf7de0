/*
 * Serializable Lombok @Data holder for one custom SQL permission, with generated getters, setters,
 * equals, hashCode and toString over all fields. The desktop and mobile view and edit layout
 * fields choose which layout the entry uses, and layoutOrder gives its order.
 */
package com.zalmevel.ebuilder.form.client.service.permission.customsql;

import lombok.Data;

import java.io.Serializable;

/**
 * 自定义sql权限
 */
@Data
public class EBCustomSqlPermission implements Serializable {

    /**
     * Every field is a wrapper or String, so an unset value stays null and still counts in the
     * generated equals and hashCode.
     */
    private Long id;
    /**
     * 工作流/表单
     */
    private String belong;

    /**
     * 自定义sql表达式
     * @deprecated
     */
    @Deprecated
    private String customSql;
    private Long orgId;
    //查看类型
    private String rightType;
    /**
     * 文档权限：Y、N、null
     */
    private String fileRight;
    /**
     * 多布局下对应的自定义sql查看布局
     */
    private Long layoutId;
    /**
     * 多移动端布局下对应的自定义sql查看布局
     */
    private Long mobileLayoutId;
    /**
     * 自定义sql顺序
     */
    private Integer layoutOrder;
    /**
     * 多布局下对应的自定义sql编辑布局
     */
    private Long editLayoutId;
    /**
     * 多移动端布局下对应的自定义sql编辑布局
     */
    private Long mobileEditLayoutId;
    private Long refId;
    /**
     * @deprecated
     */
    @Deprecated
    private Integer canEdit;


}
