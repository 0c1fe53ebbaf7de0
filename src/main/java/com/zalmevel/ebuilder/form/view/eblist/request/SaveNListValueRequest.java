/*
 * Holds the request body for saving list settings, with Lombok @Data generating the accessors. Its
 * lookup method returns one of three settings by a string key.
 */
package com.zalmevel.ebuilder.form.view.eblist.request;

import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class SaveNListValueRequest {
    private Long listId;
    /**
     * Column field definitions are kept separately for each TerminalType.
     */
    private Map<TerminalType, List<Map<String, Object>>> tableFields;
    private Map<String, Object> field;
    private List<Map<String, Object>> orders;
    private Map<String, Object> searchConditions;

    private TerminalType terminalType;
    private String listName;
    private Integer pageSize;
    private Map<String, Object> filter;

    private Map<String, Object> baseInfo;

    /**
     * "order" (singular) returns orders, and "searchConditions" and "filter" return their own
     * fields. Any other key, including "field" or "baseInfo", returns null. A null key throws
     * NullPointerException from the string switch.
     */
    public Object getValueByKey(String key) {
        switch (key) {
            case "order":
                return this.getOrders();
            case "searchConditions":
                return this.getSearchConditions();
            case "filter":
                return this.getFilter();
            default:
                return null;
        }
    }

}
