package com.zalmevel.ebuilder.form.common.entity.tool;

/**
 * Date formats of form values, from year only to seconds.
 */
public enum DateformatEnum {
    y("yyyy"),
    ym("yyyy-MM"),
    ymd("yyyy-MM-dd"),
    ymdh("yyyy-MM-dd HH"),
    ymdhm("yyyy-MM-dd HH:mm"),
    ymdhms("yyyy-MM-dd HH:mm:ss"),
    hm("HH:mm"),
    hms("HH:mm:ss");

    private final String format;

    DateformatEnum(String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }

    /** The format of the pattern (or of its name), null for an empty or unknown one. */
    public static DateformatEnum getformatEnum(String format) {
        return getformatEnum(format, null);
    }

    /** The format of the pattern (or of its name), def for an empty or unknown one. */
    public static DateformatEnum getformatEnum(String format, DateformatEnum def) {
        // Null returns def at once, before trim would be called on it.
        if (format == null) {
            return def;
        }
        // Surrounding spaces are dropped, so " yyyy-MM " gives ym; case still counts, so "YMD"
        // matches nothing.
        String f = format.trim();
        for (DateformatEnum e : values()) {
            // Pattern or constant name both match: "ymd" and "yyyy-MM-dd" both give ymd.
            if (e.format.equals(f) || e.name().equals(f)) {
                return e;
            }
        }
        // An empty or blank string matches no pattern or name, so it also gives def.
        return def;
    }
}
