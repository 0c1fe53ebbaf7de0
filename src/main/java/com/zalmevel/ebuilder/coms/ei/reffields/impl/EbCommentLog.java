/*
 * Handles a comment-log component, which exposes no field mappings. Replacement only swaps the
 * component's dataset. The DTO's main dataset is stored under "dataset" when it is not empty;
 * otherwise the key is removed, so the old dataset does not linger.
 */
package com.zalmevel.ebuilder.coms.ei.reffields.impl;

import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.ei.reffields.ComponentMapping;
import com.zalmevel.ebuilder.coms.ei.reffields.dto.ReplaceMappingDto;
import com.zalmevel.ebuilder.coms.ei.reffields.mapping.ComponentMappingInfo;

import java.util.Map;

public class EbCommentLog implements ComponentMapping {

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
        return "EbCommentLog";
    }
}
