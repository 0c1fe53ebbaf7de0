/*
 * Lombok @Data share record; the transfer service reads these and inserts copies for another
 * member.
 */
package com.zalmevel.ebuilder.form.common.entity.share;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.common.utils.OrgType;

import java.util.Date;

@Data
public class ShareData extends EBBaseEntity {
    private OrgType orgType;

    private Integer relation;

    private Integer containExtra;

    private Integer orgVirtualType;

    /**
     * Copying sets this to the target member's id.
     */
    private Long orgId;

    private String rightType;

    private Long dataId;

    private Integer maxSecLevel;

    private Integer minSecLevel;

    private Integer jobLevel;

    private String jobLevelText;

    private Long objId;

    private String shareSource;

    /**
     * Copying replaces this with the target only when it equals the source orgId.
     */
    private Long shareOrgId;

    private Date startTime;

    private Date endTime;
}
