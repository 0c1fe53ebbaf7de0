/*
 * Holds a field id, its string values, and result data and multi-select values as lists of
 * string-keyed maps.
 */
package com.zalmevel.ebuilder.form.fieldinterface.bean;

import lombok.Data;
import java.util.List;
import java.util.Map;

@Data
public class CalendarBean {
    private List<String> fieldValues;

    private Long fieldId;

    private List<Map<String, Object>> resultDatas;

    private List<Map<String,  Object>> multiSelectValues;
}
