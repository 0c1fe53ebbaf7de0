/*
 * Lombok @Data supplies the equals and hashCode that DBIdEntityUtil's distinct() relies on to drop
 * duplicate rows.
 */
package com.zalmevel.ebuilder.form.upgrade.util;

import lombok.Data;

@Data
public class DBIdEntity {

    private Long businessId;

    private Long objId;

    private Integer thirdPartyFlag;

    private Long creator;

    private String tenantKey;
}
