/*
 * Declares the comparison of an imported package's component config with the installed one, aspect
 * by aspect (title, dataset, event group and style), each returning a list of differences; the
 * style comparison also receives a style id map.
 */
package com.zalmevel.ebuilder.coms.ei.conflict;

import com.zalmevel.ebuilder.coms.ei.dto.CompareResultDto;
import java.util.List;
import java.util.Map;

public interface ComponentCompare {

    List<CompareResultDto> compareTitle(Map<String, Object> pkgConfigMap, Map<String, Object> currConfigMap);

    List<CompareResultDto> compareDataset(Map<String, Object> pkgConfigMap, Map<String, Object> currConfigMap);

    List<CompareResultDto> compareEventGroup(Map<String, Object> pkgConfigMap, Map<String, Object> currConfigMap);

    List<CompareResultDto> compareStyle(Map<String, Object> pkgConfigMap, Map<String, Object> currConfigMap, Map<String, String> styleIdMap);
}

