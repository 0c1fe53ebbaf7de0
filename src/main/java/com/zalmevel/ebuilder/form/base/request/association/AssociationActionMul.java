/*
 * Lombok @Data holder for one action attached to an association field, inheriting from BaseEntity,
 * with generated accessors, equals, hashCode and toString. name and desc are typed Object, so they
 * accept any JSON shape. The two Long ids are written as JSON strings.
 */
package com.zalmevel.ebuilder.form.base.request.association;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.form.esb.dto.ButtonEsbListDto;
import lombok.Data;

import java.util.List;

/**
 * 关联字段的多动作VO
 */
@Data
public class AssociationActionMul extends BaseEntity {
    private String idStr;

    private Object name;

    private String actionType;
    private String dataruleId;
    private String datarule;
    private String conditionTxt;
    /**
     * Primitive ints default to 0 when a value is absent, unlike the nullable Integer fields.
     */
    private int enable;
    private int showOrder;

    private String url;

    private String urlType;

    private String openType;

    /**
     * Writing the Long as a string keeps large ids exact in JavaScript clients, whose numbers lose
     * precision beyond 2^53.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long associationId;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long urlFieldId;

    private float windowSize;

    private String interfacePath;
    private Object desc;

    private String params;

    private Integer showReplyNum;

    private String littlecardName;

    private String littlecardJson;

    /**
     * 附加字段
     */
    private String ecode;
    /**
     * 是否开启日志
     */
    private Integer enableLog;

    private List<ButtonEsbListDto> buttonEsbList;


}
