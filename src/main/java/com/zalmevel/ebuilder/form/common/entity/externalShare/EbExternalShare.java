package com.zalmevel.ebuilder.form.common.entity.externalShare;

import lombok.Data;
import java.sql.Timestamp;
import java.util.List;

@Data
public class EbExternalShare {
    // AUTOFILLED
    private String tenantKey;

    private String creator;

    private Integer shareType;

    private List<Long> externalIds;

    private Long dataId;

    private Integer enableExternalShareType;

    private Timestamp dueTime;

    private String privatePassword;

    private Long id;

    private String wechatDescribe;

    private String wechatTitle;

    private String wechatIcon;

    private Long objId;

    private String shareUrl;

    private Integer deleteType;

    private Boolean enableExternalShare;

    private Integer systemLevel;
}
