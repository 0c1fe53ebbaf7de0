/*
 * Ties each short numeric format code to a date pattern and a prebuilt DateTimeFormatter. A static
 * map keyed by code resolves codes, and any code it does not hold falls back to yyyy_MM_dd.
 */
package com.zalmevel.ebuilder.coms.dev.nchart.time.enums;

import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

/**
 * 用來將formatType对应到给定的DateTimeFormatter
 * 除了给定的对应，其余的情况都会将Formatter设置为yyyy-MM-dd
 */
public enum DateFormatterType {

    yyyy_MM_dd_HH_mm_ss("yyyy-MM-dd HH:mm:ss", "6", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
    yyyy_MM_dd_HH_mm("yyyy-MM-dd HH:mm", "5", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")),
    yyyy_MM_dd_HH("yyyy-MM-dd HH", "9", DateTimeFormatter.ofPattern("yyyy-MM-dd HH")),
    yyyy_MM_dd("yyyy-MM-dd", "3", DateTimeFormatter.ofPattern("yyyy-MM-dd")),
    yyyy_MM("yyyy-MM", "2", DateTimeFormatter.ofPattern("yyyy-MM")),
    yyyy("yyyy", "1", DateTimeFormatter.ofPattern("yyyy")),;

    private final String pattern;
    private final String formatType;
    private final DateTimeFormatter formatter;

    /**
     * Keyed by formatType code rather than by pattern, and filled once when the enum class
     * initializes.
     */
    private static final Map<String, DateFormatterType> formatTypeMapping = new HashMap<>();

    DateFormatterType(String pattern, String formatType, DateTimeFormatter formatter) {
        this.pattern = pattern;
        this.formatType = formatType;
        this.formatter = formatter;
    }

    static {
        for (DateFormatterType value : DateFormatterType.values()) {
            formatTypeMapping.put(value.getFormatType(), value);
        }
    }

    /**
     * Never returns null, because fromFormatType always falls back to a constant.
     */
    public static DateTimeFormatter getFormatterByFormatType(String formatType) {
        return fromFormatType(formatType).getFormatter();
    }

    /**
     * For example, "5" gives yyyy_MM_dd_HH_mm, while "4" or an unknown code gives yyyy_MM_dd.
     */
    public static DateFormatterType fromFormatType(String formatType){
       DateFormatterType dateFormatterType = formatTypeMapping.get(formatType);
        return dateFormatterType == null ? DateFormatterType.yyyy_MM_dd : dateFormatterType;
    }

    /**
     * Searches the same code-keyed map as fromFormatType, so a pattern string such as "yyyy-MM"
     * finds no entry and yields yyyy_MM_dd.
     */
    public static  DateFormatterType fromPattern(String formatType){
       DateFormatterType dateFormatterType = formatTypeMapping.get(formatType);
        return dateFormatterType == null ? DateFormatterType.yyyy_MM_dd : dateFormatterType;
    }

    public String getPattern() {
        return pattern;
    }

    public String getFormatType() {
        return formatType;
    }

    public DateTimeFormatter getFormatter() {
        return formatter;
    }
}
