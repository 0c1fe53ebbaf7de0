/*
 * Holds a temporary field id string and a string-keyed map of data.
 */
package com.zalmevel.ebuilder.form.fieldinterface.bean;

import lombok.Data;
import java.util.Map;

@Data
public class MindBean {
    private String tempFieldId;

    private Map<String, Object> data;
}
