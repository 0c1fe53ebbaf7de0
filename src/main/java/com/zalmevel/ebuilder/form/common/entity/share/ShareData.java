package com.zalmevel.ebuilder.form.common.entity.share;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.utils.OrgType;

@Data
public class ShareData {
    // AUTOFILLED
    private OrgType orgType;

    private Integer relation;

    private Integer containExtra;

    private Integer orgVirtualType;

    private Long orgId;

    private String rightType;

    private Long dataId;

    private Integer maxSecLevel;

    private Integer minSecLevel;

    private Integer jobLevel;

    private String jobLevelText;

    private Long creator;

    private String tenantKey;

    private Long objId;

    private String shareSource;
}
