/*
 * One object's setting row: the object and its name, the menu type and the allow-set flag, plus
 * the base entity fields.
 */
package com.zalmevel.ebuilder.form.apprun.request;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

@Data
public class EbuilderAuthFlowMessageSetVo extends EBBaseEntity {
    private Long objId;

    private String menuType;

    private Integer allowSet;

    private String objName;
}
