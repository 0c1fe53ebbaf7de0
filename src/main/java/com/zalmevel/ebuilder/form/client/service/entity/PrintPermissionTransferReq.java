package com.zalmevel.ebuilder.form.client.service.entity;

import java.util.List;

import lombok.Data;

@Data
public class PrintPermissionTransferReq {

    private Long appId;
    private String ip;
    private List<Long> objectIds;
    private Integer operateType;
    private Integer orgType;
    private Long sourceOrgId;
    private Long targetOrgId;
    private String user;
}
