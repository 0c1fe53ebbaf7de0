package com.zalmevel.ebuilder.coms.sdk.core.dto.config.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.zalmevel.ebuilder.common.proxy.DataSetServiceProxy;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.extdatasource.JoinDataConfig;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DataPermissionDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import lombok.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The dataset of a component config: where the data comes from (type, group, id) and its fields.
 * fields holds the tables of the dataset, each with its "fields" list (a table without such a list
 * is a field itself).
 */
@Data
public class Dataset {

    private String id;

    private SourceType type;

    private String groupId;

    private String appId;

    private String datasetType;

    private String text;

    private String tableAlias;

    /**
     * False unless set; the JSON config may also set it to null.
     */
    private Boolean isCustomFields = false;

    /**
     * Each entry is a table map holding a "fields" list, or a field map itself. While empty,
     * allRawQueryFields loads it from the data-set service.
     */
    private List<Map<String, Object>> fields = new ArrayList<>();

    /** Names of fields removed from the dataset since the component was configured. */
    private List<String> removedFields = new ArrayList<>();

    private Map<String, Object> dataGroupConfig;

    private String dataGroupMemoTime;

    private Map<String, Object> ebuilderDataConfig;

    private List<DataPermissionDto> dataPermissions;

    private List<JoinDataConfig> dataExtConfig;

    /** Objects that travel with the dataset during one query (not stored). */
    @JSONField(serialize = false)
    private transient Map<String, Object> ctx = new HashMap<>();

    public Dataset() {
    }

    public Dataset(String id, SourceType type, String groupId) {
        this.id = id;
        this.type = type;
        this.groupId = groupId;
    }

    public Dataset(String id, SourceType type, String groupId, String dataGroupMemoTime) {
        this(id, type, groupId);
        this.dataGroupMemoTime = dataGroupMemoTime;
    }

    public Dataset(String id, SourceType type, String groupId, String dataGroupMemoTime, String datasetType) {
        this(id, type, groupId, dataGroupMemoTime);
        this.datasetType = datasetType;
    }

    public static Dataset from(Map<String, Object> map) {
        // A JSON round trip turns nested maps into typed members (SourceType, JoinDataConfig,
        // DataPermissionDto). A null map gives null.
        return map == null ? null : JSON.parseObject(JSON.toJSONString(map), Dataset.class);
    }

    /** Puts an object into the context of the current query. */
    public void put(String key, Object value) {
        ctx.put(key, value);
    }

    /** Key of the dataset: type, group and id. */
    public String datasetKey() {
        // Missing parts become empty strings: with no type, groupId "g1" and id "7" the key is
        // "_g1_7".
        return (type == null ? "" : type.name()) + "_" + Objects.toString(groupId, "") + "_" + Objects.toString(id, "");
    }

    /** Drops the fields held, so they are read again (custom field lists). */
    public void reset() {
        // Puts in a new list rather than clearing the old one, so a list handed out earlier keeps
        // its entries.
        fields = new ArrayList<>();
    }

    public boolean removedField(String fieldName) {
        // A null name or a null removedFields list gives false.
        return fieldName != null && removedFields != null && removedFields.contains(fieldName);
    }

    /**
     * The table entries of the given dataset (each with its "fields"); when it holds none, they are read once from the
     * data-set service (grouped by table, as the components ask for them).
     */
    public List<Map<String, Object>> allRawQueryFields(Dataset dataset) {
        // Works on the given dataset, not on this one, and stores the loaded tables in it.
        if (dataset == null) {
            return new ArrayList<>();
        }
        // Loads only when fields are null or empty and id and type are set. An empty reply is
        // stored as an empty list, so every later call asks the service again.
        if ((dataset.getFields() == null || dataset.getFields().isEmpty()) && dataset.getId() != null && dataset.getType() != null) {
            FieldQuery fieldQuery = new FieldQuery();
            fieldQuery.setSourceId(dataset.getId());
            fieldQuery.setGroupId(dataset.getGroupId());
            fieldQuery.setSourceType(dataset.getType());
            fieldQuery.setAppId(dataset.getAppId());
            fieldQuery.setFilter(false);
            fieldQuery.setEnableMerge(false);
            fieldQuery.setDetailGroup(true);
            fieldQuery.setNeedChild(false);
            fieldQuery.setFormatType("1");
            List<Map<String, Object>> tables = DataSetServiceProxy.get().getFields(fieldQuery);
            // A null reply is stored as an empty list, so later reads never see null.
            dataset.setFields(tables == null ? new ArrayList<>() : tables);
        }
        return dataset.getFields() == null ? new ArrayList<>() : dataset.getFields();
    }

    /** All fields of the given dataset, the fields of every table in order. */
    @SuppressWarnings("unchecked")
    public List<QueryField> allQueryFields(Dataset dataset) {
        List<QueryField> result = new ArrayList<>();
        // May call the data-set service through allRawQueryFields, so callers that loop should
        // reuse the result.
        for (Map<String, Object> table : allRawQueryFields(dataset)) {
            Object tableFields = table.get("fields");
            // A table whose "fields" is missing, not a list, or empty counts as a single field.
            // Non-map items in a list are skipped.
            if (tableFields instanceof List && !((List<?>) tableFields).isEmpty()) {
                for (Object field : (List<Object>) tableFields) {
                    if (field instanceof Map) {
                        result.add(QueryField.fromMap((Map<String, Object>) field));
                    }
                }
            } else {
                result.add(QueryField.fromMap(table));
            }
        }
        return result;
    }

    /** All fields of the given dataset by id, name and short key. */
    public Map<String, QueryField> allQueryFieldsMap(Dataset dataset) {
        Map<String, QueryField> map = new LinkedHashMap<>();
        for (QueryField field : allQueryFields(dataset)) {
            // putIfAbsent lets the earlier field keep a key. If a later field's short key equals
            // an earlier field's name, the key stays with the earlier field. Null and empty keys
            // are skipped.
            for (String key : new String[]{field.getShortKey(), field.getName(), field.getId()}) {
                if (key != null && !key.isEmpty()) {
                    map.putIfAbsent(key, field);
                }
            }
        }
        return map;
    }

    /** The field of the given dataset with this id, name or short key; null when none. */
    public QueryField getField(Dataset dataset, String key) {
        // Builds the whole map on every call. A null key gives null.
        return key == null ? null : allQueryFieldsMap(dataset).get(key);
    }

    /** The field of the given dataset that stands for the given field (same id, name or short key). */
    public QueryField getField(Dataset dataset, QueryField field) {
        if (field == null) {
            return null;
        }
        Map<String, QueryField> map = allQueryFieldsMap(dataset);
        // Tries id, then name, then short key, and the first hit wins. Because the map mixes kinds
        // of keys, the given field's id can match another field's name.
        for (String key : new String[]{field.getId(), field.getName(), field.getShortKey()}) {
            if (key != null && map.containsKey(key)) {
                return map.get(key);
            }
        }
        return null;
    }

    /** The primary key field of the main table. */
    public QueryField mainField() {
        // First pass: the field marked as main primary key.
        for (QueryField field : allQueryFields(this)) {
            if (Boolean.TRUE.equals(field.getMainPrimaryKey())) {
                return field;
            }
        }
        // Second pass: a field named "id" in any case whose mainField is not false (null counts).
        // Each loop calls allQueryFields again.
        for (QueryField field : allQueryFields(this)) {
            if ("id".equalsIgnoreCase(field.getName()) && !Boolean.FALSE.equals(field.getMainField())) {
                return field;
            }
        }
        return null;
    }
}
