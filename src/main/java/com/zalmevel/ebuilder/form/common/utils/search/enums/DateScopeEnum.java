package com.zalmevel.ebuilder.form.common.utils.search.enums;

/**
 * Date ranges a date search can pick; the name is the value the search carries.
 */
public enum DateScopeEnum {
    ALL_DATE("0"),
    TODAY("1"),
    THIS_WEEK("2"),
    THIS_MONTH("3"),
    THIS_SEASON("4"),
    THIS_YEAR("5"),
    CUSTOM_DATE("6"),
    LAST_MONTH("7"),
    LAST_WEEK("8"),
    LAST_YEAR("9"),
    LAST_SEASON("10"),
    YESTERDAY("11"),
    TOMORROW("12"),
    NEXT_WEEK("13"),
    NEXT_MONTH("14"),
    NEXT_SEASON("15"),
    NEXT_YEAR("16"),
    FIRST_HALF_YEAR("17"),
    NEXT_HALF_YEAR("18");

    private final String name;

    /**
     * This field is not Enum.name(). getName gives the number text, so TODAY gives "1" while
     * name() gives "TODAY".
     */
    DateScopeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
