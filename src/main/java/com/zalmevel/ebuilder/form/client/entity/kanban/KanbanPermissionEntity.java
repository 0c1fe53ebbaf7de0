/*
 * Carries one permission entry as plain String properties plus a levelScope map, with no logic
 * beyond getters and setters. The six-argument constructor fills the identifying fields, and the
 * job-level, orgVirtualType and roleLevel fields are set afterwards through setters.
 */
package com.zalmevel.ebuilder.form.client.entity.kanban;

import java.io.Serializable;
import java.util.Map;

/**
 * Implements Serializable without a declared serialVersionUID, so the JVM derives one from the
 * class shape, and adding or removing members changes it.
 */
public class KanbanPermissionEntity implements Serializable {

    private String id;
    private String dataid;
    private String name;
    private String selectedType;
    private String relation;
    private String containExtra;
    /**
     * The only non-String field; its getter and setter pass the same map reference through.
     */
    private Map<String,Object> levelScope;
    private String jobLevel;
    /**
     * Stored separately from jobLevel; no setter keeps the two in step.
     */
    private String jobLevelText;
    private String jobLevelTextSpan;
    //组织虚拟
    private String orgVirtualType;
    private String orgVirtualTypeSpan;

    private String roleLevel;

    /**
     * Leaves every field null, which lets reflective tools create an instance and fill it through
     * setters.
     */
    public KanbanPermissionEntity() {
    }

    /**
     * Sets id, dataid, name, selectedType, relation and containExtra; levelScope, the jobLevel
     * fields, the orgVirtualType fields and roleLevel stay null.
     */
    public KanbanPermissionEntity(String id, String dataid, String name, String selectedType, String relation, String containExtra) {
        this.id = id;
        this.dataid = dataid;
        this.name = name;
        this.selectedType = selectedType;
        this.relation = relation;
        this.containExtra = containExtra;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDataid() {
        return dataid;
    }

    public void setDataid(String dataid) {
        this.dataid = dataid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSelectedType() {
        return selectedType;
    }

    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getContainExtra() {
        return containExtra;
    }

    public void setContainExtra(String containExtra) {
        this.containExtra = containExtra;
    }

    public Map<String, Object> getLevelScope() {
        return levelScope;
    }

    public void setLevelScope(Map<String, Object> levelScope) {
        this.levelScope = levelScope;
    }

    public String getJobLevel() {
        return jobLevel;
    }

    public void setJobLevel(String jobLevel) {
        this.jobLevel = jobLevel;
    }

    public String getJobLevelText() {
        return jobLevelText;
    }

    public void setJobLevelText(String jobLevelText) {
        this.jobLevelText = jobLevelText;
    }

    public String getJobLevelTextSpan() {
        return jobLevelTextSpan;
    }

    public void setJobLevelTextSpan(String jobLevelTextSpan) {
        this.jobLevelTextSpan = jobLevelTextSpan;
    }

    public String getOrgVirtualType() {
        return orgVirtualType;
    }

    public void setOrgVirtualType(String orgVirtualType) {
        this.orgVirtualType = orgVirtualType;
    }

    public String getOrgVirtualTypeSpan() {
        return orgVirtualTypeSpan;
    }

    public void setOrgVirtualTypeSpan(String orgVirtualTypeSpan) {
        this.orgVirtualTypeSpan = orgVirtualTypeSpan;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }
}
