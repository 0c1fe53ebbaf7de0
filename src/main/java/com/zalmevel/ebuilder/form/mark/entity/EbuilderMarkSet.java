package com.zalmevel.ebuilder.form.mark.entity;

import lombok.Data;
import java.util.Map;

@Data
public class EbuilderMarkSet {
    // AUTOFILLED
    private Long markFieldId;

    private Long id;

    private Integer use;

    private String contentChange;

    private String codeEmptyUpdate;

    private Long targetId;

    private String conditionData;

    private Integer forbidEdit;

    private String remarks;

    private String remarksLabelid;

    private Long objId;

    private Integer markSourceType;

    private Long markDefId;

    private Long workflowId;

    private Map<String, Object> data;

    private String type;

    private Integer showOrder;

    private String elogMarkOrder;

    private Integer deleteType;

    private String showName;
}
