package com.zalmevel.ebuilder.form.common.entity.layout.pagelayout;

import lombok.Data;
import java.util.Date;

@Data
public class PageLayout {
    // AUTOFILLED
    private Long id;

    private Long pageId;

    private String layoutName;

    private String layoutDescribe;

    private Integer terminalType;

    private Boolean isDefault;

    private Date createTime;

    private Integer deleteType;
}
