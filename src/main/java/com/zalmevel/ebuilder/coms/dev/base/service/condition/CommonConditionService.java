package com.zalmevel.ebuilder.coms.dev.base.service.condition;

import com.zalmevel.common.component.search.item.WeaSearchConditionItem;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;

import java.util.List;
import java.util.Map;

/** Shared parts of the condition (filter form) services. */
public interface CommonConditionService {

    /** The tables of a dataset config by table (obj) id, each with its "fields". */
    Map<String, Map<String, Object>> getTableToFieldsMap(Map<String, Object> dataset);

    /** The date range options of a field without the ones its dataset cannot filter on. */
    Object removeUnRangeList(List<String> list, String groupId, String datasetType, String type, Map<String, Object> fieldBasic);

    /** The form item of one filter field: a select over its options, else a custom item of its component type. */
    WeaSearchConditionItem getWeaSearchConditionItemByField(Map<String, Object> params, TerminalType terminalType,
                                                            Map<String, Object> field, int level,
                                                            List<Map<String, Object>> listFilterSets,
                                                            Map<String, Object> defaultValues,
                                                            Map<String, List<Map<String, Object>>> optionsBatch,
                                                            Dataset dataset, Map<String, Object> tableInfo);
}
