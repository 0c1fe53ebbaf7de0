package com.zalmevel.ebuilder.form.core.dao.watermark.po;

/**
 * Where a text watermark's text comes from: the set text or the current user's name.
 */
public enum WaterMarkContentType {
    /**
     * Lower-case constants: valueOf and name() match them exactly, so case matters.
     */
    custom, currentUser
}
