/*
 * Rewrites a StatsCard configuration in place during import, replacing form object, field and
 * option ids with the values held in the installer context's id maps. handleComponentByImport
 * walks the panels, panelList and filterSetting lists and the event groups. It passes each dataset
 * and filter tree to processDataSetAndFilter and each nested field to processField. Both helpers
 * mutate the maps they receive, so the changed config is the result and nothing is returned.
 * Absent keys and empty lists are skipped.
 */
package com.zalmevel.ebuilder.coms.ei.handler.contract;

import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.ei.context.EbInstallerContext;
import com.zalmevel.ebuilder.coms.ei.handler.AbstractComponentHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class StatsCard extends AbstractComponentHandler {


    @Override
    public String getComponentType() {
        return "StatsCard";
    }

    @Override
    public void handleComponentByImport(Map<String, Object> config, EbInstallerContext ebInstallerContext) {
        // A null id-map collection from the context becomes an empty map, so the get calls below
        // never run on null.
        Map<String, Map<Object, Object>> appIdMap = Optional.ofNullable(ebInstallerContext.getAppIdMap()).orElse(new HashMap<>(1));
        Map<String, Map<Object, Object>> formIdMap = Optional.ofNullable(ebInstallerContext.getFormIdMap()).orElse(new HashMap<>(1));
        Map<Object, Object> appMap = Optional.ofNullable(appIdMap.get("ebda_app")).orElse(new HashMap<>());
        // Each remap table is picked by its table key. An absent table becomes an empty map, so
        // every lookup against it yields null.
        Map<Object, Object> formObjMap = Optional.ofNullable(formIdMap.get("ebdf_obj")).orElse(new HashMap<>());
        Map<Object, Object> wfpBaseMap = Optional.ofNullable(formIdMap.get("wfp_base")).orElse(new HashMap<>());
        Map<Object, Object> formFieldMap = Optional.ofNullable(formIdMap.get("form_field")).orElse(new HashMap<>());
        Map<Object, Object> fieldOptionMap = Optional.ofNullable(formIdMap.get("field_option")).orElse(new HashMap<>());
        String newEteamsId = ebInstallerContext.getEteamsId();
        Map<String, Set<String>> map = ebInstallerContext.getGroupTables();
        if (config.containsKey("panels")) {
            List<Map<String, Object>> panels = (List<Map<String, Object>>) config.get("panels");
            if (CollectionUtils.isNotEmpty(panels)) {
                for (Map<String, Object> ss : panels) {
                    processDataSetAndFilter(ss, formFieldMap, fieldOptionMap, ebInstallerContext);
                    processField(ss, formObjMap, formFieldMap);
                    // The old objId is looked up as a Long, and Long.equals matches only Long
                    // keys. Key 42L finds a new id only if formObjMap holds exactly the Long 42,
                    // not the String "42".
                    Long objId = Util.getLongValue(ss.get("objId"));
                    String newObjId = Util.null2String(formObjMap.get(objId));
                    ss.put("objId", newObjId);

                }
            }

        }
        // Filter settings only get their dataset and filters remapped. No field or objId remapping
        // is applied to them.
        if (config.containsKey("filterSetting")) {
            List<Map<String, Object>> filterSetting = (List<Map<String, Object>>) config.get("filterSetting");
            if (CollectionUtils.isNotEmpty(filterSetting)) {
                for (Map<String, Object> fs : filterSetting) {
                    if (!fs.containsKey("data")) {
                        continue;
                    }
                    List<Map<String, Object>> data = (List<Map<String, Object>>) fs.get("data");
                    if (CollectionUtils.isEmpty(data)) {
                        continue;
                    }
                    for (Map<String, Object> singleFilter : data) {
                        processDataSetAndFilter(singleFilter, formFieldMap, fieldOptionMap, ebInstallerContext);
                    }
                }
            }


        }

        // panelList entries get the same remap steps as panels, so the two loops must change
        // together.
        if (config.containsKey("panelList")) {
            List<Map<String, Object>> panels = (List<Map<String, Object>>) config.get("panelList");
            if (CollectionUtils.isNotEmpty(panels)) {
                for (Map<String, Object> panel : panels) {
                    processDataSetAndFilter(panel, formFieldMap, fieldOptionMap, ebInstallerContext);
                    processField(panel, formObjMap, formFieldMap);
                    Long objId = Util.getLongValue(panel.get("objId"));
                    String newObjId = Util.null2String(formObjMap.get(objId));
                    panel.put("objId", newObjId);

                }
            }
        }

        // Only a non-null event map with an eventGroup key reaches dealEventGroup, and the group
        // list is handed over unchanged.
        if (config.containsKey("event")) {
            Map<String, Object> event = (Map<String, Object>) config.get("event");
            if (event != null) {
                if (event.containsKey("eventGroup")) {
                    List<List<Map<String, Object>>> eventGroupList = (List<List<Map<String, Object>>>) event.get("eventGroup");
                    dealEventGroup(ebInstallerContext, eventGroupList);
                }
            }
        }
    }

    // Remaps the dataset and, if present, the filter tree to the imported ids.
    private void processDataSetAndFilter(Map<String, Object> configMap, Map<Object, Object> formFieldMap, Map<Object, Object> fieldOptionMap, EbInstallerContext ebInstallerContext) {
        // Without a dataset nothing is remapped, and any filters present are left untouched.
        if (!configMap.containsKey("dataset")) {
            return;
        }
        Map<String, Object> dataSet = (Map<String, Object>) configMap.get("dataset");
        // The dataset is remapped first, and its type and id are read afterwards. The filter tree
        // is therefore remapped against whatever values handleDataSet leaves in the dataset.
        handleDataSet(dataSet, ebInstallerContext);
        Map<String, Object> filter = (Map<String, Object>) configMap.get("filters");
        if (MapUtils.isEmpty(filter)) {
            return;
        }
        String type = (String) dataSet.get("type");
        // ETEAMS datasets use a filter remap that takes no object id or field tables. Any other
        // type, including a missing one, goes through the id-based remap.
        if ("ETEAMS".equals(type)) {
            handleFilterTreeOfEteams(filter);
        } else {
            String newObjId = Util.null2String(dataSet.get("id"));
            handleFilterTree(filter, newObjId, formFieldMap, fieldOptionMap);
        }
    }

    private void processField(Map<String, Object> configMap, Map<Object, Object> formObjMap, Map<Object, Object> formFieldMap) {
        Map<String, Object> field = (Map<String, Object>) configMap.get("field");
        if (MapUtils.isEmpty(field)) {
            return;
        }
        // The field id falls back to -1L when none can be read. Like the objId, it is looked up as
        // a Long.
        Long id = Util.getLongValue(field.get("id"), -1L);
        String newFieldId = Util.null2String(formFieldMap.get(id));
        Long objId = Util.getLongValue(field.get("objId"));
        String newObjId = Util.null2String(formObjMap.get(objId));
        field.put("id", newFieldId);
        field.put("objId", newObjId);
        // formInfo carries its own copy of the field id, which is set to the same new value so the
        // two stay in step.
        if (field.containsKey("formInfo")) {
            Map<String, Object> formInfo = (Map<String, Object>) field.get("formInfo");
            formInfo.put("fieldId", newFieldId);
        }
        // A name made only of digits is treated as a field id and replaced as well. "1024" becomes
        // the new field id, while "12a" and "-5" are left as they are.
        String name = Util.null2String(field.get("name"));
        if (StringUtils.isNumeric(name)) {
            field.put("name", newFieldId);
        }
    }


}
