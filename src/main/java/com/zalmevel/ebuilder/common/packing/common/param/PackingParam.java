package com.zalmevel.ebuilder.common.packing.common.param;

import lombok.Data;

@Data
public class PackingParam {
    private String appId;

    private Object exportIds;
}
