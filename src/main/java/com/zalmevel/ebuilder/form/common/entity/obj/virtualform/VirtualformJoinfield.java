/*
 * One joined field pair of a virtual form: field 1 of form objid1 is matched to field 2 of form
 * objid2.
 */
package com.zalmevel.ebuilder.form.common.entity.obj.virtualform;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

@Data
public class VirtualformJoinfield extends EBBaseEntity {
    private Long fieldid1;

    private Long fieldid2;

    private Long virtualformId;

    private Long objid1;

    private Long objid2;
}
