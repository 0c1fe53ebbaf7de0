package com.zalmevel.ebuilder.form.common.entity.tips;

import lombok.Data;
import java.sql.Timestamp;

@Data
public class CustomTips {
    // AUTOFILLED
    private Long id;

    private String tipsSql;

    private boolean tipsEnable;

    private String tipsAction;

    private Long databaseTarget;

    private String tipsCustomApi;

    private String tenantKey;

    private Timestamp createTime;

    private Timestamp updateTime;
}
