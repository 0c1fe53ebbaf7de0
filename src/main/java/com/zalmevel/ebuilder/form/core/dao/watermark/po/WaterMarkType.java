package com.zalmevel.ebuilder.form.core.dao.watermark.po;

/**
 * What a watermark shows: text or an image.
 */
public enum WaterMarkType {
    /**
     * Lower-case constants: valueOf and name() match them exactly, so case matters.
     */
    text, image
}
