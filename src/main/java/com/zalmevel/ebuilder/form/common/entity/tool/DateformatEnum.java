package com.zalmevel.ebuilder.form.common.entity.tool;

/**
 * Date formats of form values, from year only to seconds.
 */
public enum DateformatEnum {
    y("yyyy"),
    ym("yyyy-MM"),
    ymd("yyyy-MM-dd"),
    ymdhm("yyyy-MM-dd HH:mm"),
    ymdhms("yyyy-MM-dd HH:mm:ss");

    private final String format;

    DateformatEnum(String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }
}
