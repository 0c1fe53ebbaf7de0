package com.zalmevel.ebuilder.form.common.entity.message;

import lombok.Data;
import java.util.Date;

@Data
public class MessageTpaConfig {
    // AUTOFILLED
    private String opened;

    private String belongId;

    private Long id;

    private String tenantKey;

    private Date createTime;

    private Date updateTime;

    private Integer deleteType;

    private String creator;
}
