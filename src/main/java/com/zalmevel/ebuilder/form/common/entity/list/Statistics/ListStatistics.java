package com.zalmevel.ebuilder.form.common.entity.list.Statistics;

import lombok.Data;
import java.sql.Timestamp;
import java.util.Date;

@Data
public class ListStatistics {
    // AUTOFILLED
    private Long statisticsNameLabelId;

    private Long showUnitLabelId;

    private Date createTime;

    private Long listId;

    private Integer statisticsType;

    private String statisticsEnable;

    private Long id;

    private String isRichText;

    private Long joinObjId;

    private String joinType;

    private String conditionData;

    private Long fieldId;

    private Long conditionId;

    private Integer showOrder;

    private Long subFormId;

    private Timestamp updateTime;
}
