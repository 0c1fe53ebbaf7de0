package com.zalmevel.ebuilder.form.common.entity.list.Statistics;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

/**
 * equals and hashCode ignore EBBaseEntity's fields.
 */
@Data
public class ListStatistics extends EBBaseEntity {
    private Long statisticsNameLabelId;

    private Long showUnitLabelId;

    private Long listId;

    private String statisticsType;

    /** The form the statistic counts (self or other): the designer's list of statistics names it (ListStatisticsListItemEntity). */
    private String formType;

    /**
     * statisticsEnable and isRichText hold flags as text, so compare them as strings, not
     * booleans.
     */
    private String statisticsEnable;

    private String isRichText;

    private Long joinObjId;

    private String joinType;

    private String conditionData;

    private Long fieldId;

    private Long conditionId;

    private Integer showOrder;

    private Long subFormId;

    private String statisticsName;

    private String showUnit;
}
