/*
 * Association config that adds show order, data, form, flag and object ids to ThirdPartyAppConfig.
 * Lombok @Data generates its accessors.
 */
package com.zalmevel.ebuilder.form.thirdparty.entity;

import com.zalmevel.ebuilder.form.common.entity.thirdparty.ThirdPartyAppConfig;
import lombok.Data;

@Data
public class TPAAssociationConfig extends ThirdPartyAppConfig {
    private Integer showOrder;
    private Long dataId;
    private Long vFormId;
    private Integer thirdPartyFlag;
    private Long objId;
}
