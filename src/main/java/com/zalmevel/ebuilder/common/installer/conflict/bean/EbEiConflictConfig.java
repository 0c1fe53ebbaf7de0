/*
 * Holds one conflict-function configuration: the table that stores its conflict data, the
 * function's type, parent type, icon, label, SQL content and descriptions, the fields that
 * conflict or link to detail records, display and merge options, and three groups of field-display
 * settings. Instances carry data only and have no behavior of their own beyond what Lombok
 * generates.
 */
package com.zalmevel.ebuilder.common.installer.conflict.bean;

import lombok.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field, including the
 * three package-private lists. The lists start as empty ArrayLists, so a new instance returns
 * non-null lists unless a setter replaces them with null.
 */
@Data
public class EbEiConflictConfig implements Serializable {
    /**
     * A fixed value stops Java serialization from deriving one from the class shape. Changing it
     * makes previously serialized instances fail to deserialize. Serializing the lists also
     * requires their ConflictFieldShowConfig elements to be serializable.
     */
    private static final long serialVersionUID = -439611486570334573L;

    /**
     * id
     */
    private Long id;
    /**
     * 创建时间
     */
    private Date createTime;
    /**
     * 更新时间
     */
    private Date updateTime;
    /**
     * 创建人
     */
    private Long creator;
    /**
     * 逻辑删除标志
     */
    private Integer deleteType;
    /**
     * 租户key
     */
    private String tenantKey;
    /**
     * 冲突数据存储表名称
     */
    private String relationTable;
    /**
     * 是否为多余表 若为多余表则不生成查询数据（如新增冲突扩展字段表，新增其他表） 此时严格按照约定的模板表映射命名进行扫描关联
     */
    private Integer excessTable;
    /**
     * 模块英文名称
     */
    private String moduleName;
    /**
     * 功能类型 冲突类型（为了创建功能的时候区分，也就是字段：assoictionId） 例如‘CRM_XCSJ’
     */
    private String funType;
    /**
     * 功能父类型（也就是assoictionPType） 根据前端需要传 数字
     */
    private String funPType;
    /**
     * 功能图标
     */
    private String funIcon;
    /**
     * 功能名称
     */
    private String funLabel;
    /**
     * 功能内容sql
     */
    private String funContent;
    /**
     * 功能简单描述
     */
    private String funSimpleDes;
    /**
     * 功能描述标签 可用逗号隔开
     */
    private String funDesLabel;
    /**
     * 发生冲突的字段，适用于多表关联时 功能根据冲突字段采用前端渲染也可以后端覆盖功能描述 子表关联为此字段多个以逗号做分割
     */
    private String conflictField;
    /**
     * 功能关联字段 有可能是子表也有可能是关联 主要用来跳转详情的时候标识关联表的id
     */
    private String funFkField;
    /**
     * 当关联字段为子表关联时需要标识对应子表的表名称
     */
    private String funTableLink;
    /**
     * 自定义处理下冲突标签的功能，比如说调拨单里的调拨方向，具体处理逻辑再具体的类中写 默认空不需要
     */
    private Integer cusHandle;
    /**
     * 自身递归功能，标识自身关联的字段名称
     */
    private String funSelfRecursion;
    /**
     * 合并冲突字段的处理规则（如需合并）
     */
    private String conflictFieldRule;
    /**
     * 是否主表是需要合并的，处理不同列表数据过长不好合并的情况 0/1
     */
    private Integer showMerge;
    /**
     * 子表的展示模式 0：单列，1：多列，2：表格模式
     */
    private Integer subShowType;
    /**
     * 功能展示排序
     */
    private Integer showOrder;
    /**
     * 展示字段分组
     */
    List<ConflictFieldShowConfig> fieldShowConfigList = new ArrayList<>();
    /**
     * 功能名称展示字段 手动配置字段，手动配置拼接规则
     */
    List<ConflictFieldShowConfig> funNameShowConfigs=new ArrayList<>();
    /**
     * 功能描述展示字段
     */
    List<ConflictFieldShowConfig> funNameDescShowConfigs=new ArrayList<>();
}
