/*
 * A field name with a map of string conditions keyed by text.
 */
package com.zalmevel.ebuilder.form.base.parser.sqlparser;

import java.util.Map;

import lombok.Data;

@Data
public class JsonSqlField {

    private Map<String, String> conditions;
    private String fieldName;
}
