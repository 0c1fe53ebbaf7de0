package com.zalmevel.ebuilder.form.common.entity.mindmap;

import lombok.Data;
import java.util.Date;

@Data
public class Mindmap {
    // AUTOFILLED
    private Long mindmapNameLabelId;

    private String name;

    private Long id;

    private Integer thirdPartyFlag;

    private Long objId;

    private Long pageId;

    private Date createTime;

    private String tenantKey;

    private Date updateTime;

    private Integer isshowroot;
}
