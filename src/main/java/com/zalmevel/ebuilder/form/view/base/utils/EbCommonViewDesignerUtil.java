/*
 * Localizes view-designer configuration maps in place for one employee: filter lists, Gantt icons
 * and groups, kanban groups and fields, sort fields, custom and option groupings, and button
 * names. The public entry points hand each nested list to a handler for its structure. Each
 * handler collects ids, resolves them in one batch through FieldI18nUtils, FieldOptionUtils or the
 * MultilangSetService helpers, then overwrites the name keys. For system fields a name is taken
 * from SystemFieldEnum first, and a label lookup hit for the same id then replaces it. Maps are
 * changed directly, so the put-backs store the same references.
 */
package com.zalmevel.ebuilder.form.view.base.utils;

import com.zalmevel.common.form.metadata.option.FieldOption;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.field.FieldOptionUtils;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldOptionEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18nUtils;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;

/**
 * 抽象出国际化的service
 *
 */
@Component
@Service("ebuilderform_EbCommonViewDesignerUtil")
public class EbCommonViewDesignerUtil implements MultilangSetService {

    private static final Logger log = LoggerFactory.getLogger(EbCommonViewDesignerUtil.class);
    /**
     * Turns a list of field ids into a field-id-to-label map for the employee; the filter, sort
     * and group handlers all use it.
     */
    @Autowired
    private FieldI18nUtils fieldI18nUtils;
    /**
     * Loads a field's options, excluding deleted ones, so that option groupings can show their
     * current names.
     */
    @Autowired
    private FieldOptionUtils fieldOptionUtils;

    /**
     * Acts only when the map holds a non-empty filter entry. That entry must be a Map, or the cast
     * throws, since nothing here catches it. The filter map is edited in place and then written
     * back under the same key.
     */
    public void handleConfigMap(Map<String, Object> configMap, SimpleEmployee user) {
        if (Util.isNotEmpty(configMap) && Util.isNotEmpty(configMap.get("filter"))) {
            Map<String, Object> filterMap = (Map<String, Object>) configMap.get("filter");
            handleFilterMap(filterMap, user);
            configMap.put("filter", filterMap);
        }
    }

    /**
     * Sends the commonFilters, groupFilters and quickFilters lists through the per-filter
     * localizer and writes them back, so a key missing on input ends up present with a null value.
     * Any exception is logged and swallowed, and lists already processed before the failure stay
     * changed.
     */
    public void handleFilterMap(Map<String, Object> configMap, SimpleEmployee user) {
        try {
            List<Map<String, Object>> commonFilters = (List<Map<String, Object>>) configMap.get("commonFilters");
            List<Map<String, Object>> groupFilters = (List<Map<String, Object>>) configMap.get("groupFilters");
            List<Map<String, Object>> quickFilters = (List<Map<String, Object>>) configMap.get("quickFilters");
            handleMultilingSetForFilters(commonFilters, user);
            handleMultilingSetForFilters(groupFilters, user);
            handleMultilingSetForFilters(quickFilters, user);
            configMap.put("commonFilters", commonFilters);
            configMap.put("groupFilters", groupFilters);
            configMap.put("quickFilters", quickFilters);
        } catch (Exception e) {
            log.error("error", e);
        }
    }

    /**
     * 处理过滤器国际化
     *
     * @param filters
     * @param user
     */
    private void handleMultilingSetForFilters(List<Map<String, Object>> filters, SimpleEmployee user) {

        if (Util.isNotEmpty(filters)) {
            // GroupCustom filters are left out of this batch because their names come from their
            // custom group sets further down. Every other filter needs a numeric fieldId: a
            // missing or non-numeric one makes Long.valueOf throw, which abandons the whole list,
            // and handleFilterMap logs the error.
            List<Long> fieldIdList = filters.stream().filter(e -> !Util.null2String(e.get("componentKey")).equals("GroupCustom")).map(e -> Util.null2String(e.get("fieldId"))).map(Long::valueOf).collect(Collectors.toList());
            Map<String, String> fieldToLabelValue = fieldI18nUtils.getFieldId2LabelValue(fieldIdList, user);

            for (Map<String, Object> filter : filters) {
                String fieldId = Util.null2String(filter.get("fieldId"));
                // System fields take their names from SystemFieldEnum. The label lookup just after
                // runs second, so a hit there for the same id wins.
                boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
                if (isSystemField) {
                    String value = SystemFieldEnum.getI18Name(fieldId, user.getEmployeeId(), user.getTenantKey());
                    filter.put("fieldName", value);
                    filter.put("fieldShowName", value);
                    filter.put("showName", value);
                }

                if (fieldToLabelValue.containsKey(fieldId)) {
                    filter.put("fieldName", fieldToLabelValue.get(fieldId));
                    filter.put("fieldShowName", fieldToLabelValue.get(fieldId));
                    filter.put("showName", fieldToLabelValue.get(fieldId));
                }
                String configNameJson = StringUtils.toString(filter.get("configNameJson"));
                // The stored configNameJson is replaced with the version MutilangSetUtil returns
                // for this employee and tenant.
                String newConfigNameJson = MutilangSetUtil.getMultilingSetByJson(configNameJson, user.getEmployeeId(), user.getTenantKey());

                filter.put("configNameJson", newConfigNameJson);
                // showName is still a Map only if neither naming step above replaced it with a
                // string. In that case its nameAlias and nameAliasLabelId are rebuilt through
                // packingMultilangsetMap from MultilangSetService.
                if (filter.get("showName") instanceof Map) {
                    Map<String, Object> showNameMap = (Map<String, Object>) filter.get("showName");
                    Map<String, Object> mulShowNameMap = packingMultilangsetMap(Util.null2String(showNameMap.get("nameAlias")), Util.getLongValue(Util.null2String(showNameMap.get("nameAliasLabelId"))), user);
                    filter.put("showName", mulShowNameMap);
                }

                String componentKey = Util.null2String(filter.get("componentKey"));
                //自定义分组多语言处理，其他的分类在上一步已经处理过了
                if (componentKey.equals("GroupCustom")) {
                    // listFilterDefaultSets is changed in place, so the put that follows stores
                    // the same reference back.
                    Map<String, Object> listFilterDefaultSets = (Map<String, Object>) filter.get("listFilterDefaultSets");
                    if (Util.isNotEmpty(listFilterDefaultSets)) {
                        handleGroupCustomInternationalized(listFilterDefaultSets, user);
                        filter.put("listFilterDefaultSets", listFilterDefaultSets);
                    }
                }
                //选项字段分组多语言处理
                if (ComponentKeyAndDesc.isOptionKey(componentKey)) {
                    // Each option-type filter makes its own call to
                    // listFieldOptionByFieldIdsExcludeDelete, through
                    // handleGroupSetInternationalized, to refresh its group names.
                    Map<String, Object> listFilterDefaultSets = (Map<String, Object>) filter.get("listFilterDefaultSets");
                    if (Util.isNotEmpty(listFilterDefaultSets)) {
                        handleGroupSetInternationalized(listFilterDefaultSets, fieldId, user);
                    }
                }

            }
        }

    }

    /**
     * 处理甘特图国际化
     *
     * @param dataMap
     * @return
     */
    public boolean handleGanttI18n(Map<String, Object> dataMap, SimpleEmployee user) {
        // Returns false only for a null or empty map, and true once the steps complete. Filter and
        // datas failures are logged inside their handlers instead of surfacing. The order is icons
        // first, then filters, then the datas group list keyed by id.
        if (Util.isEmpty(dataMap)) {
            return false;
        }
        ganttIconNameInternationalized(dataMap);
        //过滤器
        handleFilterMap(dataMap, user);
        //甘特图分组
        if (Util.isNotEmpty(dataMap) && dataMap.containsKey("datas")) {
            List<Map<String, Object>> datas = (List<Map<String, Object>>) dataMap.get("datas");
            if (Util.isNotEmpty(datas)) {
                handleFieldInternationalized(datas, user);
            }
        }
        return true;
    }

    /**
     * 处理看板国际化
     *
     * @param dataMap
     */
    public void handleKanbanI18n(Map<String, Object> dataMap, SimpleEmployee user) {
        if (Util.isEmpty(dataMap)) {
            return;
        }
        //看板分组
        List<Map<String, Object>> options = (List<Map<String, Object>>) dataMap.get("options");
        if (Util.isNotEmpty(options)) {
            handleGroupOptionInternationalized(options, user);
        }
        //看板字段
        List<Map<String, Object>> datas = (List<Map<String, Object>>) dataMap.get("datas");
        if (Util.isNotEmpty(datas)) {
            handleFieldInternationalized(datas, user);
        }

    }

    /**
     * 甘特图国际化
     *
     * @param ganttInfo
     */
    public void ganttIconNameInternationalized(Map<String, Object> ganttInfo) {
        // Entries with category "1" take label 161814, and every other category, including a
        // missing one, takes 161815; the current iconName is passed as the second argument. Only a
        // ClassCastException from a mistyped list is caught.
        if (Util.isNotEmpty(ganttInfo)) {
            try {
                List<Map<String, Object>> ganttOccupyList = (List<Map<String, Object>>) ganttInfo.get("ganttOccupyList");
                if (Util.isNotEmpty(ganttOccupyList)) {
                    for (Map<String, Object> gantt : ganttOccupyList) {
                        String iconName = Util.null2String(gantt.get("iconName"));
                        String category = Util.null2String(gantt.get("category"));
                        if ("1".equals(category)) {
                            gantt.put("iconName", SystemEnv.getHtmlLabelName(161814L, iconName));
                        } else {
                            gantt.put("iconName", SystemEnv.getHtmlLabelName(161815L, iconName));
                        }

                    }
                }
            } catch (ClassCastException e) {
                log.error(" ClassCastException e: ", e);
            }
        }
    }

    /**
     * 处理排序国际化
     *
     * @param fields
     * @param user
     */
    public void handleDataSortInternationalized(List<Map<String, Object>> fields, SimpleEmployee user) {
        try {
            if (com.zalmevel.ebuilder.common.util.Util.isNotEmpty(fields)) {
                // Two batch lookups are made: the fieldId values feed fieldName and fieldShowName,
                // and the id values feed text. Each key is set from SystemFieldEnum first and then
                // replaced by a lookup hit.
                Map<String, String> fieldIdToLabelValue = getI18nFieldValue(fields, "fieldId", user);
                Map<String, String> fieldIdToLabelValueId = getI18nFieldValue(fields, "id", user);
                for (Map<String, Object> data : fields) {

                    String fieldId = Util.null2String(data.get("fieldId"));
                    boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
                    if (isSystemField) {
                        data.put("fieldName", SystemFieldEnum.getI18Name(fieldId, user.getEmployeeId(), user.getTenantKey()));
                        data.put("fieldShowName", SystemFieldEnum.getI18Name(fieldId, user.getEmployeeId(), user.getTenantKey()));
                    }

                    if (fieldIdToLabelValue.containsKey(fieldId)) {
                        data.put("fieldName", fieldIdToLabelValue.get(fieldId));
                        data.put("fieldShowName", fieldIdToLabelValue.get(fieldId));
                    }

                    String id = Util.null2String(data.get("id"));
                    if (SystemFieldEnum.checkSystemField(id)) {
                        data.put("text", SystemFieldEnum.getI18Name(id, user.getEmployeeId(), user.getTenantKey()));
                    }
                    if (fieldIdToLabelValueId.containsKey(id)) {
                        data.put("text", fieldIdToLabelValueId.get(id));
                    }
                }
            }
        } catch (ClassCastException e) {
            // Only ClassCastException is caught here. A non-numeric fieldId or id makes
            // getI18nFieldValue throw NumberFormatException to the caller.
            log.error(" handleDataSortInternationalized exception e: ", e);
        }
    }

    /**
     * 处理组的国际化
     *
     * @param fields
     * @param user
     */
    public void handleFieldInternationalized(List<Map<String, Object>> fields, SimpleEmployee user) {
        try {
            // text is keyed by each entry's id. All exceptions, including one from a null list,
            // are logged and swallowed, and entries processed before the failure stay changed.
            Map<String, String> fieldIdToLabelValue = getI18nFieldValue(fields, "id", user);
            for (Map<String, Object> field : fields) {
                String fieldId = com.zalmevel.ebuilder.common.util.Util.null2String(field.get("id"));
                boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
                if (isSystemField) {
                    field.put("text", SystemFieldEnum.getI18Name(fieldId, user.getEmployeeId(), user.getTenantKey()));
                }

                if (fieldIdToLabelValue.containsKey(fieldId)) {
                    field.put("text", fieldIdToLabelValue.get(fieldId));
                }
            }
        } catch (Exception e) {
            log.error(" handleFieldInternationalized exception e: ", e);
        }
    }

    /**
     * 处理自定义分的国际化
     *
     * @param listFilterDefaultSets
     * @param user
     */
    public void handleGroupCustomInternationalized(Map<String, Object> listFilterDefaultSets, SimpleEmployee user) {
        // Only group sets whose setName is a Map are rebuilt through packingMultilangsetMap;
        // string names are left as they are. Nothing is caught here, so a mistyped listGroupSets
        // throws to the caller.
        List<Map<String, Object>> listGroupSets = (List<Map<String, Object>>) listFilterDefaultSets.get("listGroupSets");
        if (Util.isNotEmpty(listGroupSets)) {
            for (Map<String, Object> groupSet : listGroupSets) {
                Object setName = groupSet.get("setName");
                if (setName instanceof Map) {
                    Map<String, Object> groupSetName = (Map<String, Object>) setName;
                    Map<String, Object> mulSetNameMap = packingMultilangsetMap(Util.null2String(groupSetName.get("nameAlias")), Util.getLongValue(Util.null2String(groupSetName.get("nameAliasLabelId"))), user);
                    groupSet.put("setName", mulSetNameMap);
                }
            }
        }
    }

    /**
     * 处理分组的国际化
     *
     * @param listFilterDefaultSets
     * @param fieldId
     * @param user
     */
    public void handleGroupSetInternationalized(Map<String, Object> listFilterDefaultSets, String fieldId, SimpleEmployee user) {
        // Options are fetched for this one field even when it is a system field, whose names come
        // from SystemFieldOptionEnum instead.
        List<FieldOption> fieldOptions = fieldOptionUtils.listFieldOptionByFieldIdsExcludeDelete(new ArrayList<>(Arrays.asList(new Long[]{Util.getLongValue(fieldId)})), user);
        Map<String, FieldOption> fieldOptionMap = new HashMap<>();
        if (Util.isNotEmpty(fieldOptions)) {
            // Keyed by option id as a string so that it matches the optionId strings read from the
            // group sets. Duplicate ids would make toMap throw IllegalStateException.
            fieldOptionMap = fieldOptions.stream().collect(Collectors.toMap(k -> StringUtils.toString(k.getId()), k -> k));
        }
        List<Map<String, Object>> listGroupSets = (List<Map<String, Object>>) listFilterDefaultSets.get("listGroupSets");
        boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
        if (Util.isNotEmpty(listGroupSets)) {
            for (Map<String, Object> groupSet : listGroupSets) {
                String optionId = Util.null2String(groupSet.get("optionId"));
                // A system field's name is applied only when SystemFieldOptionEnum returns a
                // non-empty one. Other fields use the loaded option's name, and group sets whose
                // optionId has no matching option keep their old name.
                if (isSystemField) {
                    String optionName = SystemFieldOptionEnum.getI18Name(fieldId, optionId, user.getEmployeeId(), user.getTenantKey());
                    if (Util.isNotEmpty(optionName)) {
                        groupSet.put("name", optionName);
                        groupSet.put("optionName", optionName);
                    }
                } else if (Util.isNotEmpty(fieldOptionMap)) {
                    FieldOption fieldOption = fieldOptionMap.get(optionId);
                    if (Util.isNotEmpty(fieldOption)) {
                        groupSet.put("name", fieldOption.getName());
                        groupSet.put("optionName", fieldOption.getName());
                    }
                }
            }
        }
    }


    /**
     * 处理看板的国际化
     *
     * @param options
     * @param user
     */
    public void handleGroupOptionInternationalized(List<Map<String, Object>> options, SimpleEmployee user) {
        for (Map<String, Object> data : options) {
            // A missing values list is treated as empty, so that option is skipped.
            List<Map<String, Object>> values = data.get("values") == null ? new ArrayList<>() : (List<Map<String, Object>>) data.get("values");

            // Field-based groupings are recognized by the presence of the fieldId key, even when
            // its value is null.
            boolean isField = data.containsKey("fieldId");

            for (Map<String, Object> value : values) {
                if (isField) {
                    String type = Util.null2String(value.get("type"));
                    // For field groupings only the value of type "0" is renamed, to label 92003;
                    // every other value keeps its name.
                    if (type.equals("0")) {
                        value.put("name", SystemEnv.getHtmlLabelName(92003L, "未分组"));
                    }
                } else {
                    Object name = value.get("name");
                    // Custom groupings rebuild Map names through packingMultilangsetMap, and
                    // string names stay unchanged.
                    if (name instanceof Map) {
                        Map<String, Object> nameMap = (Map<String, Object>) name;
                        Map<String, Object> mulNameMap = packingMultilangsetMap(Util.null2String(nameMap.get("nameAlias")), Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))), user);
                        value.put("name", mulNameMap);
                    }
                }
            }

        }
    }


    public Map<String, String> getI18nFieldValue(List<Map<String, Object>> fields, String fieldStr, SimpleEmployee user) {
        // Reads fieldStr from each entry, drops empty strings and parses the rest as longs. With
        // fieldStr "id", the entries {id:"12"} and {id:""} give [12], while a non-numeric value
        // throws NumberFormatException.
        List<Long> fieldIds = fields.stream().map(e -> Util.null2String(e.get(fieldStr))).collect(Collectors.toList()).stream().filter(e -> Util.isNotEmpty(e)).map(Long::valueOf).collect(Collectors.toList());
        return fieldI18nUtils.getFieldId2LabelValue(fieldIds, user);
    }

    /**
     * i18n buttonlist
     *
     * @param buttonList
     * @param user
     */
    public void handleI18nButton(List<Map<String, Object>> buttonList, SimpleEmployee user) {
        // Only buttons with a non-empty nameLabelId join the batch, keyed by that label id as a
        // long. Two buttons that share a label id make toMap throw IllegalStateException.
        Map<Long, String> buttonName = buttonList.stream().filter(e -> Util.isNotEmpty(e.get("nameLabelId"))).collect(Collectors.toMap(e -> Util.getLongValue(Util.null2String(e.get("nameLabelId"))), e -> Util.null2String(e.get("name"))));
        // The whole batch is translated in one call to the inherited getMultilingualForBatch, with
        // an empty second argument.
        Map<Long, String> i18nButtonName = getMultilingualForBatch(buttonName, "", user.getEmployeeId(), user.getTenantKey());

        for (Map<String, Object> data : buttonList) {
            Long nameLabelId = Util.getLongValue(Util.null2String(data.get("nameLabelId")));
            // Buttons whose label id got no translation keep their current name.
            if (Util.isNotEmpty(i18nButtonName) && i18nButtonName.containsKey(nameLabelId)) {
                data.put("name", i18nButtonName.get(nameLabelId));
            }
        }
    }


}
