package com.zalmevel.ebuilder.common.packing.common.bean;

import lombok.Data;

@Data
public class PackingResult {
    private Object taskId;

    private Object fileId;

    private Object status;
}
