package com.zalmevel.ebuilder.form.common.entity.advancedview.calendarresource;

import lombok.Data;
import java.sql.Timestamp;

@Data
public class CalendarFilter {
    // AUTOFILLED
    private String showName;

    private Long id;

    private Integer showOrder;

    private Long calendarId;

    private Timestamp updateTime;
}
