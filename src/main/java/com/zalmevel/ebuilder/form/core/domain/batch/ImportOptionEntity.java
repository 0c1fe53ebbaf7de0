package com.zalmevel.ebuilder.form.core.domain.batch;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataOperateType;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataType;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;

/**
 * Import options of a form object for one operation (add or update), either the system ones or a
 * user's own (personalization).
 */
@Data
@NoArgsConstructor
public class ImportOptionEntity {

    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    private DataType dataType;
    private DataOperateType dataOperateType;
    /**
     * Left out of both Jackson and fastjson output, so the employee never appears in serialized
     * options.
     */
    @JsonIgnore
    @JSONField(serialize = false)
    private SimpleEmployee user;
    /** The user's "remember my choices" flag (personal options). */
    private boolean remember;
    /** Whether the options come from a saved row (false: defaults). */
    private boolean saved;
    /**
     * Starts empty, so a new entity has a list to add to. getItemMap still accepts a null set
     * later.
     */
    private List<Item> items = new ArrayList<>();

    public ImportOptionEntity(Long objId, DataType dataType, DataOperateType dataOperateType, SimpleEmployee user) {
        this.objId = objId;
        this.dataType = dataType;
        this.dataOperateType = dataOperateType;
        this.user = user;
    }

    /** Pairs these (personal) items with the system ones of the same key. */
    public List<ItemMap> getItemMap(ImportOptionEntity sys) {
        List<ItemMap> result = new ArrayList<>();
        List<Item> sysItems = sys == null || sys.getItems() == null ? new ArrayList<>() : sys.getItems();
        for (Item item : items == null ? new ArrayList<Item>() : items) {
            ItemMap map = new ItemMap();
            map.setPersonalItem(item);
            // If no system item shares the key, sysItem stays null. If several do, the last one
            // wins.
            for (Item s : sysItems) {
                // Null keys never match on either side.
                if (s.getKey() != null && s.getKey().equals(item.getKey())) {
                    map.setSysItem(s);
                }
            }
            result.add(map);
        }
        return result;
    }

    /** One option: its key, default value, and whether users may change it. */
    @Data
    public static class Item {
        private String key;
        private String defaultValue;
        /**
         * Defaults to true, so users may change an item unless the flag is cleared.
         */
        private boolean allowCustom = true;
    }

    /** A personal item and the system item of the same key. */
    @Data
    public static class ItemMap {
        private Item personalItem;
        private Item sysItem;
    }

    private ImportOptionEntity addOption;
    private boolean autoAdd;
    private String itemMap;
    private List<Object> updateConditions;
    private ImportOptionEntity updateOption;
}
