/*
 * Handles a data-detail component that reports no datasets and no field mappings. Replacement
 * repoints "dataset" at the DTO's main dataset, or removes the key when that dataset is empty. In
 * either case it then resets "layoutId" to an empty list.
 */
package com.zalmevel.ebuilder.coms.ei.reffields.impl;

import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.ei.reffields.ComponentMapping;
import com.zalmevel.ebuilder.coms.ei.reffields.dto.ReplaceMappingDto;
import com.zalmevel.ebuilder.coms.ei.reffields.mapping.ComponentMappingInfo;
import com.zalmevel.ebuilder.coms.ei.reffields.mapping.DatasetMapping;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class EbDataDetail implements ComponentMapping {
    @Override
    public List<DatasetMapping> getDatasets(LayoutComponentEntity component) {
        // Reports no datasets, so nothing in this component is offered for dataset mapping.
        return Collections.emptyList();
    }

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
        //清空之前配置的明细表
        component.getConfigMap().put("layoutId", Collections.emptyList());

    }

    @Override
    public String type() {
        return "EbDataDetail";
    }
}
