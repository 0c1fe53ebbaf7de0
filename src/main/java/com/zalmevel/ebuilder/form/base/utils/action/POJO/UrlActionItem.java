/*
 * Lombok data holder that maps a source, given by component key, type and value, onto a target of
 * a given target type.
 */
package com.zalmevel.ebuilder.form.base.utils.action.POJO;

import lombok.Data;

@Data
public class UrlActionItem {

    private String sourceComponentKey;
    private String sourceType;
    private String sourceValue;
    private String target;
    private String targetType;
}
