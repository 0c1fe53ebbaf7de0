package com.zalmevel.ebuilder.form.common.entity.thirdparty;

import lombok.Data;

@Data
public class ThirdPartyAppConfigType {
    // AUTOFILLED
    private String tableName;

    private Long id;
}
