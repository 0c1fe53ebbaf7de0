/*
 * Lombok-built accessors over a recursive condition node: each node holds a field, comparison and
 * value, plus nested child nodes and a relationship string.
 */
package com.zalmevel.ebuilder.datasource.api.query.dto.dw;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class ConditionTreeBuildDto implements Serializable {

    /**
     * 字段ID
     */
    private String fieldId;
    /**
     * 条件值ID
     */
    private String conditionValue;
    /**
     * 条件类型
     */
    private String conditionType;
    /**
     * 比较类型
     */
    private String compareType;
    /**
     * 字段值
     */
    private String fieldValue;
    /**
     * 支持嵌套
     */
    private List<ConditionTreeBuildDto> conditionTreeBuildDtos;
    /**
     * 父级 AND OR 类型
     */
    private String relationship;
    /**
     * 条件字符串
     */
    private String conditionStr;

}
