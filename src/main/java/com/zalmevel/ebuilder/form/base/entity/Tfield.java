/*
 * Groups the columns of a field record: BigDecimal ids for the field, object and parent, tenant
 * key, names, type, two multi-select flags, compare types, a short number and config text, with no
 * logic.
 */
package com.zalmevel.ebuilder.form.base.entity;

import java.math.BigDecimal;

public class Tfield {
    private BigDecimal id;
    private String tenantKey;
    private BigDecimal objId;
    private String name;
    private String subName;
    private String showName;
    private String type;
    private Boolean multiSelect;
    private Boolean conditionMultiSelect;
    private String usableCompareTypes;
    private BigDecimal parentId;
    private Short number;
    private String config;
}
