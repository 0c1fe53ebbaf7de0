package com.zalmevel.ebuilder.form.common.utils;

import lombok.Data;

@Data
public class EbStopWatch {
    // AUTOFILLED
    private Integer taskCount;

    private EbStopWatch.TaskInfo taskDetailInfo;

    private String id;

    private String totalTimeMillis;
}
