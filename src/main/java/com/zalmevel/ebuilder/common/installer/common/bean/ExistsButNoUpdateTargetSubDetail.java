/*
 * Carries four strings for one sub-record that exists but is not updated: the export name and
 * export id, plus the original tag and type description. Lombok generates getters, setters,
 * equals/hashCode, toString, a builder and both constructors.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * title: 存在但不更新数据-机构数据
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ExistsButNoUpdateTargetSubDetail implements Serializable {

    private static final long serialVersionUID = 5948047813786976493L;

    /**
     *机构名
     */
    private String exportName;

    /**
     *sourceId
     */
    private String exportId;

    /**
     *原始标签
     */
    private String subTag;

    /**
     *原始名称
     */
    private String subTypeDes;
}
