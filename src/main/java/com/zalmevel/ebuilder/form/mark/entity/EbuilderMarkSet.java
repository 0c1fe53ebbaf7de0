package com.zalmevel.ebuilder.form.mark.entity;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import java.sql.Timestamp;
import java.util.Map;

@Data
public class EbuilderMarkSet extends EBBaseEntity {
    private Long markFieldId;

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

    private String showName;

    private Boolean isSystem;

    private Long conditionId;
}
