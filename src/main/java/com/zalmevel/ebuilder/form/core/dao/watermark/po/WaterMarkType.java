package com.zalmevel.ebuilder.form.core.dao.watermark.po;

public enum WaterMarkType {
    ;
}
