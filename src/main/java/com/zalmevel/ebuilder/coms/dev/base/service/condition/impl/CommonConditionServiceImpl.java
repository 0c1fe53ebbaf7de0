/*
 * Implements the shared condition helpers: indexing a dataset's tables by id, pruning date range
 * options through DateParser, and building one form item per filter field. A field becomes a
 * SELECT item when batch options exist for its id or its compType is a select type; otherwise it
 * becomes a CUSTOM item. Each item carries compType, field type, field id, objId and terminal type
 * in otherParams. A comma-separated default value becomes the item's list value.
 */
package com.zalmevel.ebuilder.coms.dev.base.service.condition.impl;

import com.zalmevel.common.component.search.item.WeaSearchConditionItem;
import com.zalmevel.common.component.search.item.WeaSearchConditionItemType;
import com.zalmevel.common.component.search.item.WeaSearchConditionOption;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.coms.dev.base.service.condition.CommonConditionService;
import com.zalmevel.ebuilder.coms.sdk.core.condition.parser.impl.DateParser;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Filter form helpers shared by the list, chart and filter condition services. */
@Service
public class CommonConditionServiceImpl implements CommonConditionService {

    /**
     * Component types that render as a select even when no options are supplied for the field.
     */
    private static final List<String> SELECT_TYPES = Arrays.asList("Select", "RadioBox", "CheckBox", "SelectMultiple");

    @Autowired
    private DateParser dateParser;

    @Override
    public Map<String, Map<String, Object>> getTableToFieldsMap(Map<String, Object> dataset) {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        Dataset ds = Dataset.from(dataset);
        // An empty map is returned when the dataset config cannot be read.
        if (ds == null) {
            return result;
        }
        for (Map<String, Object> table : ds.allRawQueryFields(ds)) {
            // A table is keyed by objId, falling back to id, and tables with neither are skipped.
            // The LinkedHashMap keeps table order, and a later table with the same key replaces
            // the earlier one.
            Object key = table.get("objId") != null ? table.get("objId") : table.get("id");
            if (key != null) {
                result.put(key.toString(), table);
            }
        }
        return result;
    }

    @Override
    public Object removeUnRangeList(List<String> list, String groupId, String datasetType, String type, Map<String, Object> fieldBasic) {
        // Pure delegation, so every pruning rule lives in DateParser.
        return dateParser.removeUnRangeList(list, groupId, datasetType, type, fieldBasic);
    }

    @Override
    public WeaSearchConditionItem getWeaSearchConditionItemByField(Map<String, Object> params, TerminalType terminalType,
                                                                   Map<String, Object> field, int level,
                                                                   List<Map<String, Object>> listFilterSets,
                                                                   Map<String, Object> defaultValues,
                                                                   Map<String, List<Map<String, Object>>> optionsBatch,
                                                                   Dataset dataset, Map<String, Object> tableInfo) {
        String fieldId = str(field.get("id"));
        String compType = str(field.get("compType"));
        // optionsBatch holds pre-fetched options per field id; a null batch counts as no options.
        List<Map<String, Object>> options = optionsBatch == null ? null : optionsBatch.get(fieldId);
        WeaSearchConditionItem item;
        // Example: a field of compType "Input" with two batch options still becomes a select, and
        // a "RadioBox" field with no options becomes a select with an empty option list.
        if ((options != null && !options.isEmpty()) || SELECT_TYPES.contains(compType)) {
            item = new WeaSearchConditionItem(WeaSearchConditionItemType.SELECT);
            List<WeaSearchConditionOption> conditionOptions = new ArrayList<>();
            if (options != null) {
                for (Map<String, Object> option : options) {
                    // Each option maps its id to the value and its name to the label; missing
                    // entries become empty strings.
                    conditionOptions.add(new WeaSearchConditionOption(str(option.get("id")), str(option.get("name"))));
                }
            }
            item.setOptions(conditionOptions);
            // The item is multiple only for CheckBox, or when the field's multiSelect reads
            // "true"; any other select type stays single otherwise.
            item.setMultiple("CheckBox".equals(compType) || "true".equals(str(field.get("multiSelect"))));
        } else {
            item = new WeaSearchConditionItem(WeaSearchConditionItemType.CUSTOM);
            item.setMultiple(false);
        }
        Map<String, Object> otherParams = new HashMap<>();
        otherParams.put("compType", compType);
        otherParams.put("fieldType", str(field.get("type")));
        otherParams.put("fieldId", fieldId);
        // objId is taken from the table info when it is given, otherwise from the field itself.
        otherParams.put("objId", tableInfo == null ? str(field.get("objId")) : str(tableInfo.get("objId")));
        // A null terminal type is sent as an empty string.
        otherParams.put("terminalType", terminalType == null ? "" : terminalType.name());
        item.setOtherParams(otherParams);
        Object value = defaultValues == null ? null : defaultValues.get(fieldId);
        // Example: a default of "3,7" becomes the value list ["3", "7"], while an empty or missing
        // default leaves the value unset.
        if (value != null && !str(value).isEmpty()) {
            item.setValue(new ArrayList<>(Arrays.asList(str(value).split(","))));
        }
        return item;
    }

    /**
     * Null-safe toString used for every map value read here, so absent keys yield "" instead of
     * throwing.
     */
    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }
}
