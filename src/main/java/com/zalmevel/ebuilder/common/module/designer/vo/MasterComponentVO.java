/*
 * View of a master component for the designer. The entity constructor copies the id, name, PC and
 * mobile configs, module and layout type from a MasterComponentEntity. Label, category, file,
 * description, thumbnail and icon stay unset for callers to fill through the Lombok setters.
 */
package com.zalmevel.ebuilder.common.module.designer.vo;

import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.page.enums.LayoutType;

import com.zalmevel.ebuilder.common.module.designer.entity.MasterComponentEntity;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class MasterComponentVO {
    private String name;

    private Long nameLabelId;

    private Long category;

    private String fileId;

    private String configPC;

    private String configMobile;

    private BelongModule module;

    private LayoutType layoutType;

    private String description;

    private Long id;

    private String thumbnail;

    private String icon;

    public MasterComponentVO(MasterComponentEntity entity) {
        this.id = entity.getId();
        // The entity's masterName becomes the view's name.
        this.name = entity.getMasterName();
        this.configPC = entity.getConfigPC();
        this.configMobile = entity.getConfigMobile();
        this.module = entity.getBelongModule();
        this.layoutType = entity.getLayoutType();
    }
}
