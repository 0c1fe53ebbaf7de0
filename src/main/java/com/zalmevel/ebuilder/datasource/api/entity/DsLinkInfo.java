package com.zalmevel.ebuilder.datasource.api.entity;

import lombok.Data;

@Data
public class DsLinkInfo {
    private String indexKey;

    private String currentService;

    private String linkRedisKey;
}
