package com.zalmevel.ebuilder.form.common.entity.esb;

import lombok.Data;
import java.util.List;

@Data
public class EsbFormFieldValueQueryDto {
    // AUTOFILLED
    private String tenantKey;

    private Long employeeId;

    private Long objId;

    private List<Long> dataIds;

    private List<String> dataIdStrs;

    private Boolean onlyDeletedDatas;

    private boolean checkRight;
}
