package com.zalmevel.ebuilder.form.client.service.permission;

import lombok.Data;

@Data
public class EBPermissionDTO {

    private Integer codeType;
    private String creatorRelated;
    private String fileRight;
    private Integer maxShowlevel;
    private Integer minShowlevel;
    private Long orgId;
    private Integer orgType;
    private Integer rightType;
}
