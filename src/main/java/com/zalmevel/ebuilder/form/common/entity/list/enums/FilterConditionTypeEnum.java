package com.zalmevel.ebuilder.form.common.entity.list.enums;

import com.zalmevel.ebuilder.datasource.api.util.FieldTypeUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Compare types a list filter offers for a field, by the kind of its component.
 */
public enum FilterConditionTypeEnum {
    eq("等于"),
    neq("不等于"),
    gt("大于"),
    lt("小于"),
    gtAndEq("大于等于"),
    ltAndEq("小于等于"),
    between("介于"),
    include("包含"),
    notInclude("不包含"),
    isNull("为空"),
    isNotNull("不为空");

    private final String content;

    FilterConditionTypeEnum(String content) {
        this.content = content;
    }

    public String getId() {
        return name();
    }

    public String getContent() {
        return content;
    }

    /**
     * The text in the given language; only the built-in text is known here.
     */
    public String getContent(Integer langId) {
        return content;
    }

    public static List<FilterConditionTypeEnum> getValues(String compType, Boolean multiSelect) {
        List<FilterConditionTypeEnum> values = new ArrayList<>();
        switch (FieldTypeUtil.convertFieldType(compType)) {
            case "Number":
            case "Date":
                values.addAll(Arrays.asList(eq, neq, gt, lt, gtAndEq, ltAndEq, between));
                break;
            case "Select":
            case "Browser":
                values.addAll(Boolean.TRUE.equals(multiSelect) ? Arrays.asList(include, notInclude) : Arrays.asList(eq, neq, include, notInclude));
                break;
            default:
                values.addAll(Arrays.asList(include, notInclude, eq, neq));
        }
        values.add(isNull);
        values.add(isNotNull);
        return values;
    }

    /**
     * For a form field: rich text only matches by content; the other arguments do not narrow the
     * choice further.
     */
    public static List<FilterConditionTypeEnum> getValues(String compType, Boolean multiSelect, Long fieldId, boolean notRichText,
                                                          Map<String, Object> extra, boolean ownForm) {
        if (!notRichText) {
            return new ArrayList<>(Arrays.asList(include, notInclude, isNull, isNotNull));
        }
        return getValues(compType, multiSelect);
    }
}
