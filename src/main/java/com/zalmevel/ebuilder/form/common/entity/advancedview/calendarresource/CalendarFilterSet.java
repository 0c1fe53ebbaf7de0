package com.zalmevel.ebuilder.form.common.entity.advancedview.calendarresource;

import lombok.Data;
import java.sql.Timestamp;

@Data
public class CalendarFilterSet {
    // AUTOFILLED
    private Long id;

    private Integer showOrder;

    private Long filterId;

    private Timestamp createTime;

    private Timestamp updateTime;
}
