/*
 * Lombok @Data holder for an association action built on BaseAction; unlike AssociationActionMul,
 * name and desc are plain strings and associationId is written as a JSON number.
 */
package com.zalmevel.ebuilder.form.base.request.association;

import com.zalmevel.ebuilder.form.common.entity.action.BaseAction;
import com.zalmevel.ebuilder.form.esb.dto.ButtonEsbListDto;
import lombok.Data;

import java.util.List;

/**
 * 关联动作VO
 */
@Data
public class AssociationActionVO extends BaseAction {

    private int enable;

    private String interfaceDesc;

    private String desc;
    private String name;
    private Long associationId;
    /**
     * 第三方esb配置
     */
    private List<ButtonEsbListDto> buttonEsbList;

    /**
     * 默认动作
     */
    private Integer defaultAction;
}
