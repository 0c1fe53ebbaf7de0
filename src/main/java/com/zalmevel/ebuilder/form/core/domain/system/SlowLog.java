package com.zalmevel.ebuilder.form.core.domain.system;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class SlowLog {

    private Long appId;
    private String businessId;
    private String businessType;
    private Date costTime;
    private Long endTime;
    private String executeMethod;
    private String referer;
    private Long rowSent;
    private String sqlText;
    private List<Object> stacks;
    private Long startTime;
    private String traceId;
    private String user;
    private String userHost;
}
