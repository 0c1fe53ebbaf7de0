package com.zalmevel.ebuilder.form.common.entity.advancedview.calendarresource;

import lombok.Data;
import java.sql.Timestamp;

@Data
public class CalendarResource {
    // AUTOFILLED
    private Long objId;

    private String resourcename;

    private Long id;

    private String defaultView;

    private String weekStart;

    private Long resourcenameLabelId;

    private Integer thirdPartyFlag;

    private Timestamp createTime;

    private Integer deleteType;

    private String detailInfoStr;
}
