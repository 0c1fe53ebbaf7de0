/*
 * Groups templates under a named, ordered category. A category carries a display name, a default
 * name, a multilingual label id, a system flag, its owning module and a template type, plus a list
 * of template entities. The class has no table annotation, and it is Serializable with a fixed
 * serialVersionUID.
 */
package com.zalmevel.ebuilder.common.module.designer.entity;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.designer.enums.TemplateType;

import java.io.Serializable;
import java.util.List;

public class TemplateCategoryEntity extends BaseEntity implements Serializable {
    /**
     * This fixed serialVersionUID keeps serialized instances compatible after recompilation, as
     * long as the fields stay compatible.
     */
    private static final long serialVersionUID = 156181631658156L;
    private String name;
    private String defaultName;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long nameLabelId;

    private Integer showOrder;

    private Integer isSys;

    private BelongModule belongModule;

    private TemplateType templateType;

    private List<BaseEntity> templates;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    /**
     * The label id is written to JSON as a string, so long ids reach JavaScript clients without
     * rounding.
     */
    public Long getNameLabelId() {
        return nameLabelId;
    }

    public void setNameLabelId(Long nameLabelId) {
        this.nameLabelId = nameLabelId;
    }

    public Integer getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(Integer showOrder) {
        this.showOrder = showOrder;
    }

    public Integer getIsSys() {
        return isSys;
    }

    /**
     * The system flag is a nullable Integer, and no values are enforced here.
     */
    public void setIsSys(Integer isSys) {
        this.isSys = isSys;
    }

    public BelongModule getBelongModule() {
        return belongModule;
    }

    public void setBelongModule(BelongModule belongModule) {
        this.belongModule = belongModule;
    }

    public List<BaseEntity> getTemplates() {
        return templates;
    }

    /**
     * The setter stores the given list reference as is. Because the element type is BaseEntity,
     * any subclass such as TemplateEntity fits, and readers need a cast to reach subclass fields.
     */
    public void setTemplates(List<BaseEntity> templates) {
        this.templates = templates;
    }

    public TemplateType getTemplateType() {
        return templateType;
    }

    public void setTemplateType(TemplateType templateType) {
        this.templateType = templateType;
    }
}
