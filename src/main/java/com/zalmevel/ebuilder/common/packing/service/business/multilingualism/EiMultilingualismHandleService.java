/*
 * Declares one packing step that turns a task's exported rows into a map of Integer keys to Long
 * values.
 */
package com.zalmevel.ebuilder.common.packing.service.business.multilingualism;

import com.zalmevel.ebuilder.common.packing.dto.EbuilderPackingContext;
import java.util.List;
import java.util.Map;


public interface EiMultilingualismHandleService {
    Map<Integer, Long> handleMultilingualism(EbuilderPackingContext packingContext, Map<String,List<Map<String,Object>>> dataMap);
}
