package com.zalmevel.ebuilder.common.installer.conflict.bean;

import java.util.List;

import lombok.Data;

/**
 * 功能主键字段配置
 */
@Data
public class FunPkFieldConfig {

    /**
     * 关联类型
     */
    private Integer relationType;

    /**
     * 外键字段名
     */
    private String fkField;

    /**
     * 关联字段名
     */
    private String relationField;

    /**
     * 下级字段配置
     */
    private List<FunPkFieldConfig> child;

}
