/*
 * A page component record. It holds the component type, package, referenced module, category and
 * prop text, an ecode id and version, a label id, a name and an isSys flag. It also holds an
 * attached FormComponentDto and an untyped applyStyle value.
 */
package com.zalmevel.ebuilder.common.module.designer.entity;

import com.zalmevel.form.dto.FormComponentDto;

import com.zalmevel.common.base.entity.base.BaseEntity;
import lombok.Data;

@Data
public class ComponentEntity extends BaseEntity {
    private String type;

    private String compPackage;

    private String refModule;

    private String category;

    private String prop;

    private String ecodeContentVersion;

    private FormComponentDto formComponent;

    private Object applyStyle;

    private Long ecodeId;

    private Integer ecodeVersion;

    private Long labelId;

    private String name;

    private Integer isSys;
}
