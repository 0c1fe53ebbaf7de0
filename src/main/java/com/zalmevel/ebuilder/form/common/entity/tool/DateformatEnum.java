package com.zalmevel.ebuilder.form.common.entity.tool;

public enum DateformatEnum {
    y, ym, ymd, ymdhm, ymdhms;
}
