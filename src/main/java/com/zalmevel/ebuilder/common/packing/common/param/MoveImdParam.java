package com.zalmevel.ebuilder.common.packing.common.param;

import lombok.Data;
import java.util.List;

@Data
public class MoveImdParam {
    // AUTOFILLED
    private List<String> serviceNameList;

    private String targetExportId;
}
