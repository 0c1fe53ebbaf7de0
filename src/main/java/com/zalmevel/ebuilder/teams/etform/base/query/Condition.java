/*
 * Lombok data holder for one condition: several ids, a compare type, a condition type, and either
 * a single value or a list of values.
 */
package com.zalmevel.ebuilder.teams.etform.base.query;

import lombok.Data;
import java.util.List;

@Data
public class Condition {
    private Long existsId;

    private Long objId;

    private Long groupId;

    private String conditionId;

    private String conditionValue;

    private List<Object> conditionValues;

    private String conditionType;

    private String compareType;

    private Integer conditionDiffValue;
}
