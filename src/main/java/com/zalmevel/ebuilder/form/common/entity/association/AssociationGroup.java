package com.zalmevel.ebuilder.form.common.entity.association;

import lombok.Data;
import java.sql.Timestamp;

@Data
public class AssociationGroup {
    // AUTOFILLED
    private Integer showOrder;

    private String groupName;

    private Long id;

    private Long objId;

    private Long groupNameLabelId;

    private String creator;

    private String tenantKey;

    private Integer thirdPartyFlag;

    private Timestamp createTime;

    private Timestamp updateTime;
}
