/*
 * Serializable carrier that gathers the inputs of a tree action: the action payload, a primary
 * field, page, component and node ids, a tree type, employee and department lists, a data map,
 * data source, field options, a search flag and the acting user. It can be filled in three ways:
 * the all-argument constructor, initActionDTO on an existing instance, or the individual setters.
 * The constructor and initActionDTO assign the same thirteen fields in the same order. No copies
 * are made anywhere, so lists and maps passed in stay shared with the caller, and a change on
 * either side is visible to the other.
 */
package com.zalmevel.ebuilder.form.base.dto.tree;

import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.hrm.entity.employee.HrmEmployee;
import com.zalmevel.ebuilder.form.base.contants.treeenum.TreeTypeEnum;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class TreeActionDTO implements Serializable {

    /**
     * Typed as Object, so whatever is stored comes back as Object and the reader has to cast it to
     * the shape it expects.
     */
    private Object actions;
    private VformField primaryField;
    private String pageId;
    private String compId;
    private String nodeId;
    private TreeTypeEnum typeEnum;
    /**
     * Kept by reference; this class never reads, copies or checks the list contents.
     */
    private List<HrmEmployee> hrmEmployeeList;
    private List<HrmDepartment> hrmDepartmentList;
    /**
     * String-keyed map of arbitrary values, shared with whoever supplied it.
     */
    private Map<String,Object> dataMap;
    private DataSource dataSource;
    private List<Map<String,Object>> fieldOptions;
    /**
     * Primitive, so it is false after the no-argument constructor, while every reference field
     * starts as null.
     */
    private boolean searchUsedFields;
    private SimpleEmployee user;

    /**
     * Leaves all fields null or false until the setters or initActionDTO fill them.
     */
    public TreeActionDTO() {
    }

    public TreeActionDTO(Object actions, VformField primaryField, String pageId, String compId, String nodeId, TreeTypeEnum typeEnum, List<HrmEmployee> hrmEmployeeList, List<HrmDepartment> hrmDepartmentList, Map<String, Object> dataMap, DataSource dataSource, List<Map<String, Object>> fieldOptions, boolean searchUsedFields, SimpleEmployee user) {
        this.actions = actions;
        this.primaryField = primaryField;
        this.pageId = pageId;
        this.compId = compId;
        this.nodeId = nodeId;
        this.typeEnum = typeEnum;
        this.hrmEmployeeList = hrmEmployeeList;
        this.hrmDepartmentList = hrmDepartmentList;
        this.dataMap = dataMap;
        this.dataSource = dataSource;
        this.fieldOptions = fieldOptions;
        this.searchUsedFields = searchUsedFields;
        this.user = user;
    }

    /**
     * Overwrites all thirteen fields at once, so one instance can be reused for a new action
     * without building another. A field that should keep its value has to be passed back in with
     * that current value, because every parameter, null included, replaces the stored one.
     */
    public void initActionDTO(Object actions, VformField primaryField, String pageId, String compId, String nodeId, TreeTypeEnum typeEnum, List<HrmEmployee> hrmEmployeeList, List<HrmDepartment> hrmDepartmentList, Map<String, Object> dataMap, DataSource dataSource, List<Map<String, Object>> fieldOptions, boolean searchUsedFields, SimpleEmployee user){
        this.actions = actions;
        this.primaryField = primaryField;
        this.pageId = pageId;
        this.compId = compId;
        this.nodeId = nodeId;
        this.typeEnum = typeEnum;
        this.hrmEmployeeList = hrmEmployeeList;
        this.hrmDepartmentList = hrmDepartmentList;
        this.dataMap = dataMap;
        this.dataSource = dataSource;
        this.fieldOptions = fieldOptions;
        this.searchUsedFields = searchUsedFields;
        this.user = user;

    }

    public Object getActions() {
        return actions;
    }

    public void setActions(Object actions) {
        this.actions = actions;
    }

    public VformField getPrimaryField() {
        return primaryField;
    }

    public void setPrimaryField(VformField primaryField) {
        this.primaryField = primaryField;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public TreeTypeEnum getTypeEnum() {
        return typeEnum;
    }

    public void setTypeEnum(TreeTypeEnum typeEnum) {
        this.typeEnum = typeEnum;
    }

    public List<HrmEmployee> getHrmEmployeeList() {
        return hrmEmployeeList;
    }

    public void setHrmEmployeeList(List<HrmEmployee> hrmEmployeeList) {
        this.hrmEmployeeList = hrmEmployeeList;
    }

    public List<HrmDepartment> getHrmDepartmentList() {
        return hrmDepartmentList;
    }

    public void setHrmDepartmentList(List<HrmDepartment> hrmDepartmentList) {
        this.hrmDepartmentList = hrmDepartmentList;
    }

    public Map<String, Object> getDataMap() {
        return dataMap;
    }

    public void setDataMap(Map<String, Object> dataMap) {
        this.dataMap = dataMap;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public List<Map<String, Object>> getFieldOptions() {
        return fieldOptions;
    }

    public void setFieldOptions(List<Map<String, Object>> fieldOptions) {
        this.fieldOptions = fieldOptions;
    }

    public SimpleEmployee getUser() {
        return user;
    }

    public void setUser(SimpleEmployee user) {
        this.user = user;
    }

    /**
     * Uses the get prefix instead of is for this boolean, so the readable property name is still
     * searchUsedFields.
     */
    public boolean getSearchUsedFields() {
        return searchUsedFields;
    }

    public void setSearchUsedFields(boolean searchUsedFields) {
        this.searchUsedFields = searchUsedFields;
    }
}
