/*
 * Maps an ebdf_water_mark row. It holds an enable flag, a target type, a text-or-image type with
 * its content source, and drawing settings, along with the text or the image id.
 */
package com.zalmevel.ebuilder.form.core.dao.watermark.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_water_mark")
public class WaterMarkPO extends EBBaseEntity {

    /**
     * angle, width and height are Strings, so numeric drawing values are stored and returned as
     * text.
     */
    private String angle;
    private WaterMarkContentType contentType;
    private Integer enableWaterMark;
    private String fillStyle;
    private String font;
    private String height;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long imgId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    private WaterMarkTargetType targetType;
    private String txtContent;
    private WaterMarkType waterMarkType;
    private String width;
}
