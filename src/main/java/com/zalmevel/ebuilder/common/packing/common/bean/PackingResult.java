package com.zalmevel.ebuilder.common.packing.common.bean;

import lombok.Data;

@Data
public class PackingResult {
    private Long taskId;

    private String fileId;

    private String status;
}
