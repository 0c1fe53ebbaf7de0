/*
 * Theme record holding referenced styles, a style config map, a version id and the cssPc
 * stylesheet text.
 */
package com.zalmevel.ebuilder.common.module.designer.entity;

import com.zalmevel.common.base.entity.base.BaseEntity;
import lombok.Data;

@Data
public class ThemeEntity extends BaseEntity {
    private String refStyles;

    private Object styleConfigMap;

    private Long versionId;

    private String cssPc;

}
