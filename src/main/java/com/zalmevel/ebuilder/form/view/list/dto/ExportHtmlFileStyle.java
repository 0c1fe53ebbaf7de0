/*
 * Wraps one watermark record; Lombok's @Data generates its accessors, equals, hashCode and
 * toString.
 */
package com.zalmevel.ebuilder.form.view.list.dto;

import com.zalmevel.ebuilder.form.core.dao.watermark.po.WaterMarkPO;
import lombok.Data;

@Data
public class ExportHtmlFileStyle {

    private WaterMarkPO waterMarkPO;

}
