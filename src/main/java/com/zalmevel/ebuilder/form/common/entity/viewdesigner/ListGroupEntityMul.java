/*
 * The designer's form of a group filter: showName is an Object, so it may carry multilingual
 * values, and defaults use FilterDefaultSetEntityMul.
 */
package com.zalmevel.ebuilder.form.common.entity.viewdesigner;

import lombok.Data;

@Data
public class ListGroupEntityMul {
    private Object showName;

    private FilterDefaultSetEntityMul listFilterDefaultSets;

    private Integer thirdPartyFlag;

    private Long id;

    private Integer opened;

    private String componentKey;

    private Long fieldId;

    private Integer enableSimpleType;
}
