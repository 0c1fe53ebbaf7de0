// Stand-in for the workflow server's data type (not in this repository); members as the parts use them.
package com.zalmevel.workflow.common.entity.formdef;

import com.zalmevel.workflow.common.constant.formdef.WfFieldTypeTag;
import lombok.Data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The value of one form field of a workflow request: the field, its row in a detail table, and the value. */
@Data
public class WfFieldValueEntity {
    /** The id and name of the field. */
    private Long id;
    private String name;
    /** The detail table and row the value is in (-1 / null: the main table). */
    private Long detailTableId;
    private boolean detail;
    private Integer rowIndex;
    private List<WfFieldTypeTag> tags;
    /** The value as stored (option ids for a select). */
    private String realValue;
    /** The value as shown, and for a select the ids of its options. */
    private String value;
    private String idValues;
    /** For a select: one entry (id, name) per chosen option. */
    private List<Map<String, String>> valueObj;
    private Map<String, Object> otherParams;

    /** Sets the chosen options from comma-separated ids and the names in the same order. */
    public void generateValueObjByList(String ids, String names) {
        this.idValues = ids;
        this.value = names;
        String[] idArray = ids == null || ids.isEmpty() ? new String[0] : ids.split(",");
        String[] nameArray = names == null || names.isEmpty() ? new String[0] : names.split(",");
        List<Map<String, String>> options = new ArrayList<>();
        for (int i = 0; i < idArray.length; i++) {
            Map<String, String> option = new LinkedHashMap<>();
            option.put("id", idArray[i]);
            option.put("name", i < nameArray.length ? nameArray[i] : "");
            options.add(option);
        }
        this.valueObj = options;
    }
}
