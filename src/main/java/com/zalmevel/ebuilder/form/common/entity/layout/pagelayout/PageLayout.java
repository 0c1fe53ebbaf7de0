package com.zalmevel.ebuilder.form.common.entity.layout.pagelayout;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import java.util.Date;

@Data
public class PageLayout extends EBBaseEntity {
    private Long pageId;

    private Long objId;

    private String layoutName;

    private String layoutDescribe;

    private Integer terminalType;

    private Boolean isDefault;
}
