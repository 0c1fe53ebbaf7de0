/*
 * One key/value property of a layout component, tied to that component by compId; Lombok supplies
 * the accessors and a no-arg constructor.
 */
package com.zalmevel.ebuilder.common.module.designer.entity;

import com.zalmevel.common.base.entity.base.BaseEntity;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class LayoutComponentPropEntity extends BaseEntity {
    private String propKey;

    private String compId;

    private String propValue;

    /**
     * Arguments come as compId, propKey, propValue, which is not the order the fields are declared
     * in.
     */
    public LayoutComponentPropEntity(String compId, String propKey, String propValue) {
        this.compId = compId;
        this.propKey = propKey;
        this.propValue = propValue;
    }
}
