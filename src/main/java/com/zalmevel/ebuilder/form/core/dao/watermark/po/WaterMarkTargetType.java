package com.zalmevel.ebuilder.form.core.dao.watermark.po;

/**
 * Where the watermark is drawn: on form cards or on views.
 */
public enum WaterMarkTargetType {
    /**
     * Lower-case constants: valueOf and name() match them exactly, so case matters.
     */
    form, view
}
