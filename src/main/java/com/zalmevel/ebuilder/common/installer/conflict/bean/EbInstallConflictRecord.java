/*
 * Serializable Lombok @Data bean for one install conflict: it keeps the raw source and target data
 * alongside string forms for display, plus temporary ID, parent ID and type fields. Java
 * serialization also needs the objects in conflictSource, conflictTarget and the config list to be
 * serializable.
 */
package com.zalmevel.ebuilder.common.installer.conflict.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 冲突记录
 */
@Data
public class EbInstallConflictRecord implements Serializable {

    /**
     * Fixed stream version ID; changing it makes records serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = -1721311553605339197L;

    /**
     * 临时ID
     */
    private Long tmpId;

    /**
     * 临时父ID
     */
    private Long tmpPId;

    /**
     * 临时数据类型
     */
    private String tmpFunType;

    /**
     * 功能图标
     */
    private String funIcon;

    /**
     * 功能显示名称
     */
    private String funLabel;

    /**
     * 功能名称
     */
    private String funName;

    /**
     * 功能明细显示名称
     */
    private String funDetailLabel;

    /**
     * 功能明细名称
     */
    private String funDetailName;

    /**
     * 冲突类型
     */
    private String conflictType;

    /**
     * 冲突数据（源）
     */
    private Object conflictSource;

    /**
     * 冲突数据（目标）
     */
    private Object conflictTarget;

    /**
     * 冲突数据（源/用于展示的数据）
     */
    private String conflictSourceShow;

    /**
     * 冲突数据（目标/用于展示的数据）
     */
    private String conflictTargetShow;

    /**
     * 临时的冲突展示配置
     */
    private List<ConflictFieldShowConfig> tmpConflictShowConfigList;

    /**
     * 展示合并标识
     */
    private String showMergeTag;

    /**
     * 展示排序号
     */
    private String showOrder;

}
