package com.zalmevel.ebuilder.common.packing.service.business.multilingualism.impl;

import com.zalmevel.ebuilder.common.packing.dto.EbuilderPackingContext;
import com.zalmevel.ebuilder.common.packing.service.business.multilingualism.EiMultilingualismHandleService;
import org.springframework.stereotype.Service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Multilingual labels of an export: this program keeps no translated labels (its label lookup answers the default
 * text), so an export carries no label files and the map of label type to file id is empty.
 */
@Service
public class EiMultilingualismHandleServiceImpl implements EiMultilingualismHandleService {

    @Override
    public Map<Integer, Long> handleMultilingualism(EbuilderPackingContext packingContext,
                                                    Map<String, List<Map<String, Object>>> dataMap) {
        // A new mutable map on each call, never null, so callers can add to it or iterate it
        // without a null check.
        return new HashMap<>();
    }
}
