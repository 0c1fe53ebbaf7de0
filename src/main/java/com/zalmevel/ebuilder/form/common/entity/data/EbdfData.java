package com.zalmevel.ebuilder.form.common.entity.data;

import lombok.Data;
import java.util.Date;

@Data
public class EbdfData {
    // AUTOFILLED
    private Long creator;

    private Long id;

    private Long multiPathId;

    private Long multiTaskId;

    private String name;

    private String updater;

    private Date createTime;

    private Date updateTime;

    private Integer dataStatus;

    private String currentStep;

    private String flowStatus;

    private String flowSystemNumber;

    private Long flowId;

    private Long formDataId;

    private Long objId;

    private Integer isFlow;
}
