package com.zalmevel.ebuilder.common.packing.common.param;

import lombok.Data;

import java.util.List;

@Data
public class PackingParam {
    private String appId;

    private List<String> exportIds;
}
