package com.zalmevel.ebuilder.form.client.entity.data;

import java.util.Date;
import java.util.Map;

@lombok.Data
public class Data {

    private Long addBatchId;
    private Integer classification;
    private String classificationExpire;
    private Date createTime;
    private Long creator;
    private String currentStep;
    private String dataStatus;
    private Map<String, Object> extendParam;
    private Long flowId;
    private String flowStatus;
    private Long formDataId;
    private Long id;
    private String name;
    private Long objId;
    private Long updateBatchId;
    private Date updateTime;
}
