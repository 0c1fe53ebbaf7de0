/*
 * Holds one third-party app config: whether opened, the belong type and id of its object, and
 * custom info and SQL texts.
 */
package com.zalmevel.ebuilder.form.common.entity.thirdparty;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

@Data
public class ThirdPartyAppConfig extends EBBaseEntity {
    private Integer opened;

    /**
     * The type's getTableName names the table for configs of that belong type.
     */
    private ThirdPartyAppConfigType belongType;

    private Long belongId;

    private String customInfo;

    private String customColumnSql;

    private String customValuesSql;
}
