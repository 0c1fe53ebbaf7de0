/*
 * Contract that each entity type implements to export itself for a page template and to import,
 * create, update and load ecode from packaged data. handleConfig does nothing and getState returns
 * null unless an implementation overrides them.
 */
package com.zalmevel.ebuilder.common.packing;

import java.util.List;
import java.util.Map;

public interface EntityPackingService {
    Map<String, Object> importFile(Map<String, Object> entityMap, Map<String, Object> fileMapping, String json);

    String exportEntity(Long pageTemplateId);

    List<String> getColumnMap();

    void updateEntity(Map<String, Object> entityMap);

    void createEntity(Map<String, Object> entityMap, Long oldId, String oldPageTemplateName);

    default void handleConfig(Map<String, Object> entityMap, Map<String, Object> fileMapping) {
    }

    default Boolean getState(Long pageTemplateId) {
        return null;
    }

    void importEcode(Map<String, Object> entityMap, Boolean state);
}
