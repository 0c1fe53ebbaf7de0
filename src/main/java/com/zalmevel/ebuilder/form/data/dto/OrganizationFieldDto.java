/*
 * Groups what an organization-field lookup needs: the form id, module name and acting employee,
 * optionally narrowed by sub-company and department option id lists. It also holds a form base
 * setting and an id-to-content map, which are filled in afterwards through setters. Both
 * constructors set the first three values, and only the second also sets the two option lists.
 */
package com.zalmevel.ebuilder.form.data.dto;

import com.zalmevel.common.form.dto.setting.FormBaseSettingDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Java serialization of an instance succeeds only if the employee, setting, lists and map it holds
 * are themselves serializable. No serialVersionUID is declared, so the default computed one
 * applies.
 */
public class OrganizationFieldDto implements Serializable {

    private Long formId;

    private String module;

    private SimpleEmployee employee;

    private List<Long> subCompanyOptionIds;

    private List<Long> departmentOptionIds;

    private FormBaseSettingDto formBaseSetting;

    private Map<Long, String> idToContentMap;

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public SimpleEmployee getEmployee() {
        return employee;
    }

    public void setEmployee(SimpleEmployee employee) {
        this.employee = employee;
    }

    public List<Long> getSubCompanyOptionIds() {
        return subCompanyOptionIds;
    }

    public void setSubCompanyOptionIds(List<Long> subCompanyOptionIds) {
        this.subCompanyOptionIds = subCompanyOptionIds;
    }

    public List<Long> getDepartmentOptionIds() {
        return departmentOptionIds;
    }

    public void setDepartmentOptionIds(List<Long> departmentOptionIds) {
        this.departmentOptionIds = departmentOptionIds;
    }

    public FormBaseSettingDto getFormBaseSetting() {
        return formBaseSetting;
    }

    public void setFormBaseSetting(FormBaseSettingDto formBaseSetting) {
        this.formBaseSetting = formBaseSetting;
    }

    public Map<Long, String> getIdToContentMap() {
        return idToContentMap;
    }

    public void setIdToContentMap(Map<Long, String> idToContentMap) {
        this.idToContentMap = idToContentMap;
    }

    /**
     * With this constructor the two option id lists, the form base setting and the id-to-content
     * map stay null until their setters run. No no-argument constructor is declared, so every
     * instance is built through one of these two.
     */
    public OrganizationFieldDto(Long formId, String module, SimpleEmployee employee) {
        this.formId = formId;
        this.module = module;
        this.employee = employee;
    }

    /**
     * The lists are stored as passed, not copied, so later changes the caller makes to them show
     * through the getters.
     */
    public OrganizationFieldDto(Long formId, String module, SimpleEmployee employee, List<Long> subCompanyOptionIds, List<Long> departmentOptionIds) {
        this.formId = formId;
        this.module = module;
        this.employee = employee;
        this.subCompanyOptionIds = subCompanyOptionIds;
        this.departmentOptionIds = departmentOptionIds;
    }
}
