/*
 * A matrix value id together with how it relates to the current user, given as a
 * MatrixValueRelationType.
 */
package com.zalmevel.ebuilder.form.common.entity.permission;

import lombok.Data;

@Data
public class MatrixValueRelation {
    private MatrixValueRelationType type;

    private Long valueId;
}
