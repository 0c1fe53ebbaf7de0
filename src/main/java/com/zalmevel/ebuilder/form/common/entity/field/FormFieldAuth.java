/*
 * Holds the read and write rights on one field (fieldId) for a target given by its id and type;
 * Lombok @Data supplies the accessors.
 */
package com.zalmevel.ebuilder.form.common.entity.field;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

@Data
public class FormFieldAuth extends EBBaseEntity {
    private String fieldWrite;

    private String fieldRead;

    private Long targetId;

    private String targetType;

    private Long fieldId;
}
