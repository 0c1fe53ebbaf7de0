package com.zalmevel.ebuilder.form.common.entity.thirdparty;

import lombok.Data;

@Data
public class ThirdPartyAppConfig {
    // AUTOFILLED
    private Integer opened;

    private ThirdPartyAppConfigType belongType;

    private Long belongId;

    private String customInfo;

    private Integer deleteType;

    private String customColumnSql;

    private String customValuesSql;
}
