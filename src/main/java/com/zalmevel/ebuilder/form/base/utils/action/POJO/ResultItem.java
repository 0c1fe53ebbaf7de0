/*
 * Lombok data holder that pairs a form data map with its data index, field, form field and sub
 * form ids.
 */
package com.zalmevel.ebuilder.form.base.utils.action.POJO;

import java.util.Map;

import lombok.Data;

@Data
public class ResultItem {

    private Map<String, Object> data;
    private Long dataIndex;
    private String fieldId;
    private String formField;
    private Long subFormId;
}
