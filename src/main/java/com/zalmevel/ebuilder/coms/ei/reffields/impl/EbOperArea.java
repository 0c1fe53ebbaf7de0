/*
 * Handles an operation-area component, which exposes no field mappings. On replacement it stores
 * the DTO's main dataset under "dataset" when that dataset is not empty. Otherwise it removes the
 * key, so no stale dataset stays in the configuration.
 */
package com.zalmevel.ebuilder.coms.ei.reffields.impl;

import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.ei.reffields.ComponentMapping;
import com.zalmevel.ebuilder.coms.ei.reffields.dto.ReplaceMappingDto;
import com.zalmevel.ebuilder.coms.ei.reffields.mapping.ComponentMappingInfo;

import java.util.Map;

public class EbOperArea implements ComponentMapping {
    @Override
    public ComponentMappingInfo getMapping(LayoutComponentEntity component) {
        // No field mappings are extracted, so callers receive null.
        return null;
    }

    @Override
    public void replaceMapping(ReplaceMappingDto replaceMappingDto) {
        Map<String, Object> mainDataset = replaceMappingDto.getMainDataset();
        LayoutComponentEntity component = replaceMappingDto.getComponent();
        if(Util.isNotEmpty(mainDataset)){
            component.getConfigMap().put("dataset", mainDataset);
        }else {
            component.getConfigMap().remove("dataset");
        }
    }

    @Override
    public String type() {
        return "EbOperArea";
    }
}
