/*
 * Describes one permission entry: code type, org type with org id, a show level range, right type,
 * file right and creator relation.
 */
package com.zalmevel.ebuilder.form.client.service.permission;

import com.zalmevel.ebuilder.form.common.entity.permission.CodeType;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import lombok.Data;

@Data
public class EBPermissionDTO {

    private CodeType codeType;
    private Integer creatorRelated;
    private String fileRight;
    private Integer maxShowlevel;
    private Integer minShowlevel;
    private Long orgId;
    private OrgType orgType;
    private String rightType;
}
