/*
 * Lombok data holder for one node of a condition tree. A node holds child nodes of the same type
 * in conditionList, so trees can nest to any depth.
 */
package com.zalmevel.ebuilder.teams.etform.base.query;

import lombok.Data;
import java.util.List;

@Data
public class ConditionTreeDto {
    private Boolean isParent;

    private List<ConditionTreeDto> conditionList;

    private String relationship;

    private String conditionId;

    private String compareType;

    private String fieldValue;

    private String conditionValue;

    private Integer filterConditionType;

    private String conditionStr;

    private Integer conditionType;

    private String conditionValueWriteType;

    private String objId;
}
