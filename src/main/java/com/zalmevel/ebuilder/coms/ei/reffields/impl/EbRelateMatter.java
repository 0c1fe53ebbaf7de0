/*
 * Handles a related-matter component with no field mappings. Its replacement only updates the
 * "dataset" entry: a non-empty main dataset from the DTO replaces it, and an empty or missing one
 * causes the key to be removed.
 */
package com.zalmevel.ebuilder.coms.ei.reffields.impl;

import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.ei.reffields.ComponentMapping;
import com.zalmevel.ebuilder.coms.ei.reffields.dto.ReplaceMappingDto;
import com.zalmevel.ebuilder.coms.ei.reffields.mapping.ComponentMappingInfo;

import java.util.Map;

public class EbRelateMatter implements ComponentMapping {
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
        return "EbRelateMatter";
    }
}
