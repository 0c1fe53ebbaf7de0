/*
 * Carries a field's id, order, component, type codes and enable flag, together with a form id and
 * form name and a nested list of TemplateFieldPO rows.
 */
package com.zalmevel.ebuilder.form.base.entity.impExp;

import com.zalmevel.ebuilder.form.base.dao.obj.po.TemplateFieldPO;
import java.util.List;

import lombok.Data;

@Data
public class ImpTemplateFieldVO {

    private String component;
    private Integer dataOperateType;
    private Integer dataType;
    private Integer fieldEnable;
    private Long fieldId;
    private List<TemplateFieldPO> fieldList;
    private Integer fieldOrder;
    private String formId;
    private String formName;
    private Long id;
}
