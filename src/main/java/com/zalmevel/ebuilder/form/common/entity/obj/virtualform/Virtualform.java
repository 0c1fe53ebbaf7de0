package com.zalmevel.ebuilder.form.common.entity.obj.virtualform;

import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;

/**
 * A virtual form: the join of two forms (objid1 left, objid2 right) by the join type (left,
 * right ...), shown under its own name; extendObjid is the form whose extensions it uses.
 */
@Data
public class Virtualform extends EBBaseEntity {
    private String name;

    private Long objid1;

    private Long objid2;

    private Long extendObjid;

    /**
     * Plain text, not an enum, so nothing here rejects an unknown join type.
     */
    private String joinType;
}
