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
    eq("等于", " = "),
    notEq("不等于", " <> "),
    gt("大于", " > "),
    lt("小于", " < "),
    gtAndEq("大于等于", " >= "),
    ltAndEq("小于等于", " <= "),
    between("介于", " between "),
    in("属于", " in "),
    notIn("不属于", " not in "),
    /**
     * include and in share " in ", and like, startWith and endWith share " like ". The sqlKey
     * alone does not tell these apart.
     */
    include("包含", " in "),
    notInclude("不包含", " not in "),
    like("类似", " like "),
    notLike("不类似", " not like "),
    startWith("开头是", " like "),
    endWith("结尾是", " like "),
    isNull("为空", " is null "),
    isNotNull("不为空", " is not null ");

    private final String content;

    /** The SQL operator of the compare type, with blanks around it (the value follows it). */
    private final String sqlKey;

    FilterConditionTypeEnum(String content, String sqlKey) {
        this.content = content;
        this.sqlKey = sqlKey;
    }

    /** The compare type of the id (its name), null for an empty or unknown id. */
    public static FilterConditionTypeEnum getFilterConditionTypeEnum(String id) {
        // The id is trimmed but matched case-sensitively: " eq " finds eq, "EQ" finds nothing.
        if (id == null) {
            return null;
        }
        for (FilterConditionTypeEnum value : values()) {
            if (value.name().equals(id.trim())) {
                return value;
            }
        }
        return null;
    }

    public String getSqlKey() {
        return sqlKey;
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
        // langId is not used, so every language gets the same text.
        return content;
    }

    /**
     * The compare types offered for a component type, in display order, in a new list on each
     * call.
     */
    public static List<FilterConditionTypeEnum> getValues(String compType, Boolean multiSelect) {
        List<FilterConditionTypeEnum> values = new ArrayList<>();
        // convertFieldType must give a non-null name, since a switch on a null String throws a
        // NullPointerException.
        switch (FieldTypeUtil.convertFieldType(compType)) {
            case "Number":
            case "Date":
                values.addAll(Arrays.asList(eq, notEq, gt, lt, gtAndEq, ltAndEq, between));
                break;
            case "Select":
            case "Browser":
                // A null multiSelect counts as single select. Multi-select drops eq and notEq, as
                // one value cannot equal a set.
                values.addAll(Boolean.TRUE.equals(multiSelect) ? Arrays.asList(include, notInclude) : Arrays.asList(eq, notEq, include, notInclude));
                break;
            default:
                values.addAll(Arrays.asList(include, notInclude, eq, notEq));
        }
        // isNull and isNotNull always come last. A Number field gets 9 entries: seven compares
        // plus these two.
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
